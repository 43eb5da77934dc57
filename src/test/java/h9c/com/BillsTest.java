package h9c.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.TextView;

import h9c.com.creditcard.IndexActivity;
import h9c.com.creditcard.R;
import h9c.com.creditcard.ZhangBenXiangQinActivity;
import h9c.com.refresh.RefreshListView;
import h9c.com.util.Constants;

import java.time.Duration;

import org.junit.Test;

/** The bills tab pages its list (pull down, load more) and opens the clicked bill, and only that. */
public class BillsTest extends HostTest {

    /** The bills the list itself has been told of (its rows less the header and the footer). */
    private static int bills(RefreshListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String newest(RefreshListView list) {
        return ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.huankuanjine)).getText().toString();
    }

    private void recharge(String amount) {
        api("orderFacade/acctRecharge", "_token", Constants.USER_TOKEN, "bankCardId", "1001", "chargeAmount", amount);
    }

    private static void drag(RefreshListView list, int action, int y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    private static void pull(RefreshListView list) {
        drag(list, MotionEvent.ACTION_DOWN, 50); // on the first bill
        drag(list, MotionEvent.ACTION_MOVE, 1050);
        drag(list, MotionEvent.ACTION_UP, 1050);
    }

    /** Lays the list out as it now stands, without waiting for the pages on their way. */
    private static void layOut(RefreshListView list) {
        list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Taps this row as a finger would and lets the tap run out. */
    private static void tap(RefreshListView list, View row) {
        int y = (row.getTop() + row.getBottom()) / 2;
        drag(list, MotionEvent.ACTION_DOWN, y);
        drag(list, MotionEvent.ACTION_UP, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pagedBillsOpenTheRightDetail() {
        IndexActivity home = homeLoggedIn();
        for (int i = 1; i <= 31; i++) {
            recharge("" + i);
        }
        click(home, R.id.zhangben);
        await(() -> home.findViewById(R.id.zhangbenlist) != null);
        RefreshListView list = home.findViewById(R.id.zhangbenlist);
        await(() -> bills(list) == 10);
        assertEquals("充值 ￥：31.00", newest(list));

        recharge("32");
        pull(list); // pulled down past the header: the first page again, and no bill opened under the finger
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(home).peekNextStartedActivity());
        await(() -> "充值 ￥：32.00".equals(newest(list)));
        assertEquals(10, bills(list));

        recharge("33");
        pull(list);
        layOut(list);
        tap(list, list.getChildAt(0)); // the header, while it says it refreshes
        assertNull(shadowOf(home).peekNextStartedActivity());
        await(() -> "充值 ￥：33.00".equals(newest(list)));

        for (int count : new int[] {20, 30, 33}) {
            await(() -> { // scrolled to the end and stopped: the next page
                list.scrollListBy(list.getHeight());
                return list.getLastVisiblePosition() == list.getCount() - 1;
            });
            list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            layOut(list);
            list.scrollListBy(list.getHeight());
            tap(list, list.getChildAt(list.getChildCount() - 1)); // the footer, while it says it loads
            assertNull(shadowOf(home).peekNextStartedActivity());
            await(() -> bills(list) == count);
        }

        list.performItemClick(null, 1, 1); // the first row after the header: the newest bill
        ZhangBenXiangQinActivity bill = next(home);
        assertEquals("充值 33.00 0.26元", text(bill, R.id.textView52) + " " + text(bill, R.id.textView48)
                + " " + text(bill, R.id.textView61));
    }
}
