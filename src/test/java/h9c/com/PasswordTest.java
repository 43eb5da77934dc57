/*
 * Checks password changes on two screens. From the Mine tab, a popup opens PasswdUpdateActivity
 * for either the login or the pay password, and each change there is confirmed by an SMS code.
 * XiuGaiMimaActivity instead changes each password by typing the old one. Both tests end by
 * logging in with the new login password. They also call updatePayPwd with the new pay password as
 * both old and new, expecting errCode 0.
 */
package h9c.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import h9c.com.creditcard.IndexActivity;
import h9c.com.creditcard.LoginActivity;
import h9c.com.creditcard.PasswdUpdateActivity;
import h9c.com.creditcard.R;
import h9c.com.creditcard.XiuGaiMimaActivity;

import org.junit.Test;

/** Login and pay passwords changed by SMS code (from Mine) or with the old one. */
public class PasswordTest extends HostTest {

    @Test
    public void mineChangesLoginAndPayPasswordBySmsCode() {
        IndexActivity home = homeLoggedIn();
        click(home, R.id.wode);
        // The main looper is run until idle so the Mine tab is laid out before its row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(home, R.id.ll_updatePwd);
        // The same popup serves both changes: textView109 opens the login change and textView111
        // the pay change.
        View popup = popup();

        popup.findViewById(R.id.textView109).performClick();
        PasswdUpdateActivity login = next(home);
        click(login, R.id.submit);
        assertEquals("请输入手机验证码", toast());
        click(login, R.id.fsyzm);
        // The code is read after fsyzm has requested it; a one-digit code is refused before the
        // empty new-password check.
        String code = smsCode(CERTIFIED);
        type(login, R.id.yzm, "1");
        click(login, R.id.submit);
        assertEquals("输入的手机验证码无效", toast());
        type(login, R.id.yzm, code);
        click(login, R.id.submit);
        assertEquals("新密码不能为空", toast());
        type(login, R.id.xmm, "654321");
        click(login, R.id.submit);
        awaitToast("更新密码成功！");
        assertTrue(login.isFinishing());

        popup.findViewById(R.id.textView111).performClick();
        PasswdUpdateActivity pay = next(home);
        // The server's SMS outbox is cleared before the new request, so the login change's code is
        // not what smsCode reads next.
        server.smsOutbox().clear();
        click(pay, R.id.fsyzm);
        type(pay, R.id.yzm, smsCode(CERTIFIED));
        type(pay, R.id.xmm, "111111");
        click(pay, R.id.submit);
        assertEquals("登录密码不能为空", toast());
        // The pay change also asks for the login password, which the first part changed to 654321,
        // so PASSWORD is now refused.
        type(pay, R.id.dlmm, PASSWORD);
        click(pay, R.id.submit);
        awaitToast("登录密码错误");
        type(pay, R.id.dlmm, "654321");
        click(pay, R.id.submit);
        awaitToast("更新支付密码成功！");
        assertTrue(pay.isFinishing());

        assertLoginWorks("654321");
        assertEquals("0", api("mobileUserFacade/updatePayPwd", "mobileName", CERTIFIED,
                "oldPay", "111111", "newPay", "111111").get("errCode").getAsString());
    }

    @Test
    public void oldPasswordsChangeOnTheirScreen() {
        // The login is confirmed with PASSWORD first, so this test starts from the unchanged
        // password.
        assertLoginWorks(PASSWORD);
        XiuGaiMimaActivity screen = launch(XiuGaiMimaActivity.class);
        click(screen, R.id.btn_submit_zhifu);
        assertEquals("旧支付密码不能为空！", toast());
        type(screen, R.id.editText29, "999999");
        type(screen, R.id.editText20, "222222");
        type(screen, R.id.editText220, "222221");
        click(screen, R.id.btn_submit_zhifu);
        // The confirmation must equal the new pay password before the old one is sent for
        // checking; only after they match does the server refuse 999999.
        assertEquals("确认密码与新密码不同！", toast());
        type(screen, R.id.editText220, "222222");
        click(screen, R.id.btn_submit_zhifu);
        awaitToast("原支付密码错误");
        type(screen, R.id.editText29, PASSWORD);
        click(screen, R.id.btn_submit_zhifu);
        awaitToast("更新支付密码成功！");
        assertTrue(screen.isFinishing());

        screen = launch(XiuGaiMimaActivity.class);
        click(screen, R.id.btn_submit);
        assertEquals("旧登录密码不能为空！", toast());
        type(screen, R.id.editText9, "999999");
        type(screen, R.id.editText10, "654321");
        type(screen, R.id.editText110, "654321");
        click(screen, R.id.btn_submit);
        // The new and confirmation fields already match, so the only refusal left is the server's
        // rejection of the old password.
        awaitToast("原登录密码错误");
        type(screen, R.id.editText9, PASSWORD);
        click(screen, R.id.btn_submit);
        awaitToast("更新密码成功！");
        assertTrue(screen.isFinishing());

        assertLoginWorks("654321");
        assertEquals("0", api("mobileUserFacade/updatePayPwd", "mobileName", CERTIFIED,
                "oldPay", "222222", "newPay", "222222").get("errCode").getAsString());
    }

    /** The login screen takes the certified user with this password to the home screen. */
    private static void assertLoginWorks(String password) {
        LoginActivity login = launch(LoginActivity.class);
        submitLogin(login, CERTIFIED, password);
        assertEquals(IndexActivity.class.getName(), nextIntent(login).getComponent().getClassName());
    }
}
