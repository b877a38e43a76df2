/*
 * Holds three int identifiers, assigned once in a static initializer, so readers get them at
 * runtime rather than inlined.
 */
package app.resids;

abstract public class KeywordIdsCompact {
    final static public int abstractId;
    final static public int finallyId;
    final static public int volatileId;

    static {
        abstractId = 2131166014;
        finallyId = 2131165997;
        volatileId = 2131165998;
    }
}
