/*
 * Holds five int identifiers as static finals assigned in a static initializer, so they are not
 * compile-time constants and are read at runtime.
 */
package app.resids;

abstract public class KeywordIdsAlt {
    final static public int abstractId;
    final static public int returnId;
    final static public int superId;
    final static public int volatileId;
    final static public int finallyId;

    static {
        abstractId = 2131492953;
        returnId = 2131492954;
        superId = 2131492956;
        volatileId = 2131492900;
        finallyId = 2131492895;
    }
}
