/*
 * Holds one layout resource id in a public, non-final static field.
 */
package app.resources2;

public abstract class LayoutIds {
    public static int layoutRoot = 2131558517;
}
