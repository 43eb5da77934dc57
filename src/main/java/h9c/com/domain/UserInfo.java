/*
 * Mutable holder for four text values; only the mobile name has a getter, so the other three can
 * be written but not read back here.
 */
package h9c.com.domain;

public class UserInfo {
    private String mobileName;
    private String mobilePwd;
    private String token;
    private String isValid;

    public String getMobileName() {
        return mobileName;
    }

    public void setMobileName(String mobileName) {
        this.mobileName = mobileName;
    }

    public void setMobilePwd(String mobilePwd) {
        this.mobilePwd = mobilePwd;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }
}
