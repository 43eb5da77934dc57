/*
 * Draws a code from 100000 to 999999, so it never starts with zero.
 */
package h9c.com.util;

import java.util.Random;

public class WsUtils {
    /** 六位数字短信验证码 */
    public static String genYzm() {
        return String.valueOf(100000 + new Random().nextInt(900000));
    }
}
