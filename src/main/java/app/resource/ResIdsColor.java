/*
 * Groups an int constant under ResIdsColor. Compile-time constants are inlined into the code that
 * uses them.
 */
package app.resource;

public abstract class ResIdsColor {
    public static final int ID_7F070344 = 2131166020;
}
