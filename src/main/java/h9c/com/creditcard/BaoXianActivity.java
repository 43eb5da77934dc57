/*
 * Shows the current user's insurance policy details. onCreate looks up the views and then posts
 * the token and mobile name to the insured-data endpoint. A successful reply is parsed into
 * BaoXianJson, and for errCode "0" its data fields are copied into seven text views; errCode "1"
 * shows the server's message instead. Two text links open WebViewActivity with a "from" extra
 * naming the document to show, and the return icon closes the screen.
 */
package h9c.com.creditcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import h9c.com.json.BaoXianJson;
import h9c.com.util.Constants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BaoXianActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_return;
    private TextView tv_toubao;
    private TextView tv_baoxiantiaokuan;
    private TextView tv_issureObj;
    private TextView tv_policyNumber;
    private TextView tv_assuredMan;
    private TextView tv_startDate;
    private TextView tv_endDate;
    private TextView tv_guarantAmt;
    private TextView tv_guarantFee;
    private static final String TAG = BaoXianActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_xian);

        // Must run before initData, because the response callback writes into the view fields that
        // initView assigns.
        initView();

        initData();

    }


    /**
     * 调用接口，显示信息
     */
    private void initData() {
        String uri = "http://203.0.113.1:8099/cardSec/mobileUserFacade/getInsuredData";
        RequestParams reqParam = new RequestParams(uri);
        // The connection timeout is 4 * 1000 = 4000 ms. On a timeout or any other network error,
        // onError prints the stack trace and shows a toast, and the policy fields keep their
        // layout text.
        reqParam.setConnectTimeout(4 * 1000);
        reqParam.addBodyParameter("_token", Constants.USER_TOKEN);
        reqParam.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());

        x.http().post(reqParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callbackItf(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(BaoXianActivity.this, "获得用户参保数据时网络有问题，稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void callbackItf(String json) {
        Gson gson = new Gson();
        BaoXianJson bxJson = gson.fromJson(json, BaoXianJson.class);

        String errCode = bxJson.getErrCode();
        // Codes other than "0" and "1" are ignored without any message.
        if (errCode.equals("0")) {
            BaoXianJson.DataBean baoxianData = bxJson.getData();
            Log.e(TAG, "baoxianData=" + baoxianData);
            setupDisplay(baoxianData);
        } else if (errCode.equals("1")) {
            String errMsg = bxJson.getErrMessage();
            Toast.makeText(BaoXianActivity.this, errMsg, Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Each getter's value goes straight into its view with no formatting, so dates and amounts
     * appear exactly as the server sent them.
     */
    private void setupDisplay(BaoXianJson.DataBean baoxianData) {
        tv_issureObj.setText(baoxianData.getIssureObj());
        tv_policyNumber.setText(baoxianData.getPolicyNumber());
        tv_assuredMan.setText(baoxianData.getAssuredMan());
        tv_startDate.setText(baoxianData.getStartDate());
        tv_endDate.setText(baoxianData.getEndDate());
        tv_guarantAmt.setText(baoxianData.getGuarantAmt());
        tv_guarantFee.setText(baoxianData.getGuarantFee());
    }

    private void initView() {
        iv_return = (ImageView) findViewById(R.id.iv_return);
        tv_toubao = (TextView) findViewById(R.id.tv_toubaoxuzhi);
        tv_baoxiantiaokuan = (TextView) findViewById(R.id.tv_baoxiantiaokuan);

        tv_issureObj = (TextView) findViewById(R.id.tv_issureObj);
        tv_policyNumber = (TextView) findViewById(R.id.tv_policyNumber);
        tv_assuredMan = (TextView) findViewById(R.id.tv_assuredMan);
        tv_startDate = (TextView) findViewById(R.id.tv_startDate);
        tv_endDate = (TextView) findViewById(R.id.tv_endDate);
        tv_guarantAmt = (TextView) findViewById(R.id.tv_guarantAmt);
        tv_guarantFee = (TextView) findViewById(R.id.tv_guarantFee);

        iv_return.setOnClickListener(this);
        tv_toubao.setOnClickListener(this);
        tv_baoxiantiaokuan.setOnClickListener(this);
    }

    /**
     * Routes the three views registered in initView. Any other id falls through to default and
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_toubaoxuzhi:
                // 投保须知
                doJumtp2TouBaoXuZhi();
                break;
            case R.id.tv_baoxiantiaokuan:
                // 保险条款
                doJumtp2BaoXianTiaoKuan();
                break;

            default:
                break;
        }
    }

    /**
     * The two jump methods differ only in the "from" value. WebViewActivity receives that value in
     * the extras bundle and uses it to tell which document was requested.
     */
    private void doJumtp2BaoXianTiaoKuan() {
        Intent intent = new Intent(this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from","baoxiantiaokuan");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void doJumtp2TouBaoXuZhi() {
        Intent intent = new Intent(this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from","toubaoxuzhi");
        intent.putExtras(bundle);
        startActivity(intent);
    }


}
