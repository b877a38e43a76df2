/*
 * Holds nine int identifiers as static finals, all assigned in a static initializer; because none
 * is initialized where declared, none is a compile-time constant, and each is read at runtime.
 */
package app.resids;

abstract public class KeywordIdsSparse {
    final static public int abstractId;
    final static public int superId;
    final static public int volatileId;
    final static public int finallyId;
    final static public int caseId;
    final static public int returnId;
    final static public int classId;
    final static public int defaultId;
    final static public int gotoId;

    static {
        abstractId = 2131099831;
        superId = 2131099842;
        volatileId = 2131099830;
        finallyId = 2131099829;

        caseId = 2131099847;
        returnId = 2131099833;
        classId = 2131099843;
        defaultId = 2131099844;

        gotoId = 2131099845;
    }
}
