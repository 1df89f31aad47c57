/*
 * Holds three style resource ids in public, non-final static fields.
 */
package app.resources2;

public abstract class StyleIds {
    public static int styleFirst = 2131951865;
    public static int styleSecond = 2131951877;
    public static int styleThird = 2131951878;
}
