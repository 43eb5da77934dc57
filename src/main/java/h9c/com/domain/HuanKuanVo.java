/*
 * Mutable holder for an order type, an amount and a repay day, with plain unchecked getters and
 * setters; the amount is a double, the day text.
 */
package h9c.com.domain;

public class HuanKuanVo {
    private String orderType;
    private double amt;
    private String repayDay;

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public double getAmt() {
        return amt;
    }

    public void setAmt(double amt) {
        this.amt = amt;
    }

    public String getRepayDay() {
        return repayDay;
    }

    public void setRepayDay(String repayDay) {
        this.repayDay = repayDay;
    }
}
