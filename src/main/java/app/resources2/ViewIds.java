/*
 * Holds three view resource ids in public, non-final static fields.
 */
package app.resources2;

public abstract class ViewIds {
    public static int viewIdFirst = 2131362261;
    public static int viewIdSecond = 2131362313;
    public static int viewIdThird = 2131363728;
}
