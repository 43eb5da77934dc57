/*
 * Runs two wallet flows from the logged-in home screen, with bindSavingCard giving the user a
 * settlement card through the API directly. The first checks that the account cards page shows
 * that card and a credit card the user already holds. The second takes the withdrawal screen
 * through a failed balance load while offline, a missing card, each rejected amount, an empty and
 * then a wrong pay code, and a successful withdrawal of 100. That withdrawal must then appear as
 * the only bill.
 */
package h9c.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import h9c.com.creditcard.AccountCardsActivity;
import h9c.com.creditcard.CashApplyActivity;
import h9c.com.creditcard.IndexActivity;
import h9c.com.creditcard.R;
import h9c.com.json.BankCardListJson;
import h9c.com.util.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account cards page, and a withdrawal to the saving card that becomes a bill. */
public class WalletTest extends HostTest {

    /**
     * This binds card 6222020000005678 at 工商银行 for the logged-in token. Each test calls it before
     * opening the screen that reads the card.
     */
    private void bindSavingCard() {
        api("bankCardFacade/bindSavingCard", "_token", Constants.USER_TOKEN, "cardNo", "6222020000005678", "issuingBank", "工商银行");
    }

    @Test
    public void accountCardsShowSavingAndCreditCards() {
        IndexActivity home = homeLoggedIn();
        bindSavingCard();
        click(home, R.id.imageView9);
        AccountCardsActivity cards = next(home);
        ListView list = cards.findViewById(R.id.listView);
        await(() -> list.getAdapter() != null);
        // The expected text has the card number masked to its last four digits and the holder's
        // name masked except for its last character.
        assertEquals("工商银行  ******5678 *三",
                text(cards, R.id.textView4) + " " + text(cards, R.id.textView6) + " " + text(cards, R.id.textView8));
        // The list items are credit cards; the first must be 招商银行 card 6225880000001234, which the
        // test user must already hold.
        BankCardListJson.BankCardInfo card = (BankCardListJson.BankCardInfo) list.getAdapter().getItem(0);
        assertEquals("招商银行 6225880000001234", card.getIssuingBank() + " " + card.getCardNo());
        click(cards, R.id.imageView);
        assertTrue(cards.isFinishing());
    }

    /**
     * Fills the pay code field of the latest dialog and confirms it, so it must come right after
     * the tap that opens that dialog.
     */
    private static void pay(String code) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_payCode)).setText(code);
        dialog.findViewById(R.id.dialog_positive).performClick();
    }

    @Test
    public void withdrawBecomesABill() throws Exception {
        IndexActivity home = homeLoggedIn();
        click(home, R.id.wode);
        await(() -> home.findViewById(R.id.imageView67) != null);
        offline();
        click(home, R.id.imageView67);
        CashApplyActivity noBalance = next(home);
        awaitToast("获取账户余额失败，稍后重试！");
        // The reset makes sure the next toast() check reads the toast from the tap below, not the
        // balance error shown when the screen opened.
        ShadowToast.reset();
        type(noBalance, R.id.tv_chargeAmount, "100");
        click(noBalance, R.id.btn_applyCash);
        assertEquals("获取账户余额失败，稍后重试！", toast());
        online();

        click(home, R.id.imageView67);
        CashApplyActivity noCard = next(home);
        // Waiting for the 5000.00 balance means loading has finished, so the refusal below can
        // only be about the missing card.
        await(() -> "5000.00".equals(text(noCard, R.id.tv_acctAmount)));
        type(noCard, R.id.tv_chargeAmount, "100");
        click(noCard, R.id.btn_applyCash);
        assertEquals("没有结算卡，不能提现！", toast());

        bindSavingCard();
        click(home, R.id.imageView67);
        CashApplyActivity cash = next(home);
        await(() -> "工商银行(5678)".equals(text(cash, R.id.textView189)));
        // Each pair is an amount and its expected toast: empty, one cent above the 5000.00
        // balance, one cent under the 10 yuan minimum, and a lone decimal point.
        String[][] refused = {{"", "请输入提现金额！"}, {"5000.01", "提现金额要小于账户余额！"}, {"9.99", "提现金额要大于10元！"},
                {".", "请输入正确的提现金额！"}};
        for (String[] r : refused) {
            type(cash, R.id.tv_chargeAmount, r[0]);
            click(cash, R.id.btn_applyCash);
            assertEquals(r[1], toast());
        }
        type(cash, R.id.tv_chargeAmount, "100");
        click(cash, R.id.btn_applyCash);
        pay("");
        assertEquals("支付密码不允许为空！", toast());
        pay("654321");
        awaitToast("支付密码错误");
        // After the wrong pay code, a new apply tap opens the dialog again.
        click(cash, R.id.btn_applyCash);
        pay(PASSWORD);
        await(cash::isFinishing);
        assertEquals("提现金额成功！", toast());

        click(home, R.id.zhangben);
        await(() -> home.findViewById(R.id.zhangbenlist) != null);
        ListView bills = home.findViewById(R.id.zhangbenlist);
        // The bills list has header views, so the count comes from the wrapped adapter and the
        // first bill sits at position 1.
        await(() -> ((HeaderViewListAdapter) bills.getAdapter()).getWrappedAdapter().getCount() == 1);
        TextView bill = bills.getAdapter().getView(1, null, bills).findViewById(R.id.huankuanjine);
        assertEquals("提现 ￥：100.00", bill.getText().toString());
    }
}
