/*
 * Drives the consumption-plan screen from start to finish using HostTest's helpers. pick and
 * choose fill the screen's date fields and pop-up fields. previewDates presses preview and cuts
 * each listed row down to its leading date, and expected builds the dates a repeat rule should
 * produce, so the two lists can be compared. One test opens the screen from a logged-in card
 * centre, saves a plan and checks the centre's reloaded list. The other walks through the
 * preview's checks in the order the screen applies them, then tries each repeat type.
 */
package h9c.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.Gson;

import h9c.com.creditcard.R;
import h9c.com.creditcard.TradingCenterActivity;
import h9c.com.creditcard.XiaoFeiJiHuaActivity;
import h9c.com.json.BankCardListJson;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A new consumption plan — dates, repeat type and content, amount, preview, submit. */
public class ConsumePlanTest extends HostTest {

    /**
     * Fixed when the class loads, in the default time zone of that moment; the test that moves the
     * zone takes its own date instead.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /** Sets a date through the date picker the field opens. */
    private static void pick(Activity activity, int field, LocalDate date) {
        click(activity, field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0 and LocalDate months from 1, so the month is lowered by
        // one.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the dialog's callback posted to the main thread before the next step reads the
        // field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(Activity activity, int field, int entry) {
        click(activity, field);
        // The entry is looked up in the pop-up the click just opened, not in the activity.
        popup().findViewById(entry).performClick();
    }

    private static List<String> previewDates(XiaoFeiJiHuaActivity plan) {
        click(plan, R.id.button4);
        List<String> dates = new ArrayList<>();
        // Each row begins with the ISO date yyyy-MM-dd; its ten characters are kept, and the type,
        // amount and state are dropped.
        for (String row : rows(plan.findViewById(R.id.listView))) dates.add(row.substring(0, 10));
        return dates;
    }

    /** The dates from today to {@code days} later (its index counted from 0) that the rule takes. */
    private static List<String> expected(int days, IntPredicate rule) {
        List<String> dates = new ArrayList<>();
        // The bound is inclusive, so expected(6, i -> i % 3 == 0) checks seven days and keeps
        // offsets 0, 3 and 6.
        for (int i = 0; i <= days; i++) if (rule.test(i)) dates.add(TODAY.plusDays(i).toString());
        return dates;
    }

    @Test
    public void planAddedFromCardCentre() {
        localHour(12);
        // Taken after localHour has set midday as the local time, since the zone change can make
        // this day differ from the class-level TODAY.
        LocalDate today = LocalDate.now();
        TradingCenterActivity centre = cardCentre(homeLoggedIn(), 0);
        click(centre, R.id.button3);
        // The centre's button opens a pop-up whose entry starts the plan screen for a result.
        popup().findViewById(R.id.textView109).performClick();
        ShadowActivity.IntentForResult toPlan = shadowOf(centre).getNextStartedActivityForResult();
        // Built from the captured intent so the plan screen gets whatever the centre put in it.
        XiaoFeiJiHuaActivity plan = Robolectric.buildActivity(XiaoFeiJiHuaActivity.class, toPlan.intent).setup().get();

        pick(plan, R.id.ll_xf_startDay, today);
        pick(plan, R.id.ll_xf_endDay, today.plusDays(6));
        choose(plan, R.id.ll_repeatType, R.id.tv_rpt_type_day);
        // Under the daily type the content entries stand for intervals: the Tuesday entry reads as
        // every 3 days here, and the Wednesday entry as every 4 days in the next test.
        choose(plan, R.id.ll_repeatContent, R.id.tv_rpt_cnt_tuesday);
        assertEquals("每日 每3天", text(plan, R.id.tv_xf_repeatType) + " " + text(plan, R.id.tv_xf_repeatContent));
        type(plan, R.id.editText6, "50");
        click(plan, R.id.button4);
        // A start of today, an end six days on and a step of 3 leave offsets 0, 3 and 6; the
        // preview shows the amount exactly as typed.
        assertEquals(Arrays.asList(today + " 消费 (50) 未执行", today.plusDays(3) + " 消费 (50) 未执行",
                today.plusDays(6) + " 消费 (50) 未执行"), rows(plan.findViewById(R.id.listView)));
        click(plan, R.id.textView118);
        // Saving goes through the server on xUtils threads, so the screen finishes only after the
        // answer arrives.
        await(plan::isFinishing);

        // The plan activity was built apart from the centre, so its result code is handed back by
        // hand; the reloaded list then shows the amounts with two decimals.
        shadowOf(centre).receiveResult(toPlan.intent, shadowOf(plan).getResultCode(), null);
        ListView list = CardCentreTest.shown(centre);
        await(() -> rows(list).equals(Arrays.asList(today + " 消费 (50.00) 未执行",
                today.plusDays(3) + " 消费 (50.00) 未执行", today.plusDays(6) + " 消费 (50.00) 未执行")));
    }

    @Test
    public void datesForEachRepeatType() {
        String card = "{bankCardId:'1001',cardNo:'6225880000001234',issuingBank:'招商银行',billDay:'5日',repayDay:'25日'}";
        // The card extra is made straight from JSON rather than through the card centre, so this
        // test needs no login.
        XiaoFeiJiHuaActivity plan = Robolectric.buildActivity(XiaoFeiJiHuaActivity.class, new Intent().putExtra("bankCardInfo",
                new Gson().fromJson(card, BankCardListJson.BankCardInfo.class))).setup().get();
        // Each press of preview stops at the first missing or wrong input, so the fields are
        // filled one at a time in the order the checks run: start, end, end after start (an equal
        // end date is refused), repeat type, repeat content, amount.
        click(plan, R.id.button4);
        assertEquals("请选择开始日期", toast());
        pick(plan, R.id.ll_xf_startDay, TODAY);
        click(plan, R.id.button4);
        assertEquals("请选择结束日期", toast());
        pick(plan, R.id.ll_xf_endDay, TODAY);
        click(plan, R.id.button4);
        assertEquals("结束日期要大于开始日期", toast());
        pick(plan, R.id.ll_xf_endDay, TODAY.plusDays(1));
        click(plan, R.id.button4);
        assertEquals("请选择重复类型", toast());
        // The content field refuses to open until a repeat type is set.
        click(plan, R.id.ll_repeatContent);
        assertEquals("请先选择重复类型.", toast());
        choose(plan, R.id.ll_repeatType, R.id.tv_rpt_type_month);
        click(plan, R.id.button4);
        assertEquals("请选择重复内容", toast());
        // monthly on a day that the two days do not contain
        pick(plan, R.id.ll_repeatContent, TODAY.plusDays(2));
        click(plan, R.id.button4);
        assertEquals("请填写计划金额", toast());
        type(plan, R.id.editText6, "100");
        click(plan, R.id.button4);
        // Every field is valid, but the rule yields no date in the range, and the preview rejects
        // that as a bad plan.
        assertEquals("计划有误，请重新制定！", toast());

        // monthly on the 5th (one digit), weekly on Wednesday, every 4 days, over ten weeks
        pick(plan, R.id.ll_xf_endDay, TODAY.plusDays(70));
        // For the monthly type only the picked date's day of month counts, and it is shown without
        // a leading zero.
        pick(plan, R.id.ll_repeatContent, LocalDate.of(2025, 1, 5));
        assertEquals("5日", text(plan, R.id.tv_xf_repeatContent));
        // The range from today to 70 days on holds two or three 5ths, depending on today.
        assertEquals(expected(70, i -> TODAY.plusDays(i).getDayOfMonth() == 5), previewDates(plan));
        choose(plan, R.id.ll_repeatType, R.id.tv_rpt_type_week);
        click(plan, R.id.button4);
        // Changing the type keeps the old monthly content, which the weekly type refuses until
        // content is chosen again.
        assertEquals("请重新选择重复内容", toast());
        choose(plan, R.id.ll_repeatContent, R.id.tv_rpt_cnt_wednesday);
        assertEquals(expected(70, i -> TODAY.plusDays(i).getDayOfWeek() == DayOfWeek.WEDNESDAY), previewDates(plan));
        choose(plan, R.id.ll_repeatType, R.id.tv_rpt_type_day);
        choose(plan, R.id.ll_repeatContent, R.id.tv_rpt_cnt_wednesday);
        assertEquals("每4天", text(plan, R.id.tv_xf_repeatContent));
        // Offsets 0, 4, … 68 give 18 dates across the 71 days.
        assertEquals(expected(70, i -> i % 4 == 0), previewDates(plan));
    }
}
