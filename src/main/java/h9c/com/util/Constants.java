/*
 * Mutable static fields shared by the whole process; the UserInfo is one shared object.
 */
package h9c.com.util;

import h9c.com.domain.UserInfo;

public class Constants {
    public static String USER_TOKEN = "";
    public static UserInfo UserInfo = new UserInfo();
    public static String KEY_CLIENT_ID = "";
}
