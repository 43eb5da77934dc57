/*
 * Stores booleans and strings in one private SharedPreferences file named "config". commit()
 * writes synchronously before returning, and its result is ignored. Missing keys read as false or
 * "".
 */
package h9c.com.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheUtils {
    private static final String NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }
}
