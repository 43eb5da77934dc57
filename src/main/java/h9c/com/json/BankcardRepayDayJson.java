/*
 * Response with an error code and a plain list of day strings.
 */
package h9c.com.json;

import java.util.List;

public class BankcardRepayDayJson {
    private String errCode;
    private List<String> data;

    public String getErrCode() {
        return errCode;
    }

    public List<String> getData() {
        return data;
    }
}
