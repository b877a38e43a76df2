/*
 * Holds one static integer identifier; being abstract, the class itself cannot be instantiated.
 */
package app.attrs;

public abstract class DimenIds {
	public static final int finallyId = 2130969539;
}
