/*
 * Follows the home page's information screens through their links. page joins a link screen's
 * title with the URL its web view last loaded, which is what most checks compare. The tests open
 * the insurance policy and its two term pages, each bank page of the card-application screen, and
 * the "more" page with its in-page navigation and back key. They also run the loan form's checks
 * down to a submission that needs a login.
 */
package h9c.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;

import h9c.com.creditcard.BaoXianActivity;
import h9c.com.creditcard.IndexActivity;
import h9c.com.creditcard.LoanActivity;
import h9c.com.creditcard.MainXinYongKaSQActivity;
import h9c.com.creditcard.R;
import h9c.com.creditcard.WebViewActivity;

import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Insurance policy and its terms, credit-card application, link pages, loan application. */
public class InfoPagesTest extends HostTest {

    /** The link page's title and the URL its web view loaded. */
    private static String page(Activity page) {
        WebView web = page.findViewById(R.id.webView);
        return text(page, R.id.textView144) + " " + shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void insurancePolicyAndTerms() throws Exception {
        IndexActivity home = homeLoggedIn();
        // the insured user's entry opens the policy once the home page knows the state
        await(() -> {
            click(home, R.id.imageView12);
            return shadowOf(home).peekNextStartedActivity() != null;
        });
        BaoXianActivity policy = next(home);
        await(() -> "PA2025000001".equals(text(policy, R.id.tv_policyNumber)));
        // The policy fields are joined with single spaces so they can be compared in one
        // assertion.
        assertEquals("信用卡账户资金安全险 张三 2025-01-03 2027-01-02 50000.00 0.00", text(policy, R.id.tv_issureObj)
                + " " + text(policy, R.id.tv_assuredMan) + " " + text(policy, R.id.tv_startDate) + " "
                + text(policy, R.id.tv_endDate) + " " + text(policy, R.id.tv_guarantAmt) + " " + text(policy, R.id.tv_guarantFee));
        click(policy, R.id.tv_baoxiantiaokuan);
        String terms = "http://203.0.113.10:8099/cardSec/sky/baoxiantiaokuan.txt";
        assertTrue(page(next(policy)).endsWith("友情链接 " + terms));
        URLConnection text = new URL(terms).openConnection(); // through the proxy setting, as the web view goes
        // The terms are served as UTF-8 plain text, and the body is decoded with that charset.
        assertEquals("text/plain;charset=UTF-8", text.getContentType());
        assertTrue(new String(text.getInputStream().readAllBytes(), StandardCharsets.UTF_8).startsWith("信用卡账户资金安全险 保险条款"));
        click(policy, R.id.tv_toubaoxuzhi);
        assertTrue(page(next(policy)).contains("友情链接 https://www.zhongan.com/"));
    }

    @Test
    public void cardApplicationOpensBankPages() {
        IndexActivity home = homeLoggedIn();
        click(home, R.id.imageView13);
        MainXinYongKaSQActivity apply = next(home);
        int[] banks = {R.id.payh, R.id.ppyh, R.id.xyyh, R.id.zsyh, R.id.msyh};
        String[] pages = {"平安银行 https://c.pingan.com/", "浦发银行 https://ecentre.spdbccc.com.cn/",
                "兴业银行 https://ccshop.cib.com.cn:8010/", "招商银行 https://xyk.cmbchina.com/", "民生银行 https://creditcard.cmbc.com.cn/"};
        // Entries and expected pages pair by index; startsWith lets the URL carry more after the
        // given prefix, and the message shows what was actually seen.
        for (int i = 0; i < banks.length; i++) {
            click(apply, banks[i]);
            String shown = page(next(apply));
            assertTrue(shown, shown.startsWith(pages[i]));
        }
        click(apply, R.id.imageView43);
        // The back image finishes the application screen.
        assertTrue(apply.isFinishing());
    }

    @Test
    public void linkPageFollowsLinksAndGoesBack() {
        IndexActivity home = homeLoggedIn();
        click(home, R.id.gengduo);
        WebViewActivity more = next(home);
        assertEquals("更多 http://www.baidu.com", page(more));
        WebView web = more.findViewById(R.id.webView);
        ShadowWebView engine = shadowOf(web);
        engine.pushEntryToHistory("http://www.baidu.com"); // the page shown
        String link = "http://www.baidu.com/s?wd=card";
        // A true return means the client takes the link itself and loads it in the same web view,
        // as the next check shows.
        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(web, link)); // a link tapped stays inside
        assertEquals("更多 " + link, page(more));
        engine.pushEntryToHistory(link);
        // With two history entries the back key steps the web view back and is consumed, so the
        // screen stays open.
        assertTrue(more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("http://www.baidu.com", web.getUrl());
        assertFalse(more.isFinishing());
        click(more, R.id.imageView48);
        assertTrue(more.isFinishing());
    }

    @Test
    public void loanApplicationChecksAndSubmits() {
        LoanActivity loan = launch(LoanActivity.class);
        click(loan, R.id.btn_jinrongdaikuan);
        assertEquals("请选择征信选项!", toast());
        click(loan, R.id.rb_slightOverdue);
        click(loan, R.id.btn_jinrongdaikuan);
        assertEquals("请选择资产项!", toast());
        click(loan, R.id.ck_house);
        click(loan, R.id.ck_ip);
        // Each row holds the prompt expected while that field is empty, the field id as text, and
        // the value then typed; the loop presses submit, checks the prompt for the first empty
        // field and fills it.
        String[][] fields = {{"请填写姓名!", "" + R.id.et_name, "张三"}, {"请填写身份证号!", "" + R.id.et_idcard, "110101199001011234"},
                {"请填写联系方式!", "" + R.id.et_phone, CERTIFIED}, {"请填写申请区域!", "" + R.id.et_area, "北京"}};
        for (String[] f : fields) {
            click(loan, R.id.btn_jinrongdaikuan);
            assertEquals(f[0], toast());
            type(loan, Integer.parseInt(f[1]), f[2]);
        }
        click(loan, R.id.btn_jinrongdaikuan);
        // With every field filled, submission still needs a login.
        assertEquals("请先登录再申请贷款!", toast());

        // Logging in through another home screen sets the login state that the same loan screen
        // reads on its next submit.
        homeLoggedIn();
        click(loan, R.id.btn_jinrongdaikuan);
        await(loan::isFinishing);
        assertEquals("贷款申请已提交，我们会尽快与您联系", toast());
    }
}
