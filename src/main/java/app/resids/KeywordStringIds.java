/*
 * Holds int identifiers as static finals, assigned once in a static initializer so none is a
 * compile-time constant. Most come from literals, while the last three are copied from the
 * R.string class of the imported package.
 */
package app.resids;

import com.galvolix.mediapicker.R;

abstract public class KeywordStringIds {
    final static public int abstractId;
    final static public int returnId;
    final static public int superId;
    final static public int volatileId;
    final static public int finallyId;
    final static public int caseId;
    final static public int staticId;
    final static public int throwsId;
    final static public int interfaceId;
    final static public int classId;
    final static public int defaultId;
    final static public int gotoId;
    final static public int constId;
    final static public int finalId;
    final static public int doId;
    final static public int elseId;
    final static public int strictfpId;
    final static public int whileId;
    final static public int instanceofId;
    final static public int thisId;
    final static public int synchronizedId;
    final static public int catchId;
    final static public int forId;
    final static public int throwId;
    final static public int newId;
    final static public int publicId;
    final static public int defaultTitle;
    final static public int progressSingle;
    final static public int progressMultiple;

    static {
        // Every declared field must get exactly one assignment in this block or the class does not
        // compile; the order here differs from the declaration order, which Java allows.
        abstractId = 2131886334;
        returnId = 2131886335;
        superId = 2131886336;
        volatileId = 2131886333;
        finallyId = 2131886332;
        caseId = 2131886344;
        staticId = 2131886346;
        throwsId = 2131886345;
        interfaceId = 2131886360;
        classId = 2131886337;
        defaultId = 2131886341;
        gotoId = 2131886342;
        constId = 2131886358;
        finalId = 2131886350;
        doId = 2131886349;
        elseId = 2131886359;
        instanceofId = 2131886347;
        synchronizedId = 2131886365;
        publicId = 2131886355;
        strictfpId = 2131886354;
        whileId = 2131886351;
        catchId = 2131886364;
        forId = 2131886381;
        throwId = 2131886384;
        newId = 2131886382;
        thisId = 2131886353;
        // These three take their values from the imported R.string class rather than from
        // literals, so they hold whatever that class provides when this initializer runs.
        defaultTitle = R.string.default_title;
        progressSingle = R.string.progress_single;
        progressMultiple = R.string.progress_multiple;
    }
}
