/*
 * Shared error code and message; BaoXianJson, LoginJson, MsgListJson and UserWalletJson extend it.
 */
package h9c.com.json;

public class ResultJson {
    private String errCode;
    private String errMessage;

    public String getErrCode() {
        return errCode;
    }

    public String getErrMessage() {
        return errMessage;
    }
}
