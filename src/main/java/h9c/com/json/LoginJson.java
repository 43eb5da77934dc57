/*
 * Adds a session token and a validity flag, both strings, to ResultJson's error code and message.
 */
package h9c.com.json;

public class LoginJson extends ResultJson {
    private String token;
    private String isValid;

    public String getToken() {
        return token;
    }

    public String getIsValid() {
        return isValid;
    }
}
