/*
 * Holds int fields for other code to read statically: the hex-named ones hold literal numbers, and
 * the rest copy R.style entries when the class is initialized. None of them is final, so any code
 * can reassign them.
 */
package app.resources;

/**
 * Resource ID constants.
 */
public abstract class ResourceIdsCompact {

    /**
     * The stored number is the field's hex name written in decimal: 0x7f130000 is 2131951616, and
     * adding 0xe (14) gives 2131951630.
     */
    public static int id_7f13000e = 2131951630;
    public static int id_7f130018 = 2131951640;
    public static int id_7f130019 = 2131951641;
    public static int id_7f13001b = 2131951643;
    public static int id_7f1300fa = 2131951866;
    public static int id_7f13023f = 2131952191;
    public static int id_7f130318 = 2131952408;
    public static int id_7f130325 = 2131952421;
    public static int id_7f130326 = 2131952422;

    /**
     * This copy is taken once, during class initialization, and does not depend on any of the
     * literal fields above it.
     */
    public static int bottomDialogAnimation = R.style.bottomDialogAnimation;
    public static int defaultAnimation = R.style.defaultAnimation;
    public static int loading_dialog = R.style.loading_dialog;
    public static int popupAnimation = R.style.popupAnimation;
    public static int bottomSheetDialog = R.style.bottomSheetDialog;
}
