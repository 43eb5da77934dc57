/*
 * Adds one nested data object to ResultJson's error code and message. Every nested field is kept
 * as a String, dates and money amounts included. No numeric or date check happens here; callers
 * parse or show the values as text.
 */
package h9c.com.json;

public class BaoXianJson extends ResultJson {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String issureObj;
        private String policyNumber;
        private String assuredMan;
        private String startDate;
        private String endDate;
        private String guarantAmt;
        private String guarantFee;

        public String getIssureObj() {
            return issureObj;
        }

        public String getPolicyNumber() {
            return policyNumber;
        }

        public String getAssuredMan() {
            return assuredMan;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getGuarantAmt() {
            return guarantAmt;
        }

        public String getGuarantFee() {
            return guarantFee;
        }
    }
}
