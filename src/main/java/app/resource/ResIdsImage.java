/*
 * Groups int constants under ResIdsImage, used as compile-time constants.
 */
package app.resource;

public abstract class ResIdsImage {
    public static final int ID_7F08016F = 2131231087;
    public static final int ID_7F080170 = 2131231088;
}
