/*
 * Groups int constants under ResIdsLayout, used as compile-time constants.
 */
package app.resource;

public abstract class ResIdsLayout {
    public static final int ID_7F0C00C1 = 2131493057;
    public static final int ID_7F0C00C3 = 2131493059;
}
