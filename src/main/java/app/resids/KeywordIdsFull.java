/*
 * Holds a larger set of int identifiers as static finals, all assigned in one static initializer.
 * Since none is initialized at its declaration, none is a compile-time constant, so other classes
 * read the values at runtime rather than inlining them. The class is abstract and declares no
 * instance members, so it serves only as a holder for these fields.
 */
package app.resids;

import com.galvolix.mediapicker.R;

abstract public class KeywordIdsFull {
    final static public int abstractId;
    final static public int returnId;
    final static public int superId;
    final static public int volatileId;
    final static public int finallyId;
    final static public int caseId;
    final static public int defaultId;
    final static public int switchId;
    final static public int staticId;
    final static public int throwsId;
    final static public int interfaceId;
    final static public int classId;
    final static public int finalId;
    final static public int gotoId;
    final static public int constId;
    final static public int extendsId;
    final static public int doId;
    final static public int elseId;
    final static public int ifId;
    final static public int continueId;
    final static public int transientId;
    final static public int strictfpId;
    final static public int nativeId;
    final static public int tryId;
    final static public int importId;
    final static public int privateId;
    final static public int breakId;
    final static public int whileId;
    final static public int instanceofId;
    final static public int thisId;
    final static public int synchronizedId;
    final static public int catchId;
    final static public int forId;
    final static public int throwId;
    final static public int newId;
    final static public int protectedId;
    final static public int implementsId;
    final static public int packageId;
    final static public int primaryId;
    final static public int secondaryId;
    final static public int publicId;
    final static public int toolbar;

    static {
        // Each blank final field must be assigned exactly once in this block; leaving one out or
        // assigning it twice stops compilation. The assignment order here need not follow the
        // declaration order.
        abstractId = 2131296428;
        returnId = 2131296439;
        superId = 2131296443;
        volatileId = 2131296416;
        finallyId = 2131296324;

        caseId = 2131296541;
        defaultId = 2131296445;
        switchId = 2131297001;
        staticId = 2131296601;
        throwsId = 2131296600;
        interfaceId = 2131296849;
        classId = 2131296444;
        finalId = 2131296674;

        gotoId = 2131296513;
        constId = 2131296834;
        extendsId = 2131297040;
        doId = 2131296673;
        elseId = 2131296836;
        instanceofId = 2131296656;
        breakId = 2131297000;
        synchronizedId = 2131296851;
        publicId = 2131296814;
        strictfpId = 2131296693;
        transientId = 2131297073;
        whileId = 2131296675;
        primaryId = 2131297074;
        secondaryId = 2131297083;
        ifId = 2131296890;
        tryId = 2131297046;
        importId = 2131297042;
        packageId = 2131296958;
        implementsId = 2131296938;
        protectedId = 2131296874;
        privateId = 2131297041;
        nativeId = 2131297049;
        continueId = 2131296990;

        catchId = 2131296850;
        forId = 2131296853;
        throwId = 2131296871;
        newId = 2131296855;
        thisId = 2131296676;
        // Unlike the literal values above, toolbar takes its value from the R.id class of the
        // imported package, read when this class is initialized.
        toolbar = R.id.toolbar;
    }
}
