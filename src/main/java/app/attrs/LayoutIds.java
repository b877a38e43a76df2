/*
 * Groups three static integer identifiers, whose values are three consecutive integers.
 */
package app.attrs;

public abstract class LayoutIds {
	public static final int abstractId = 2131165377;
	public static final int finallyId = 2131165375;
	public static final int volatileId = 2131165376;
}
