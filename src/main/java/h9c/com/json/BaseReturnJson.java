/*
 * Error code plus one string payload; unlike ResultJson it has no error message.
 */
package h9c.com.json;

public class BaseReturnJson {
    private String errCode;
    private String data;

    public String getErrCode() {
        return errCode;
    }

    public String getData() {
        return data;
    }
}
