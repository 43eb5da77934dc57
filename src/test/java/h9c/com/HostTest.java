package h9c.com;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cardsec.CardSecServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import h9c.com.creditcard.IndexActivity;
import h9c.com.creditcard.LoginActivity;
import h9c.com.creditcard.R;
import h9c.com.creditcard.TradingCenterActivity;
import h9c.com.domain.UserInfo;
import h9c.com.util.Constants;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;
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
    private final TimeZone zone = TimeZone.getDefault();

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
        TimeZone.setDefault(zone);
    }

    /** Sends the app's requests to a port where nothing answers, so that each one fails, until {@link #online()}. */
    protected static void offline() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    protected void online() {
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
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

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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

    /** Calls the server stand-in directly (form POST to /cardSec/{endpoint}) and returns its JSON answer. */
    protected JsonObject api(String endpoint, String... keysAndValues) {
        StringBuilder body = new StringBuilder();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8")).append('&');
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/cardSec/" + endpoint)
                    .openConnection(Proxy.NO_PROXY);
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The rows a plan list shows, each "date type (amount) state". */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : new int[] {R.id.tv_planDate, R.id.tv_orderType, R.id.tv_planAmount, R.id.tv_rstDesc}) {
                text.append(' ').append(((TextView) row.findViewById(id)).getText());
            }
            rows.add(text.substring(1));
        }
        return rows;
    }

    /** Sets a default time zone in which the local hour is now {@code hour} (the zone is restored after the test). */
    protected static void localHour(int hour) {
        int utc = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(hour - utc + 12, 24) - 12)));
    }

    /** From the logged-in home: the repay tab, then the card at {@code index}, whose card centre opens. */
    protected static TradingCenterActivity cardCentre(IndexActivity home, int index) {
        click(home, R.id.huankuan);
        await(() -> home.findViewById(R.id.huankuanlistview) != null);
        ListView cards = home.findViewById(R.id.huankuanlistview);
        await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > index);
        cards.performItemClick(cards.getAdapter().getView(index, null, cards), index, index);
        return next(home);
    }

    /** The six-digit code of the last SMS the gateway got for this phone. */
    protected String smsCode(String phone) {
        await(() -> server.lastSms(phone) != null);
        String text = server.lastSms(phone);
        return text.substring(text.length() - 6);
    }

    /** The content of the pop-up window shown last. */
    protected static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
