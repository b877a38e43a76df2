/*
 * Holds two int identifiers assigned in a static initializer.
 */
package app.resids;

abstract public class KeywordIdsMinimal {
    final static public int finallyId;
    final static public int volatileId;

    static {
        finallyId = 2131623937;
        volatileId = 2131623938;
    }
}
