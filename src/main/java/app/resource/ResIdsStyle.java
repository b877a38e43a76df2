/*
 * Groups one int constant under ResIdsStyle, used as a compile-time constant.
 */
package app.resource;

public abstract class ResIdsStyle {
    public static final int ID_7F130240 = 2131952192;
}
