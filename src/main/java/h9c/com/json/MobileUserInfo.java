/*
 * Response with an error code and a nested user record holding a real name, ID card number, phone
 * and nickname as text. It does not extend ResultJson, so it has no error message.
 */
package h9c.com.json;

public class MobileUserInfo {
    private String errCode;
    private UserBean data;

    public String getErrCode() {
        return errCode;
    }

    public UserBean getData() {
        return data;
    }

    public static class UserBean {
        private String realName;
        private String idCard;
        private String mobilePhone;
        private String nickName;

        public String getRealName() {
            return realName;
        }

        public String getIdCard() {
            return idCard;
        }

        public String getMobilePhone() {
            return mobilePhone;
        }

        public String getNickName() {
            return nickName;
        }
    }
}
