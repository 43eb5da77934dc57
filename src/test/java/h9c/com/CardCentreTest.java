/*
 * Sets up a second card, a consume plan and a repay plan through server calls, then opens the card
 * centre for card 0. It checks the header, the consume list and, after switching, the repay list.
 * It deletes both plans and the card, then checks the wallet and that the rebuilt repay tab lists
 * only the bound card. A second test checks that adding a plan is refused at hour 20 and offered
 * at hour 12.
 */
package h9c.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import h9c.com.creditcard.IndexActivity;
import h9c.com.creditcard.R;
import h9c.com.creditcard.TradingCenterActivity;
import h9c.com.json.BankCardListJson;
import h9c.com.util.Constants;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The card centre reached from the repay list — card data, plan lists, new-plan hours, deletes. */
public class CardCentreTest extends HostTest {

    /**
     * The plan list is the first child of frameLayoutTC. It is looked up anew on each call, so
     * awaits see the list swapped in after a switch.
     */
    static ListView shown(TradingCenterActivity centre) {
        return (ListView) ((FrameLayout) centre.findViewById(R.id.frameLayoutTC)).getChildAt(0);
    }

    /** Picks an entry of the "more" menu and confirms it; the server's message is shown. */
    private static void delete(TradingCenterActivity centre, int entry, String message) {
        // Order matters: the menu opens the popup, the entry raises the confirm dialog, and only
        // its positive button sends the delete whose message the toast carries.
        click(centre, R.id.textView96);
        popup().findViewById(entry).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(message);
    }

    @Test
    public void showsCardAndPlansAndDeletes() {
        IndexActivity home = homeLoggedIn();
        String today = LocalDate.now().toString();
        String token = Constants.USER_TOKEN;
        // Bound so that one card remains once card 0 is deleted; the last check expects exactly
        // this card number.
        api("bankCardFacade/bindCreditCard", "_token", token, "mobileName", CERTIFIED, "cardNo", "6222020000005678",
                "issuingBank", "工商银行", "billDay", "10", "repayDay", "28");
        api("orderFacade/addConsumePlan", "_token", token, "mobileName", CERTIFIED, "bankCardId", "1001",
                "startDate", today, "endDate", today, "rptType", "30", "rptContent", "1", "consumAmount", "50");
        // huanKuanList holds three semicolon-separated entries of code, amount and date; they come
        // back as the three repay rows asserted below, in the same order.
        api("orderFacade/addRepayPlan", "_token", token, "mobileName", CERTIFIED, "payCode", PASSWORD, "bankCardId", "1001",
                "repayDay", "" + LocalDate.now().getDayOfMonth(), "repayCategory", "分期还款", "repayTotalAmount", "100",
                "repaySplitTime", "1", "totalAmount", "100.80", "firstAmount", "100",
                "huanKuanList", "20,100.00," + today + ";50,60.00," + today + ";50,40.00," + today);

        TradingCenterActivity centre = cardCentre(home, 0);
        // Card 0 is not the card bound above, so its number and days differ.
        assertEquals("招商银行 6225  ****  ****  1234 25日 5日", text(centre, R.id.textView94) + " " + text(centre, R.id.textView98)
                + " " + text(centre, R.id.textView102) + " " + text(centre, R.id.textView104));
        await(() -> rows(shown(centre)).equals(Arrays.asList(today + " 消费 (50.00) 未执行")));
        click(centre, R.id.ll_huankuanLL);
        await(() -> rows(shown(centre)).equals(Arrays.asList(today + " 还款 (100.00) 未执行",
                today + " 还款消费 (60.00) 未执行", today + " 还款消费 (40.00) 未执行")));

        delete(centre, R.id.textView149, "已删除1个未执行的消费计划");
        delete(centre, R.id.textView159, "已删除1个未执行的还款计划");
        JsonObject wallet = api("mobileUserFacade/getMobileUserWallet", "_token", token);
        // With both plans deleted, the wallet is expected to show 5000.00 available and 0.00
        // frozen.
        assertEquals("5000.00 0.00", wallet.get("data").getAsString() + " " + wallet.get("frozenData").getAsString());
        delete(centre, R.id.textView111, "删除卡片成功");
        click(centre, R.id.imageView29);
        assertEquals(true, centre.isFinishing());

        click(home, R.id.shouye);
        // Leaving the tab first removes the old list, so the await below can pass only on a list
        // rebuilt after the delete.
        await(() -> home.findViewById(R.id.huankuanlistview) == null);
        click(home, R.id.huankuan);
        await(() -> {
            ListView cards = home.findViewById(R.id.huankuanlistview);
            return cards != null && cards.getAdapter() != null && cards.getAdapter().getCount() == 1
                    && "6222020000005678".equals(((BankCardListJson.BankCardInfo) cards.getAdapter().getItem(0)).getCardNo());
        });
    }

    @Test
    public void newPlanOnlyFromNineToSix() {
        // Only hours 20 and 12 are checked; the edge hours 9 and 18 are not exercised.
        localHour(20);
        TradingCenterActivity centre = cardCentre(homeLoggedIn(), 0);
        click(centre, R.id.button3);
        assertEquals("请于09:00 - 18:00 之间 添加 计划 ！", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        localHour(12);
        click(centre, R.id.button3);
        assertEquals("新建还款计划", ((TextView) popup().findViewById(R.id.textView111)).getText().toString());
        assertEquals("新建消费计划", ((TextView) popup().findViewById(R.id.textView109)).getText().toString());
    }
}
