/*
 * Drives the login screen and the registration and password-reset screens it links to, from their
 * input checks through to the server's answers. Each step types into fields by view id, clicks,
 * and then reads either the toast or the intent the screen started. Checks that need no request
 * are read at once with toast, while answers from the server are waited for with awaitToast. The
 * steps share server state: the photo upload changes where the next uncertified login leads, and
 * the reset swaps PASSWORD for a new password for the certified user, which the final logins
 * confirm.
 */
package h9c.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import h9c.com.creditcard.IndexActivity;
import h9c.com.creditcard.LoginActivity;
import h9c.com.creditcard.PasswdForgetActivity;
import h9c.com.creditcard.PhotoActivity;
import h9c.com.creditcard.R;
import h9c.com.creditcard.RegisterActivity;
import h9c.com.creditcard.certifyPhoneSuccessActivity;
import h9c.com.util.CacheUtils;
import h9c.com.util.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Login and its routes, registration, the forgotten password. */
public class LoginTest extends HostTest {

    @Test
    public void loginChecksAndRoutesByCertification() {
        LoginActivity login = launch(LoginActivity.class);
        // An empty password is refused before any request, so its toast can be read at once; the
        // wrong password needs the server's answer, so its toast is awaited.
        submitLogin(login, CERTIFIED, "");
        assertEquals("输入的用户名或密码不能为空", toast());
        submitLogin(login, CERTIFIED, "654321");
        awaitToast("用户名或密码错误");
        // A failed login must leave the cached isLogin flag false.
        assertFalse(CacheUtils.getBoolean(login, "isLogin"));

        submitLogin(login, CERTIFIED, PASSWORD);
        assertEquals(IndexActivity.class.getName(), nextIntent(login).getComponent().getClassName());
        // The cache is read through the application context; after login the stored password is
        // expected empty, and the cached token must equal Constants.USER_TOKEN, which the login
        // has to have filled.
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(CacheUtils.getBoolean(app, "isLogin"));
        assertEquals(CERTIFIED, CacheUtils.getString(app, "mobileName"));
        assertEquals("", CacheUtils.getString(app, "mobilePwd"));
        assertFalse(Constants.USER_TOKEN.isEmpty());
        assertEquals(Constants.USER_TOKEN, CacheUtils.getString(app, "token"));

        // uncertified ("0") → the photo screen; after the upload ("1") → the state screen
        login = launch(LoginActivity.class);
        submitLogin(login, UNCERTIFIED, PASSWORD);
        // The camera permission is granted before the click, so the click starts the capture
        // intent read next instead of a permission request.
        PhotoActivity photo = next(login);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(photo, R.id.btn_takePhoto);
        Intent capture = nextIntent(photo);
        // The capture is answered as a successful result of that intent, with a blank 64×40 bitmap
        // in its "data" extra.
        shadowOf(photo).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888)));
        click(photo, R.id.btn_submit);
        // Once the upload has finished the photo screen, the same uncertified login routes to the
        // certification-state screen instead of the photo screen.
        await(photo::isFinishing);
        login = launch(LoginActivity.class);
        submitLogin(login, UNCERTIFIED, PASSWORD);
        assertEquals(certifyPhoneSuccessActivity.class.getName(), nextIntent(login).getComponent().getClassName());
    }

    @Test
    public void registerChecksThenTheActivationCodeIsRefused() {
        RegisterActivity reg = next(clickOnLogin(R.id.textView154));
        String phone = "13900000009";
        // The code field is checked before the phone: with no code the code prompt shows, and a
        // code typed before any was sent is refused as invalid.
        click(reg, R.id.button7);
        assertEquals("请输入手机验证码", toast());
        type(reg, R.id.editText14, "000000");
        click(reg, R.id.button7);
        assertEquals("输入的手机验证码无效", toast());

        type(reg, R.id.editText13, phone);
        // A real code is requested for phone and read back with smsCode; the other fields are
        // still empty, so the empty-fields check fires next.
        click(reg, R.id.button8);
        type(reg, R.id.editText14, smsCode(phone));
        click(reg, R.id.button7);
        assertEquals("手机号码或密码、激活码、支付密码不能为空", toast());
        type(reg, R.id.editText15, "abc123");
        type(reg, R.id.editText16, "ACT-0001");
        type(reg, R.id.editText155, "112233");
        // Changing the number after the code was sent makes the phone and code no longer match.
        type(reg, R.id.editText13, "13900000008");
        click(reg, R.id.button7);
        assertEquals("手机号码与验证码不匹配! ", toast());

        type(reg, R.id.editText13, phone);
        // the code counts once the gateway's answer is back: submit until the server answers
        await(() -> {
            // The condition clicks submit only while the button is enabled, so a request still in
            // flight is not sent twice; it ends once the activation-code refusal shows.
            if ("激活码无效".equals(toast())) {
                return true;
            }
            if (reg.findViewById(R.id.button7).isEnabled()) {
                click(reg, R.id.button7);
            }
            return false;
        });
        // A refused activation code leaves the registration screen open.
        assertFalse(reg.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        PasswdForgetActivity forget = next(clickOnLogin(R.id.textView155));
        // The reset screen uses the same field and button ids as registration for phone, code, new
        // password, send and submit.
        click(forget, R.id.button7);
        assertEquals("请输入手机验证码", toast());
        type(forget, R.id.editText13, CERTIFIED);
        click(forget, R.id.button8);
        awaitToast("发送验证码成功！");
        type(forget, R.id.editText14, "000000");
        // A wrong code is refused before the empty new-password check, so the code is checked
        // first.
        click(forget, R.id.button7);
        assertEquals("输入的手机验证码无效", toast());
        type(forget, R.id.editText14, smsCode(CERTIFIED));
        click(forget, R.id.button7);
        assertEquals("手机号码、重置密码不能为空", toast());
        type(forget, R.id.editText155, "654321");
        click(forget, R.id.button7);
        awaitToast("密码重置成功，请使用新密码登录");
        assertTrue(forget.isFinishing());

        LoginActivity login = launch(LoginActivity.class);
        submitLogin(login, CERTIFIED, PASSWORD);
        // After the reset, the old PASSWORD is refused and only 654321 reaches the home screen.
        awaitToast("用户名或密码错误");
        submitLogin(login, CERTIFIED, "654321");
        assertEquals(IndexActivity.class.getName(), nextIntent(login).getComponent().getClassName());
    }

    /**
     * Launches a fresh login screen and clicks one of its links; callers take the screen it opened
     * with next.
     */
    private static LoginActivity clickOnLogin(int id) {
        LoginActivity login = launch(LoginActivity.class);
        click(login, id);
        return login;
    }
}
