/*
 * Response with an error code and a list of bill rows. Each row keeps its id, type, time, card,
 * result and amount as strings. The time is therefore already-formatted text, and the amount must
 * be parsed before any arithmetic.
 */
package h9c.com.json;

import java.util.List;

public class BillListJson {
    private String errCode;
    private List<BillDataBean> data;

    public String getErrCode() {
        return errCode;
    }

    public List<BillDataBean> getData() {
        return data;
    }

    public static class BillDataBean {
        private String orderItemId;
        private String tradeType;
        private String tradeTimeString;
        private String bankCard;
        private String tradeRst;
        private String tradeAmount;

        public String getOrderItemId() {
            return orderItemId;
        }

        public String getTradeType() {
            return tradeType;
        }

        public String getTradeTimeString() {
            return tradeTimeString;
        }

        public String getBankCard() {
            return bankCard;
        }

        public String getTradeRst() {
            return tradeRst;
        }

        public String getTradeAmount() {
            return tradeAmount;
        }
    }
}
