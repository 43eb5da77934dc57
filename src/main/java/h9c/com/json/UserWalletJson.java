/*
 * Adds balance, frozen amount, saving-card flag and validity flag to ResultJson, all strings, so
 * amounts such as "5000.00" stay text.
 */
package h9c.com.json;

public class UserWalletJson extends ResultJson {
    private String data;
    private String frozenData;
    private String existSavingCard;
    private String isValid;

    public String getData() {
        return data;
    }

    public String getFrozenData() {
        return frozenData;
    }

    public String getExistSavingCard() {
        return existSavingCard;
    }

    public String getIsValid() {
        return isValid;
    }
}
