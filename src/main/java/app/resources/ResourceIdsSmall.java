/*
 * Holds two non-final literal ints whose hex names match their decimal values.
 */
package app.resources;

/**
 * Resource ID constants.
 */
public abstract class ResourceIdsSmall {

    public static int id_7f0f0000 = 2131689472;
    public static int id_7f0f0004 = 2131689476;

}
