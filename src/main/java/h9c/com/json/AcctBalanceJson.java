/*
 * Response with an error code, a data string and a nested saving card whose class is separate from
 * BankCardListJson.SavingCardBean and lacks realName. Getters only, so values arrive by
 * reflection.
 */
package h9c.com.json;

public class AcctBalanceJson {
    private String errCode;
    private String data;
    private SavingCardBean savingCard;

    public String getErrCode() {
        return errCode;
    }

    public String getData() {
        return data;
    }

    public SavingCardBean getSavingCard() {
        return savingCard;
    }

    public static class SavingCardBean {
        private String cardNo;
        private String issuingBank;

        public String getCardNo() {
            return cardNo;
        }

        public String getIssuingBank() {
            return issuingBank;
        }
    }
}
