package in.zalrabex.app.util;

public class Util {

    /* PRINTS THE MESSAGE WHEN ITS LEVEL IS WITHIN Constants.DEBUG_LEVEL */
    public static void println(String message, int level) {
        if (level <= Constants.DEBUG_LEVEL) {
            System.out.println(message);
        }
    }
}
