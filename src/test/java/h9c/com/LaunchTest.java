/*
 * Checks the application's start and the launcher's network handling. One test compares the push
 * client id held in Constants with the push SDK's and CreditCardApplication's, then restarts the
 * application object to see the id come back. The other tests show the launcher moving on to the
 * home screen when the version request fails, and showing an alert that ends the process when
 * every network is down.
 */
package h9c.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.igexin.sdk.PushManager;

import h9c.com.creditcard.IndexActivity;
import h9c.com.creditcard.MainActivity;
import h9c.com.util.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The application's start (push client id) and the launcher's no-network alert. */
public class LaunchTest extends HostTest {

    @Test
    public void pushClientIdStaysTheSameFromStartToStart() {
        Application app = RuntimeEnvironment.getApplication();
        String id = Constants.KEY_CLIENT_ID;
        assertFalse(id.isEmpty());
        assertEquals(PushManager.getInstance().getClientid(app), id);
        assertEquals(id, CreditCardApplication.KEY_CLIENT_ID);

        // Clearing the field first shows that onCreate sets it again rather than the old value
        // simply remaining.
        Constants.KEY_CLIENT_ID = "";
        app.onCreate(); // the next start of the app
        assertEquals(id, Constants.KEY_CLIENT_ID);
    }

    @Test
    public void failedVersionRequestStillStartsTheApp() throws Exception {
        // Requests now go to a closed port and fail.
        offline();
        MainActivity splash = launch(MainActivity.class);
        assertEquals(IndexActivity.class.getName(), nextIntent(splash).getComponent().getClassName());
        assertEquals("获取APP 版本号失败", toast());
    }

    @Test
    @SuppressWarnings("removal")
    public void noNetworkShowsTheAlertAndOkExits() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks each network the manager knows as disconnected so the launcher sees no connection.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        MainActivity splash = launch(MainActivity.class);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("目前您没有网络应用环境，请联网后再使用！", shadowOf(alert).getMessage().toString());
        // While the alert shows, the launcher starts nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());

        SecurityManager old = System.getSecurityManager();
        // System.exit is turned into a SecurityException carrying the status, so the click can be
        // seen to exit without stopping the JVM; the empty checkPermission lets every other check
        // pass, including putting the old manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("OK did not exit");
        } catch (SecurityException e) {
            // The OK button exits with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }
}
