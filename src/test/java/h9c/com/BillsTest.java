package h9c.com;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.TextView;

import h9c.com.creditcard.IndexActivity;
import h9c.com.creditcard.R;
import h9c.com.creditcard.ZhangBenXiangQinActivity;
import h9c.com.refresh.RefreshListView;
import h9c.com.util.Constants;

import org.junit.Test;

/** Job 17: the bills tab pages its list (pull down, load more) and opens the clicked bill. */
public class BillsTest extends HostTest {

    /** The bills the list itself has been told of (its rows less the header and the footer). */
    private static int bills(RefreshListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void drag(RefreshListView list, int action, int y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void pagedBillsOpenTheRightDetail() {
        IndexActivity home = homeLoggedIn();
        for (int i = 1; i <= 21; i++) {
            api("orderFacade/acctRecharge", "_token", Constants.USER_TOKEN, "bankCardId", "1001", "chargeAmount", "" + i);
        }
        click(home, R.id.zhangben);
        await(() -> home.findViewById(R.id.zhangbenlist) != null);
        RefreshListView list = home.findViewById(R.id.zhangbenlist);
        await(() -> bills(list) == 10);
        TextView first = list.getAdapter().getView(1, null, list).findViewById(R.id.huankuanjine);
        assertEquals("充值 ￥：21.00", first.getText().toString());

        drag(list, MotionEvent.ACTION_DOWN, 0); // pulled down past the header: the next page
        drag(list, MotionEvent.ACTION_MOVE, 1000);
        drag(list, MotionEvent.ACTION_UP, 1000);
        await(() -> bills(list) == 20);

        list.setSelection(list.getCount() - 1); // scrolled to the end and stopped: more
        await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> bills(list) == 21);

        list.performItemClick(null, 1, 1); // the first row after the header: the newest bill
        ZhangBenXiangQinActivity bill = next(home);
        assertEquals("充值 21.00 0.17元", text(bill, R.id.textView52) + " " + text(bill, R.id.textView48)
                + " " + text(bill, R.id.textView61));
    }
}
