/*
 * Response pairing an error code with a list of bank code and name entries; both are text and no
 * setter exists.
 */
package h9c.com.json;

import java.util.List;

public class BankCodeJson {
    private String errCode;
    private List<DataBean> data;

    public String getErrCode() {
        return errCode;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String bankcode;
        private String bankname;

        public String getBankcode() {
            return bankcode;
        }

        public String getBankname() {
            return bankname;
        }
    }
}
