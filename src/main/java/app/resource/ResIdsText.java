/*
 * Groups int constants under ResIdsText. The abstract class only namespaces them, and their values
 * are inlined wherever they are read.
 */
package app.resource;

public abstract class ResIdsText {
    public static final int ID_7F120279 = 2131886713;
    public static final int ID_7F12027C = 2131886716;
    public static final int ID_7F120277 = 2131886711;
    public static final int ID_7F12027A = 2131886714;
    public static final int ID_7F12027B = 2131886715;
    public static final int ID_7F120278 = 2131886712;
}
