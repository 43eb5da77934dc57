/*
 * Opens the message list from a home icon, and the notice list and user terms from the Mine tab,
 * then checks what they show. Rows are read from the lv_msg list as time and content joined by a
 * space. Screens reached from Mine are opened by clicking the tab, waiting for the row to exist,
 * clicking it and taking the started activity.
 */
package h9c.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import h9c.com.creditcard.IndexActivity;
import h9c.com.creditcard.R;

import java.util.Map;

import org.junit.Test;

/** Messages, notices and the user terms. */
public class MessagesTest extends HostTest {

    /**
     * Waits for the adapter to appear and then requires exactly two rows in any list it reads;
     * each row is a map whose msgTime and msgContent are joined.
     */
    private static String item(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.lv_msg);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getCount());
        Map<?, ?> msg = (Map<?, ?>) list.getItemAtPosition(position);
        return msg.get("msgTime") + " " + msg.get("msgContent");
    }

    private static Activity fromMine(int row) {
        IndexActivity home = homeLoggedIn();
        click(home, R.id.wode);
        // The Mine rows exist only after the tab is inflated, so the row id is polled before the
        // click.
        await(() -> home.findViewById(row) != null);
        click(home, row);
        return next(home);
    }

    @Test
    public void messagesFromHomeIcon() {
        IndexActivity home = homeLoggedIn();
        click(home, R.id.imageView4);
        Activity msgs = next(home);
        assertEquals("2025-01-03 10:15 您已获赠信用卡账户资金安全险一份。", item(msgs, 0));
        assertEquals("2025-01-02 09:30 您的实名认证已通过审核。", item(msgs, 1));
    }

    @Test
    public void noticesFromMine() {
        Activity notices = fromMine(R.id.ll_notice);
        assertEquals("2025-01-05 08:00 系统将于本周日 02:00 - 04:00 维护，届时暂停服务。", item(notices, 0));
    }

    @Test
    public void termsFromMine() {
        Activity terms = fromMine(R.id.ll_userNeeds);
        String text = ((TextView) terms.findViewById(R.id.tv_userXuzhi)).getText().toString();
        assertTrue(text.startsWith("欢迎使用本应用"));
    }
}
