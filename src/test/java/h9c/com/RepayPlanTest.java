/*
 * Builds repayment plans on HuanKuanJiHuaActivity and pays for them on SelectDataActivity. A plan
 * is made by picking days in a 28-cell popup, typing a total and setting a split count, then
 * previewing; submitting opens the payment page, whose result passes on to the card centre. The
 * split count sets how many repayments the total is cut into, at most two per picked day, and the
 * previews show three rows per repayment. Cards and plans are set up through api calls. Expected
 * cells, previews and wallet figures are worked out from today's date, and preview rows are read
 * as date, type and bracketed amount.
 */
package h9c.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import h9c.com.creditcard.HuanKuanJiHuaActivity;
import h9c.com.creditcard.IndexActivity;
import h9c.com.creditcard.R;
import h9c.com.creditcard.SelectDataActivity;
import h9c.com.creditcard.TradingCenterActivity;
import h9c.com.dialog.CustomDialog;
import h9c.com.json.BankCardListJson;
import h9c.com.util.Constants;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A new repayment plan (day picker, amount, split, preview) and its payment. */
public class RepayPlanTest extends HostTest {

    /**
     * Read once per test instance and compared with the bill and repay days of the cards under
     * test.
     */
    private final int dayOfMonth = LocalDate.now().getDayOfMonth();

    private String token() {
        // Each call logs the certified user in again and returns a new token from the answer.
        return api("mobileUserFacade/login", "mobileName", CERTIFIED, "mobilePwd", PASSWORD).get("token").getAsString();
    }

    /** Binds a credit card; the answer's card id. */
    private String bind(String token, String cardNo, int billDay, int repayDay) {
        // Every bound card gets 工商银行 as its bank, and the days are sent as plain numbers.
        return api("bankCardFacade/bindCreditCard", "_token", token, "mobileName", CERTIFIED, "cardNo", cardNo,
                "issuingBank", "工商银行", "billDay", "" + billDay, "repayDay", "" + repayDay).get("bankCardId").getAsString();
    }

    private static HuanKuanJiHuaActivity planPage(String id, String cardNo, int billDay, int repayDay) {
        // The card is parsed from single-quoted JSON, which Gson's fromJson accepts leniently; the
        // days carry the 日 suffix, as the card list gives them.
        String json = "{bankCardId:'" + id + "',cardNo:'" + cardNo + "',issuingBank:'工商银行',billDay:'" + billDay + "日',repayDay:'" + repayDay + "日'}";
        return Robolectric.buildActivity(HuanKuanJiHuaActivity.class,
                new Intent().putExtra("bankCardInfo", new Gson().fromJson(json, BankCardListJson.BankCardInfo.class))).setup().get();
    }

    private static TextView cell(View picker, int i) {
        // Cells are found by resource name: cell i is the view with id textView(14+i), so cell 0
        // is textView14 and cell 27 is textView41.
        return picker.findViewById(picker.getResources().getIdentifier("textView" + (14 + i), "id", picker.getContext().getPackageName()));
    }

    /**
     * Adds up the bracketed amount of each row whose second field equals type exactly, so rows of
     * type 还款消费 never count towards 还款; a row with fields date, 还款, (150.00) adds 150.00.
     */
    private static BigDecimal sum(List<String> rows, String type) {
        BigDecimal sum = BigDecimal.ZERO;
        for (String row : rows) {
            String[] f = row.split(" ");
            if (f[1].equals(type)) sum = sum.add(new BigDecimal(f[2].substring(1, f[2].length() - 1)));
        }
        return sum;
    }

    @Test
    public void planMadeAndPaidFromCardCentre() {
        localHour(12);
        LocalDate today = LocalDate.now();
        int day = today.getDayOfMonth();
        IndexActivity home = homeLoggedIn();
        // a card whose repayment window begins today
        bind(Constants.USER_TOKEN, "6222020000005678", day, day > 1 ? day - 1 : 28);
        TradingCenterActivity centre = cardCentre(home, 1);
        click(centre, R.id.button3);
        // The popup's textView111 starts the plan page for a result, and the request is kept in
        // toPlan so the final result can be delivered back under it.
        popup().findViewById(R.id.textView111).performClick();
        ShadowActivity.IntentForResult toPlan = shadowOf(centre).getNextStartedActivityForResult();
        HuanKuanJiHuaActivity plan = Robolectric.buildActivity(HuanKuanJiHuaActivity.class, toPlan.intent).setup().get();

        click(plan, R.id.ll_repayDay);
        // The window starts today, so the first cell shows today's day; clicking it picks the day,
        // and button confirms the picker.
        assertEquals("" + day, cell(popup(), 0).getText().toString());
        cell(popup(), 0).performClick();
        popup().findViewById(R.id.button).performClick();
        assertEquals("" + day, text(plan, R.id.tv_repayDay));
        // A total of 300 with the split raised once gives two repayments, so the preview holds six
        // rows, the first a repayment due today.
        type(plan, R.id.et_repayTotalAmount, "300");
        click(plan, R.id.textView141);
        click(plan, R.id.button5);
        List<String> preview = rows(plan.findViewById(R.id.listView2));
        assertEquals(6, preview.size());
        assertTrue(preview.get(0).startsWith(today + " 还款 ("));
        click(plan, R.id.textView117);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent toPay = nextIntent(plan);
        // With FLAG_ACTIVITY_FORWARD_RESULT the plan page hands its own request on to the payment
        // page, so the payment's result reaches the card centre.
        assertTrue((toPay.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        SelectDataActivity pay = Robolectric.buildActivity(SelectDataActivity.class, toPay).setup().get();
        // The first repayment's amount is the text between the brackets of row 0.
        String first = preview.get(0).split("[()]")[1];
        // first repayment + fee: 300 × 0.8% + 2 × 0.50
        assertEquals(first + " 3.4", text(pay, R.id.tv_payAmt) + " " + text(pay, R.id.tv_fee));
        BigDecimal total = new BigDecimal(text(pay, R.id.tv_sum));
        // compareTo ignores scale, so the sum of the first repayment and 3.40 matches the shown
        // total whether or not it carries trailing zeros.
        assertEquals(0, new BigDecimal(first).add(new BigDecimal("3.40")).compareTo(total));
        await(() -> "5000.00".equals(text(pay, R.id.tv_acctAmt)));
        click(pay, R.id.btn_pay);
        // The pay dialog takes the pay password; after paying, both the payment page and the plan
        // page are finished.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_payCode)).setText(PASSWORD);
        dialog.findViewById(R.id.dialog_positive).performClick();
        await(pay::isFinishing);
        assertTrue(plan.isFinishing());

        // the payment page's result goes on to the card centre, which shows the stored plan
        shadowOf(centre).receiveResult(toPlan.intent, shadowOf(pay).getResultCode(), null);
        // The card centre must show the stored plan's six rows, which still add up to 300 and
        // start with today's unexecuted repayment at two decimals.
        await(() -> rows(CardCentreTest.shown(centre)).size() == 6);
        List<String> stored = rows(CardCentreTest.shown(centre));
        assertEquals(0, sum(stored, "还款").compareTo(new BigDecimal("300")));
        assertTrue(stored.get(0).startsWith(today + " 还款 (" + new BigDecimal(first).setScale(2) + ") 未执行"));
        JsonObject wallet = api("mobileUserFacade/getMobileUserWallet", "_token", Constants.USER_TOKEN);
        // The wallet's data is 5000 less the paid total and frozenData equals the total; with a
        // first repayment of 150, the total is 153.40, giving 4846.60 and 153.40.
        assertEquals(new BigDecimal("5000").subtract(total).setScale(2) + " " + total.setScale(2),
                wallet.get("data").getAsString() + " " + wallet.get("frozenData").getAsString());
    }

    @Test
    public void paymentRefusedForLowBalanceAndWrongPayPassword() {
        homeLoggedIn();
        String today = LocalDate.now().toString();
        // Both payment pages pay card 1001 for today with one split; only the amounts differ.
        Intent plan = new Intent().putExtra("bankCardId", "1001").putExtra("repayDay", "" + dayOfMonth)
                .putExtra("repayCategory", "分期还款").putExtra("repaySplitTime", "1");
        SelectDataActivity big = Robolectric.buildActivity(SelectDataActivity.class, new Intent(plan)
                .putExtra("repayTotalAmount", "5000").putExtra("payAmount", "5000.0").putExtra("fee", "40.5")
                .putExtra("totalAmount", "5040.5").putExtra("huanKuanList", "20,5000.0," + today)).setup().get();
        await(() -> "5000.00".equals(text(big, R.id.tv_acctAmt)));
        // 5040.5 is more than the 5000.00 balance, so the page refuses at once and opens no
        // pay-password dialog.
        click(big, R.id.btn_pay);
        assertEquals("账户余额不足，请先充值！", toast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);

        // A plan of 100.0 with a 1.3 fee fits the balance; its huanKuanList holds three entries of
        // code, amount and date, separated by semicolons, and the last two amounts, 60 and 40, add
        // up to the 100.
        SelectDataActivity pay = Robolectric.buildActivity(SelectDataActivity.class, new Intent(plan)
                .putExtra("repayTotalAmount", "100").putExtra("payAmount", "100.0").putExtra("fee", "1.3")
                .putExtra("totalAmount", "101.3").putExtra("huanKuanList", "20,100.0," + today + ";50,60.0," + today + ";50,40.0," + today))
                .setup().get();
        await(() -> "5000.00".equals(text(pay, R.id.tv_acctAmt)));
        token(); // a login elsewhere: the app's token is no longer valid
        click(pay, R.id.btn_pay);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_payCode)).setText(PASSWORD);
        dialog.findViewById(R.id.dialog_positive).performClick();
        awaitToast("用户令牌无效！");
        // The stale token is refused; the dialog is closed and the pay button stays enabled, so
        // the payment can be tried again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(pay.findViewById(R.id.btn_pay).isEnabled());
        // A fresh token replaces Constants.USER_TOKEN, so the next request carries a valid one.
        Constants.USER_TOKEN = token();
        click(pay, R.id.btn_pay);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive).performClick();
        // An empty pay password is refused without a request; the wrong one is refused by the
        // server, which finishes the page and leaves the balance at 5000.00.
        assertEquals("支付密码不允许为空！", toast());
        ((EditText) dialog.findViewById(R.id.dialog_payCode)).setText("654321");
        dialog.findViewById(R.id.dialog_positive).performClick();
        awaitToast("错误信息：支付密码错误");
        assertTrue(pay.isFinishing());
        assertEquals("5000.00", api("mobileUserFacade/getMobileUserWallet", "_token", Constants.USER_TOKEN).get("data").getAsString());
    }

    /**
     * Picks every day the picker shows and previews a split over the picked days. The picker shows the
     * window from bill day to repay day; days from today on can be picked, except that a window across a
     * month's end takes none while today lies after its repay day and before its bill day.
     */
    private void pickerFollowsWindow(String id, String cardNo, int billDay, int repayDay) {
        LocalDate today = LocalDate.now();
        YearMonth month = YearMonth.from(today);
        boolean across = billDay > repayDay;
        // A window that crosses the month end starts in the previous month while today is on or
        // before its repay day: with bill 28 and repay 7, on the 5th it runs from the 28th of last
        // month to the 7th of this month, and on the 10th from this month's 28th to next month's
        // 7th.
        if (across && dayOfMonth <= repayDay) month = month.minusMonths(1);
        YearMonth endMonth = across ? month.plusMonths(1) : month;
        // Days past a month's length are clamped to its last day, so a bill day of 31 in a 30-day
        // month starts the window on the 30th.
        LocalDate end = endMonth.atDay(Math.min(repayDay, endMonth.lengthOfMonth()));
        List<String> cells = new ArrayList<>(), picked = new ArrayList<>(), dates = new ArrayList<>();
        for (LocalDate d = month.atDay(Math.min(billDay, month.lengthOfMonth())); !d.isAfter(end); d = d.plusDays(1)) {
            cells.add("" + d.getDayOfMonth());
            // With bill 28 and repay 7 on the 10th, the cells run from the 28th to the 7th but
            // none is picked, since the 10th lies between the repay and bill days.
            if (!d.isBefore(today) && !(across && dayOfMonth > repayDay && dayOfMonth < billDay)) {
                picked.add("" + d.getDayOfMonth());
                dates.add(d.toString());
            }
        }
        while (cells.size() < 28) cells.add("");

        HuanKuanJiHuaActivity plan = planPage(id, cardNo, billDay, repayDay);
        // Previewing with no day picked is refused first.
        click(plan, R.id.button5);
        assertEquals("请选择还款日期", toast());
        click(plan, R.id.ll_repayDay);
        View picker = popup();
        List<String> shown = new ArrayList<>();
        // Every cell is clicked, blank or not; the field must then list exactly the pickable days,
        // joined by commas.
        for (int i = 0; i < 28; i++) {
            shown.add(cell(picker, i).getText().toString());
            cell(picker, i).performClick();
        }
        assertEquals(cells, shown);
        picker.findViewById(R.id.button).performClick();
        assertEquals(String.join(",", picked), text(plan, R.id.tv_repayDay));
        // When nothing is pickable the preview part is skipped, as for the window from the 5th to
        // the 25th on any later day, or the crossing window from the 8th to the 27th.
        if (picked.isEmpty()) return;

        // one repayment a picked day, each paid by two consumptions; the amounts add up exactly
        type(plan, R.id.et_repayTotalAmount, "1000");
        for (int i = 1; i < picked.size(); i++) click(plan, R.id.textView141);
        click(plan, R.id.button5);
        List<String> preview = rows(plan.findViewById(R.id.listView2));
        TreeSet<String> previewDates = new TreeSet<>();
        // The first ten characters of a row are its ISO date; the sorted set of these dates must
        // equal the picked dates in order.
        for (String row : preview) previewDates.add(row.substring(0, 10));
        assertEquals(dates, new ArrayList<>(previewDates));
        assertEquals(3 * picked.size(), preview.size());
        assertEquals(0, sum(preview, "还款").compareTo(new BigDecimal("1000")));
        assertEquals(0, sum(preview, "还款消费").compareTo(new BigDecimal("1000")));
    }

    @Test
    public void dayPickerInsideOneMonth() {
        pickerFollowsWindow("1001", "6225880000001234", 5, 25);
    }

    @Test
    public void dayPickerAcrossMonthEnd() {
        // The crossing window uses a freshly bound card, whose returned id goes to the plan page,
        // while the one-month window uses card 1001.
        pickerFollowsWindow(bind(token(), "6222020000005678", 28, 7), "6222020000005678", 28, 7);
    }

    @Test
    public void plannedDayAmountAndSplitChecks() {
        String token = token();
        // As in the card-centre test, the window starts today: the repay day is the day before
        // today, or 28 on the 1st.
        int repayDay = dayOfMonth > 1 ? dayOfMonth - 1 : 28;
        String id = bind(token, "6222020000005678", dayOfMonth, repayDay);
        String today = LocalDate.now().toString();
        // A plan for today is stored first, so today's cell is refused; the page loads it into
        // selectedDays, which is read by reflection to know that the load is done.
        api("orderFacade/addRepayPlan", "_token", token, "mobileName", CERTIFIED, "payCode", PASSWORD, "bankCardId", id,
                "repayDay", "" + dayOfMonth, "repayCategory", "分期还款", "repayTotalAmount", "100", "repaySplitTime", "1",
                "totalAmount", "101.30", "firstAmount", "100", "huanKuanList", "20,100.00," + today + ";50,60.00," + today + ";50,40.00," + today);
        HuanKuanJiHuaActivity plan = planPage(id, "6222020000005678", dayOfMonth, repayDay);
        await(() -> !ReflectionHelpers.<List<?>>getField(plan, "selectedDays").isEmpty());

        click(plan, R.id.ll_repayDay);
        cell(popup(), 0).performClick();
        assertEquals("该日期已存在执行计划", toast());
        // Picking cell 1 and confirming shows just that day; reopening and picking cell 2 leaves
        // only cell 2's day in the field.
        cell(popup(), 1).performClick();
        popup().findViewById(R.id.button).performClick();
        assertEquals(cell(popup(), 1).getText().toString(), text(plan, R.id.tv_repayDay));
        click(plan, R.id.ll_repayDay);
        cell(popup(), 2).performClick();
        popup().findViewById(R.id.button).performClick();
        assertEquals(cell(popup(), 2).getText().toString(), text(plan, R.id.tv_repayDay));

        click(plan, R.id.textView117);
        assertEquals("请输入还款总金额", toast());
        // Submitting without an amount asks for one first; 99.99 is then refused as below the 100
        // minimum.
        type(plan, R.id.et_repayTotalAmount, "99.99");
        click(plan, R.id.button5);
        assertEquals("还款总金额必须大于等于100元", toast());
        type(plan, R.id.et_repayTotalAmount, "100");
        // textView140 lowers and textView141 raises the split; from 1, two raises make 3, above
        // the limit of two per picked day for this one day, and lowering it to 2 previews six
        // rows.
        click(plan, R.id.textView140);
        assertEquals("1", text(plan, R.id.et_repaySplitTime));
        click(plan, R.id.textView141);
        click(plan, R.id.textView141);
        click(plan, R.id.button5);
        assertEquals("每天再分最多2笔", toast());
        click(plan, R.id.textView117);
        assertEquals("请先点击按钮：新增计划到列表", toast());
        click(plan, R.id.textView140);
        click(plan, R.id.button5);
        ListView preview = plan.findViewById(R.id.listView2);
        assertEquals(6, rows(preview).size());
        assertEquals(0, sum(rows(preview), "还款").compareTo(new BigDecimal("100")));
        type(plan, R.id.et_repayTotalAmount, "200");
        // After a preview, changing the amount requires a new preview before submitting is
        // accepted.
        click(plan, R.id.textView117);
        assertEquals("请先预览计划再提交！", toast());
    }
}
