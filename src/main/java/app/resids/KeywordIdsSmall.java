/*
 * Holds five int identifiers as static finals, assigned once in a static initializer and therefore
 * read at runtime rather than inlined.
 */
package app.resids;

abstract public class KeywordIdsSmall {
    final static public int abstractId;
    final static public int returnId;
    final static public int superId;
    final static public int volatileId;
    final static public int finallyId;

    static {
        abstractId = 2131230930;
        returnId = 2131230931;
        superId = 2131230933;
        volatileId = 2131230928;
        finallyId = 2131230927;
    }
}
