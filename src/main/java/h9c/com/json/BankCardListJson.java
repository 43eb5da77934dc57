/*
 * Response with an error code, a card list and one saving card. BankCardInfo extends
 * SavingCardBean, so each card in data also carries cardNo, issuingBank and realName. It is
 * Serializable because its parent is.
 */
package h9c.com.json;

import java.io.Serializable;
import java.util.List;

public class BankCardListJson {
    private String errCode;
    private List<BankCardInfo> data;
    private SavingCardBean savingCard;

    public String getErrCode() {
        return errCode;
    }

    public List<BankCardInfo> getData() {
        return data;
    }

    public SavingCardBean getSavingCard() {
        return savingCard;
    }

    /**
     * Declares only its own three fields; the card number comes from the parent, so holders of a
     * BankCardInfo call the inherited getCardNo().
     */
    public static class BankCardInfo extends SavingCardBean {
        private String bankCardId;
        private String billDay;
        private String repayDay;

        public String getBankCardId() {
            return bankCardId;
        }

        public String getBillDay() {
            return billDay;
        }

        public String getRepayDay() {
            return repayDay;
        }
    }

    public static class SavingCardBean implements Serializable {
        private String cardNo;
        private String issuingBank;
        private String realName;

        public String getCardNo() {
            return cardNo;
        }

        public String getIssuingBank() {
            return issuingBank;
        }

        public String getRealName() {
            return realName;
        }
    }
}
