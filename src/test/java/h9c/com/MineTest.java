/*
 * Exercises the Mine tab of the home screen: the wallet figures, the menu rows and the screens
 * they start, the version toast, the call button and its runtime permission, logout, the
 * personal-data form, and binding a saving card directly or by SMS code. Server state is arranged
 * and read back through api calls, while offline and online cut and restore the connection around
 * requests that must fail. Two shared openings bring the tab up only once a given balance shows,
 * and bring the bind screen to the point where a card number is typed and its bank is shown.
 */
package h9c.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Spinner;

import h9c.com.creditcard.AcctRechargeActivity;
import h9c.com.creditcard.AddSavingCardActivity;
import h9c.com.creditcard.CashApplyActivity;
import h9c.com.creditcard.GonggaoTongzhiActivity;
import h9c.com.creditcard.IndexActivity;
import h9c.com.creditcard.R;
import h9c.com.creditcard.UserXuzhiActivity;
import h9c.com.creditcard.WoBaseInfoActivity;
import h9c.com.creditcard.certifyPhoneSuccessActivity;
import h9c.com.util.CacheUtils;
import h9c.com.util.Constants;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Mine (wallet, menu, call, version, logout), personal data, binding the saving card. */
public class MineTest extends HostTest {

    /**
     * Waits until the balance field exists and shows exactly balance, so a test goes on only after
     * the wallet answer has arrived.
     */
    private static IndexActivity mine(IndexActivity home, String balance) {
        click(home, R.id.wode);
        await(() -> home.findViewById(R.id.textView27) != null && balance.equals(text(home, R.id.textView27)));
        return home;
    }

    /** Opens the bind screen from Mine and types a card number, whose bank shows when the focus moves on. */
    private static AddSavingCardActivity bindScreen(IndexActivity home, Intent[] request) {
        click(home, R.id.imageView26);
        // The starting intent is kept in request[0] so a test can later hand the bind screen's
        // result back to home with receiveResult under that same request.
        request[0] = nextIntent(home);
        AddSavingCardActivity bind = Robolectric.buildActivity(AddSavingCardActivity.class, request[0]).setup().get();
        // The holder's name showing marks the screen's data as loaded; submitting with no card
        // number is then refused first.
        await(() -> "张三".equals(text(bind, R.id.textView74)));
        click(bind, R.id.button22);
        assertEquals("请填写银行卡号", toast());
        type(bind, R.id.editText2, "6222020000005678");
        // The bank lookup runs when the card field loses focus, so each try moves focus onto
        // editText2 and away to editText4 until the bank name shows.
        await(() -> {
            bind.findViewById(R.id.editText2).requestFocus();
            bind.findViewById(R.id.editText4).requestFocus();
            return "工商银行".equals(text(bind, R.id.tv_fkh));
        });
        return bind;
    }

    @Test
    public void walletMenuCallAndVersion() {
        IndexActivity home = homeLoggedIn();
        // A plan totalling 100.80 is added first, so the balance becomes 4899.20, that is 5000.00
        // less 100.80, and textView29 shows 100.8 with the trailing zero dropped.
        api("orderFacade/addRepayPlan", "_token", Constants.USER_TOKEN, "payCode", PASSWORD, "bankCardId", "1001",
                "repayDay", "9", "totalAmount", "100.80", "huanKuanList", "20,100.80,2030-01-09");
        mine(home, "4899.20");
        assertEquals(CERTIFIED + " 100.8", text(home, R.id.textView25) + " " + text(home, R.id.textView29));
        int[] rows = {R.id.imageView20, R.id.imageView26, R.id.imageView66, R.id.imageView67, R.id.ll_notice,
                R.id.ll_userNeeds, R.id.ll_baseInfo};
        Class<?>[] screens = {certifyPhoneSuccessActivity.class, AddSavingCardActivity.class, AcctRechargeActivity.class,
                CashApplyActivity.class, GonggaoTongzhiActivity.class, UserXuzhiActivity.class, WoBaseInfoActivity.class};
        // Rows and screens are paired by index, so the two arrays must keep the same length and
        // order; each row must start its paired activity.
        for (int i = 0; i < rows.length; i++) {
            click(home, rows[i]);
            assertEquals(screens[i].getName(), nextIntent(home).getComponent().getClassName());
        }
        click(home, R.id.banbenxinxi);
        assertEquals("当前版本V4.0", toast());

        click(home, R.id.textView45); // no permission yet: asked for; granting it places the call
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextIntent(home).getAction());
        // The recorded request is answered by calling onRequestPermissionsResult by hand with its
        // request code, after granting CALL_PHONE, so the activity places the call.
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, ask.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = nextIntent(home);
        assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void walletFailureIsToldAndBindsNothing() throws Exception {
        IndexActivity home = homeLoggedIn();
        // With the connection cut the wallet answer fails, so the screen has no bound card to
        // report and must not show the already-bound toast.
        offline();
        click(home, R.id.wode);
        awaitToast("获取钱包信息失败，稍后重试！");
        click(home, R.id.imageView26); // not known to be bound
        assertFalse(ShadowToast.showedToast("已经绑定结算卡! "));
        online();
    }

    @Test
    public void logoutDropsTheSessionThenExits() {
        IndexActivity home = mine(homeLoggedIn(), "5000.00");
        click(home, R.id.textView46);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确认退出？", shadowOf(confirm).getMessage().toString());
        // exit[0] starts at -1, so only an exit with status 0 ends the wait below.
        int[] exit = {-1};
        SecurityManager old = System.getSecurityManager();
        // The security manager records the status passed to System.exit and throws, so the test
        // JVM keeps running; checkPermission is left empty so installing and restoring managers is
        // not itself refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await(() -> exit[0] == 0);
        } finally {
            // The previous manager is restored in finally, so later tests run without the exit
            // guard even when the wait fails.
            System.setSecurityManager(old);
        }
        assertTrue(ShadowToast.showedToast("退出成功!"));
        assertFalse(CacheUtils.getBoolean(home, "isLogin"));
        // After logout the old token no longer works: the wallet call with it answers errCode 2.
        assertEquals("2", api("mobileUserFacade/getMobileUserWallet", "_token", Constants.USER_TOKEN).get("errCode").getAsString());
    }

    @Test
    public void personalDataLoadsAndUpdates() {
        IndexActivity home = mine(homeLoggedIn(), "5000.00");
        click(home, R.id.ll_baseInfo);
        WoBaseInfoActivity info = next(home);
        await(() -> "张三".equals(text(info, R.id.et_realName)));
        assertEquals("110101199001011234 13800000001 小张",
                text(info, R.id.et_idcard) + " " + text(info, R.id.et_mobile) + " " + text(info, R.id.et_nick));
        // The form checks the email before the name, so an empty email is reported first even
        // though the name is filled; clearing the name then brings up the name prompt.
        click(info, R.id.btn_updateInfo);
        assertEquals("请填写绑定账单的邮箱！", toast());
        type(info, R.id.et_realName, "");
        click(info, R.id.btn_updateInfo);
        assertEquals("请填写真实姓名！", toast());
        type(info, R.id.et_realName, "张三丰");
        type(info, R.id.et_nick, "老张");
        type(info, R.id.et_email, "zhang@example.com");
        click(info, R.id.btn_updateInfo);
        // A successful update finishes the screen, and reopening it loads the new name and nick.
        await(info::isFinishing);
        assertEquals("修改基本信息成功！", toast());

        click(home, R.id.ll_baseInfo);
        WoBaseInfoActivity again = next(home);
        await(() -> "张三丰 老张".equals(text(again, R.id.et_realName) + " " + text(again, R.id.et_nick)));
    }

    @Test
    public void bindSavingCardThenMineKnowsIt() {
        IndexActivity home = mine(homeLoggedIn(), "5000.00");
        Intent[] request = new Intent[1];
        AddSavingCardActivity bind = bindScreen(home, request);
        // a card whose first six digits the bank table lacks: the user picks its bank
        type(bind, R.id.editText2, "6214000000005678");
        ((Spinner) bind.findViewById(R.id.spin_bankList)).setSelection(3);
        click(bind, R.id.button22);
        // After a card number, the phone number is the next field required.
        assertEquals("请填写手机号", toast());
        type(bind, R.id.editText4, CERTIFIED);
        click(bind, R.id.button22);
        await(bind::isFinishing);
        assertEquals("绑定结算卡成功!", toast());
        assertEquals("建设银行", api("mobileUserFacade/getUserAcctBalance", "_token", Constants.USER_TOKEN)
                .getAsJsonObject("savingCard").get("issuingBank").getAsString());
        // Feeding the bind screen's result code back to home under the kept request lets Mine know
        // a card is bound; the row then only shows a toast and starts no activity.
        shadowOf(home).receiveResult(request[0], shadowOf(bind).getResultCode(), null);
        click(home, R.id.imageView26);
        assertEquals("已经绑定结算卡! ", toast());
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void bindSavingCardBySmsCode() throws Exception {
        IndexActivity home = mine(homeLoggedIn(), "5000.00");
        AddSavingCardActivity bind = bindScreen(home, new Intent[1]);
        String phone = "13900000001";
        type(bind, R.id.editText4, phone);
        // Before any submit there is no order id, so the screen refuses to send a code.
        click(bind, R.id.btn_getCode);
        assertEquals("绑定信用卡没有获得订单id，请重新添加信用卡", toast());
        // the submit's request is lost on the way: its order stays open for the SMS code
        offline();
        click(bind, R.id.button22);
        awaitToast("添加结算卡失败，稍后重试！");
        online();

        // The failed submit left its order open, so the code request now succeeds.
        click(bind, R.id.btn_getCode);
        awaitToast("发送验证码成功");
        click(bind, R.id.btn_next);
        assertEquals("请填写短信验证码", toast());
        String code = smsCode(phone);
        // The wrong code differs from the real one only in its first digit: a leading 0 becomes 1
        // and any other digit becomes 0, so 123456 is typed as 023456.
        type(bind, R.id.editText5, (code.startsWith("0") ? "1" : "0") + code.substring(1));
        click(bind, R.id.btn_next);
        awaitToast("验证码错误");
        // A wrong code leaves btn_next enabled so the user can try again.
        assertTrue(bind.findViewById(R.id.btn_next).isEnabled());
        type(bind, R.id.editText5, code);
        click(bind, R.id.btn_next);
        await(bind::isFinishing);
        assertEquals("绑定结算卡成功！", toast());
        // The finished bind screen hands result code 54 back to its caller.
        assertEquals(54, shadowOf(bind).getResultCode());
    }
}
