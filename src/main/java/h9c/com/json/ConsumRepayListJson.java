/*
 * Response with an error code and a list of plan rows, each holding an order type, plan date,
 * planned amount and result description. Unlike the other response rows in this package,
 * ConsumRepayDataBean has setters, so code can build or edit a row directly.
 */
package h9c.com.json;

import java.util.List;

public class ConsumRepayListJson {
    private String errCode;
    private List<ConsumRepayDataBean> data;

    public String getErrCode() {
        return errCode;
    }

    public List<ConsumRepayDataBean> getData() {
        return data;
    }

    /**
     * All four values are text; an amount such as "100.00" stays a string until a caller converts
     * it.
     */
    public static class ConsumRepayDataBean {
        private String orderType;
        private String planDate;
        private String planAmount;
        private String rstDesc;

        public String getOrderType() {
            return orderType;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        public String getPlanDate() {
            return planDate;
        }

        public void setPlanDate(String planDate) {
            this.planDate = planDate;
        }

        public String getPlanAmount() {
            return planAmount;
        }

        public void setPlanAmount(String planAmount) {
            this.planAmount = planAmount;
        }

        public String getRstDesc() {
            return rstDesc;
        }

        public void setRstDesc(String rstDesc) {
            this.rstDesc = rstDesc;
        }
    }
}
