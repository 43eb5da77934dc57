/*
 * Builds an id from the prefix, a 17-digit timestamp and a random number from 1000 to 9999, always
 * four digits.
 */
package h9c.com.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class SaveKey {
    /** 前缀 + 时间(毫秒) + 四位随机数 */
    public static String getId(String prefix) {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        return prefix + time + (1000 + new Random().nextInt(9000));
    }
}
