/*
 * Holds three public, non-final static int style resource identifiers.
 */
package task;

public abstract class ThemeStyles {
    public static int styleDefault = 2131888011;
    public static int styleDialog = 2131888012;
    public static int styleNoTitle = 2131888018;
}
