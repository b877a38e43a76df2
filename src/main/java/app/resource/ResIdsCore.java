package app.resource;

/**
 * Groups int constants under ResIdsCore. The class is abstract, so it is never instantiated and
 * serves only as a namespace. Compile-time constants like these are copied into the code that
 * reads them, so a changed value needs those callers recompiled.
 */
public abstract class ResIdsCore {
    public static final int ID_7F0901DC = 2131296732;
    public static final int ID_7F090316 = 2131297046;
    public static final int ID_7F090272 = 2131296882;
    public static final int ID_7F09030D = 2131297037;
    public static final int ID_7F0900F1 = 2131296497;
    public static final int ID_7F09030E = 2131297038;
    public static final int ID_7F090240 = 2131296832;
    public static final int ID_7F090255 = 2131296853;
    public static final int ID_7F09034E = 2131297102;
    public static final int ID_7F0901A3 = 2131296675;
}
