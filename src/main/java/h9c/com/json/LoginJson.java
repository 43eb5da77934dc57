package h9c.com.json;

public class LoginJson {
    private String errCode;
    private String errMessage;
    private String token;
    private String isValid;

    public String getErrCode() {
        return errCode;
    }

    public String getErrMessage() {
        return errMessage;
    }

    public String getToken() {
        return token;
    }

    public String getIsValid() {
        return isValid;
    }
}
