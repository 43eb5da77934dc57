/*
 * Checks the home screen's gates and its tabs. Without a stored login the screen starts login for
 * a result. A certified user logged in through homeLoggedIn can switch all four tabs, each showing
 * its fragment in the shared container. An uncertified user is sent to certification with the Mine
 * tab chosen, and a cached token the server rejects brings a toast when Mine is tapped.
 */
package h9c.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import h9c.com.creditcard.IndexActivity;
import h9c.com.creditcard.LoginActivity;
import h9c.com.creditcard.PhotoActivity;
import h9c.com.creditcard.R;
import h9c.com.fragment.HuanKuangFragment;
import h9c.com.fragment.IndexFragment;
import h9c.com.fragment.WodeFragment;
import h9c.com.fragment.ZhangBenFragment;
import h9c.com.util.CacheUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The home screen's gates (login, certification) and its four tabs. */
public class HomeGateTest extends HostTest {

    @Test
    public void certifiedUserSwitchesTheFourTabs() {
        IndexActivity bare = launch(IndexActivity.class);
        ShadowActivity.IntentForResult toLogin = shadowOf(bare).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        // The request code the home screen uses when it starts login.
        assertEquals(50, toLogin.requestCode);

        IndexActivity home = homeLoggedIn();
        assertTab(home, R.id.shouye, IndexFragment.class);
        assertTab(home, R.id.huankuan, HuanKuangFragment.class);
        assertTab(home, R.id.zhangben, ZhangBenFragment.class);
        assertTab(home, R.id.wode, WodeFragment.class);
        TextView balance = home.findViewById(R.id.textView27);
        // The balance comes from the server on another thread, so the check waits for it.
        await(() -> "5000.00".equals(balance.getText().toString()));
    }

    @Test
    public void uncertifiedUserIsSentToCertificationOnTheMineTab() {
        LoginActivity login = launch(LoginActivity.class);
        submitLogin(login, UNCERTIFIED, PASSWORD);
        // Takes the intent the login screen started so it does not linger; the stored login state
        // is what the next home screen reads.
        nextIntent(login);

        IndexActivity home = launch(IndexActivity.class);
        Intent started = nextIntent(home);
        assertEquals(PhotoActivity.class.getName(), started.getComponent().getClassName());
        // Lets the posted tab switch run before its selection is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.findViewById(R.id.wode).isSelected());
        assertTrue(current(home) instanceof WodeFragment);
    }

    @Test
    public void invalidTokenIsRefusedOnTheMineTab() {
        Context app = RuntimeEnvironment.getApplication();
        // Login state is written straight into the cache the home screen reads, with a token the
        // server does not know, so the refusal comes only when the Mine tab asks the server.
        CacheUtils.putBoolean(app, "isLogin", true);
        CacheUtils.putString(app, "isCertified", "2");
        CacheUtils.putString(app, "mobileName", CERTIFIED);
        CacheUtils.putString(app, "token", "stale-token");
        IndexActivity home = launch(IndexActivity.class);
        click(home, R.id.wode);
        awaitToast("用户令牌无效，请重新登录");
    }

    private static void assertTab(IndexActivity home, int tab, Class<?> fragment) {
        click(home, tab);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.findViewById(tab).isSelected());
        assertTrue(fragment.isInstance(current(home)));
        // Also requires the fragment's view to be visible, not just attached.
        assertTrue(current(home).getView().isShown());
    }

    private static Fragment current(IndexActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
