package h9c.com;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cardsec.CardSecServer;
import h9c.com.creditcard.IndexActivity;
import h9c.com.creditcard.LoginActivity;
import h9c.com.creditcard.R;
import h9c.com.domain.UserInfo;
import h9c.com.util.Constants;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

/**
 * Base of the tests: the app in its host (Robolectric) against the server stand-in, started fresh
 * for each test and reached through the JVM's HTTP proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    public static final String CERTIFIED = "13800000001";
    public static final String UNCERTIFIED = "13800000002";
    public static final String PASSWORD = "123456";

    protected CardSecServer server;

    @Before
    public void startServer() throws Exception {
        server = CardSecServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // xUtils keeps the first Application it saw; each test has its own
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
        Constants.USER_TOKEN = null;
        Constants.UserInfo = new UserInfo();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (xUtils answers on its own threads). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Builds the activity that {@code from} started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = nextIntent(from);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static Intent nextIntent(Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        assertNotNull(activity.findViewById(id));
        activity.findViewById(id).performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(toast()));
    }

    /** Submits the login screen with these credentials. */
    protected static void submitLogin(LoginActivity login, String mobile, String password) {
        type(login, R.id.editText11, mobile);
        type(login, R.id.editText12, password);
        click(login, R.id.button6);
    }

    /** Opens the home screen, which sends to login, and logs the certified user in from there. */
    protected static IndexActivity homeLoggedIn() {
        IndexActivity home = launch(IndexActivity.class);
        Intent toLogin = nextIntent(home);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        submitLogin(login, CERTIFIED, PASSWORD);
        await(login::isFinishing);
        shadowOf(home).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }
}
