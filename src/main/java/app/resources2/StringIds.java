/*
 * Holds six string resource ids as public static ints; being non-final, they are not compile-time
 * constants and can be reassigned.
 */
package app.resources2;

public abstract class StringIds {
    public static int stringFirst = 2131886477;
    public static int stringSecond = 2131887269;
    public static int stringThird = 2131887532;
    public static int stringFourth = 2131887538;
    public static int stringFifth = 2131887654;
    public static int stringSixth = 2131887962;
}
