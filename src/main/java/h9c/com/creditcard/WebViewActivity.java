/*
 * Shows one web page inside an in-app WebView, chosen by the string extra "from". onCreate fills a
 * key-to-URL table, looks the key up, binds the views, sets a header title matched to the same
 * key, and only then sets up and loads the WebView. The table, the resolved URL and the two bound
 * views are shared fields. So initLinkDatas must run before the lookup, and init must run before
 * anything touches title or webView. Link taps stay inside the WebView, and the back key walks its
 * history before falling back to the default behaviour that closes the activity.
 */
package h9c.com.creditcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends Activity {
    private WebView webView;
    private TextView title;
    /**
     * Set in onCreate and read by initWebView, so it must be resolved before initWebView runs.
     */
    private String loadUrl;
    /**
     * Key-to-URL table filled once by initLinkDatas.
     */
    private Map<String, String> links = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        initLinkDatas();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String from = bundle.getString("from");
        // A key that initLinkDatas did not register makes get return null, and that null is what
        // initWebView later loads.
        loadUrl = links.get(from);

        init();

        // Default title for any key without a branch below, which includes the first three keys
        // registered in initLinkDatas.
        String titleStr = "卡小秘友情链接";
        if (from.equals("xinyongkashenqing")) {
            titleStr = "信用卡申请";
        } else if (from.equals("baoxian")) {
            titleStr = "保险";
        } else if (from.equals("gengduo")) {
            titleStr = "更多";
        } else if (from.equals("xyk_payh")) {
            titleStr = "平安银行";
        } else if (from.equals("xyk_pfyh")) {
            titleStr = "浦发银行";
        } else if (from.equals("xyk_xyyh")) {
            titleStr = "兴业银行";
        } else if (from.equals("xyk_zsyh")) {
            titleStr = "招商银行";
        } else if (from.equals("xyk_msyh")) {
            titleStr = "民生银行";
        }

        // title is only non-null here because init ran above.
        title.setText(titleStr);
        // Runs last because it needs both webView from init and loadUrl from the lookup.
        initWebView();

    }

    private void initLinkDatas() {
        links.put("baoxiantiaokuan", "http://203.0.113.10:8099/cardSec/sky/baoxiantiaokuan.txt");
        links.put("toubaoxuzhi", "https://www.zhongan.com/dm/open/product/ProductNotice?goodsCode=85132614&campaignId=10002155203&packageDefId=51251909");
        links.put("jinrongdaikuan", "http://baidu.com");

        links.put("xinyongkashenqing", "http://www.boc.cn/bcservice/bc1/");
        links.put("baoxian", "http://u.pingan.com/upingan/insure/bdwx/bdwxAddlinks.html?area=c03-noncar&mediasource=C03-BDWAPPZ-001");
        links.put("gengduo", "http://www.baidu.com");

        links.put("xyk_payh", "https://c.pingan.com/apply/mobile/apply/index.html?scc=910000022&ccp=1a2a3a4a5a8a9a10a11a12a13&showt=0");
        links.put("xyk_pfyh", "https://ecentre.spdbccc.com.cn/creditcard/indexActivity.htm?data=P1165767&itemcode=2017011702");
        links.put("xyk_xyyh", "https://ccshop.cib.com.cn:8010/application/cardapp/cappl/ApplyCard/toSelectCard?id=653614f2d58d4516b6a3c9eb25b8c7de");
        links.put("xyk_zsyh", "https://xyk.cmbchina.com/Latte/card/cardList?WT.mc_id=N3700MMA061J336700JL");
        links.put("xyk_msyh", "https://creditcard.cmbc.com.cn/wsonline/index/index.jhtml?tradeFrom=YX-DGYD77&EnStr=BA7E7DDE3CA5AC7592C21DF9ABA1177A");
    }

    private void initWebView() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // LOAD_DEFAULT uses a cached copy while it is valid and the network otherwise.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {// 重写WebViewClient里的子方法，内部实现客户端WebView功能
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps every link in this
                // WebView, which builds the history that onKeyDown steps back through.
                view.loadUrl(url);// 强制所有的链接使用Webview打开，按Back按钮再返回上个Url，而不直接finish
                return true;
            }
        });
        webView.loadUrl(loadUrl);
    }

    private void init() {
        // The back icon and the header text both close the activity.
        ImageView iv_rtn = (ImageView) findViewById(R.id.imageView48);
        TextView tv_head = (TextView) findViewById(R.id.textView144);
        iv_rtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });
        tv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });


        webView = (WebView) findViewById(R.id.webView);
        // Same view id as tv_head, so the header that shows the title also closes the screen when
        // tapped.
        title = (TextView) findViewById(R.id.textView144);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 重写此方法，监听后退键
        // Only when the page has history is Back used for it; otherwise the default handling runs,
        // which finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {// 如果WebView可以返回上一页的话...
            webView.goBack();// 执行网页后退操作
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
