/*
 * Covers card screens reached from the home page: adding a credit card from the repay tab,
 * recharging the wallet from the payment page, and opening the repay list. Screens started for a
 * result are built by hand from the intent their caller started. Their result code is then fed
 * back to the caller with receiveResult under that same intent, after which the test polls the
 * caller's list or balance for the new state.
 */
package h9c.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import h9c.com.creditcard.AcctRechargeActivity;
import h9c.com.creditcard.AddCardActivity;
import h9c.com.creditcard.CreditCardRepayActivity;
import h9c.com.creditcard.IndexActivity;
import h9c.com.creditcard.R;
import h9c.com.creditcard.SelectDataActivity;
import h9c.com.json.BankCardListJson;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Add a credit card, recharge the wallet, the repay list from the home page. */
public class RepayCardsTest extends HostTest {

    /**
     * Waits until the list has an adapter holding exactly count cards; the account starts with one
     * card, and adding one makes two.
     */
    private static void awaitCards(ListView list, int count) {
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    @Test
    public void addCardFromRepayTab() {
        IndexActivity home = homeLoggedIn();
        click(home, R.id.huankuan);
        await(() -> home.findViewById(R.id.huankuanlistview) != null);
        ListView list = home.findViewById(R.id.huankuanlistview);
        awaitCards(list, 1);
        click(home, R.id.imageView2);
        Intent toAdd = nextIntent(home);
        // The add screen is built from the very intent home started, so its result can be returned
        // under that request.
        AddCardActivity add = Robolectric.buildActivity(AddCardActivity.class, toAdd).setup().get();
        click(add, R.id.btn_submit);
        assertEquals("请填写信用卡号", toast());
        TextView bank = add.findViewById(R.id.tv_fkh);
        // Typing is repeated inside the condition until the bank lookup shows 工商银行 for the typed
        // number.
        await(() -> {
            type(add, R.id.et_cardNo, "6222020000005678");
            return "工商银行".equals(bank.getText().toString());
        });
        type(add, R.id.et_billDay, "10");
        type(add, R.id.et_repayDay, "1");
        click(add, R.id.btn_submit);
        await(add::isFinishing);
        shadowOf(home).receiveResult(toAdd, shadowOf(add).getResultCode(), null);
        awaitCards(list, 2);
        // The new card is the second item, and its bill and repay days come back with the 日
        // suffix.
        BankCardListJson.BankCardInfo card = (BankCardListJson.BankCardInfo) list.getAdapter().getItem(1);
        assertEquals("工商银行 6222020000005678 10日 1日",
                card.getIssuingBank() + " " + card.getCardNo() + " " + card.getBillDay() + " " + card.getRepayDay());
        // repay day 1 has passed this month (but on the 1st): the days left run to next month's 1st
        LocalDate today = LocalDate.now();
        // getView builds row 1 afresh to read its days-left field: "00" on the 1st, otherwise the
        // days until next month's 1st; on the 20th of a 31-day month that is 12.
        TextView daysLeft = list.getAdapter().getView(1, null, list).findViewById(R.id.textView208);
        assertEquals(today.getDayOfMonth() == 1 ? "00" : "" + ChronoUnit.DAYS.between(today, today.plusMonths(1).withDayOfMonth(1)),
                daysLeft.getText().toString());
    }

    @Test
    public void rechargeFromPaymentPage() {
        IndexActivity home = homeLoggedIn();
        // The plan extras pay 100.00 plus a 0.80 fee, a total of 100.80.
        Intent plan = new Intent().putExtra("bankCardId", "1001").putExtra("payAmount", "100.00")
                .putExtra("fee", "0.80").putExtra("totalAmount", "100.80");
        SelectDataActivity pay = Robolectric.buildActivity(SelectDataActivity.class, plan).setup().get();
        TextView balance = pay.findViewById(R.id.tv_acctAmt);
        await(() -> "5000.00".equals(balance.getText().toString()));
        click(pay, R.id.tv_toRecharge);
        Intent toRecharge = nextIntent(pay);
        AcctRechargeActivity recharge = Robolectric.buildActivity(AcctRechargeActivity.class, toRecharge).setup().get();
        Spinner cards = recharge.findViewById(R.id.spin_cardList);
        await(() -> cards.getAdapter() != null);
        // The recharge spinner labels a card by its bank and its last four digits in brackets.
        assertEquals("招商银行(1234)", cards.getSelectedItem());
        click(recharge, R.id.btn_recharge);
        assertEquals("请输入充值金额！", toast());
        type(recharge, R.id.et_chargeAmount, "200");
        click(recharge, R.id.btn_recharge);
        await(recharge::isFinishing);
        // Returning the recharge result to the payment page makes it reload the balance, 5000.00
        // plus 200 giving 5200.00.
        shadowOf(pay).receiveResult(toRecharge, shadowOf(recharge).getResultCode(), null);
        await(() -> "5200.00".equals(balance.getText().toString()));

        click(home, R.id.zhangben); // the recharge is the newest bill
        await(() -> home.findViewById(R.id.zhangbenlist) != null);
        ListView bills = home.findViewById(R.id.zhangbenlist);
        // The newest bill is expected at row 1, so the list must hold more than two rows before
        // that row is read.
        await(() -> bills.getCount() > 2);
        TextView first = bills.getAdapter().getView(1, null, bills).findViewById(R.id.huankuanjine);
        assertEquals("充值 ￥：200.00", first.getText().toString());
    }

    @Test
    public void repayListFromHomePage() {
        IndexActivity home = homeLoggedIn();
        click(home, R.id.ll_huankuan);
        CreditCardRepayActivity repay = next(home);
        ListView list = repay.findViewById(R.id.huankuanlistview);
        awaitCards(list, 1);
        // The only card's row shows its bank's short name.
        TextView bank = list.getAdapter().getView(0, null, list).findViewById(R.id.kapianjiancheng);
        assertEquals("招商银行", bank.getText().toString());
        click(repay, R.id.iv_return);
        assertEquals(true, repay.isFinishing());
    }
}
