/*
 * Changes a password for the logged-in user in one of two modes, chosen by the Intent extra
 * "type": "zhifu" or "denglu". The mode picks the layout, whether the dlmm field is bound and
 * checked, and which endpoint doSubmit posts to. sendVerifyCode generates a code on the device,
 * stores it in data_yzm, texts it to the mobile number held in Constants.UserInfo and starts a
 * 60-second MyCountTimer. doSubmit continues only when the typed code matches. Replies are parsed
 * into ResultJson: errCode "0" closes the screen and "1" shows the server message.
 */
package h9c.com.creditcard;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import h9c.com.json.ResultJson;
import h9c.com.util.Constants;
import h9c.com.util.WsUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 更新密码
 */
public class PasswdUpdateActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = PasswdUpdateActivity.class.getSimpleName();
    private TextView tv_rtn;
    private Button btn_submit;
    private EditText et_dlmm;
    private EditText et_xmm;
    private EditText et_yzm;
    private TextView btn_sendVerifyCode;
    /**
     * Null until a code is sent, so a submit before that fails the code match in doSubmit.
     */
    private String data_yzm;
    /**
     * Read once in onCreate; every later branch compares it again with "zhifu" or "denglu".
     */
    private String type;
    private MyCountTimer mCountDownTimerUtils; // 验证码倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must pass "zhifu" or "denglu". With any other value, or no extra at all, no
        // layout is set, the view lookups find nothing and initListener cannot attach its
        // listeners.
        type = getIntent().getStringExtra("type");
        Log.e(TAG, "type=" + type);

        if ("zhifu".equals(type)) {
            setContentView(R.layout.activity_pwd_zfmm);
        }

        if ("denglu".equals(type)) {
            setContentView(R.layout.activity_pwd_dlmm);
        }

        initView();
        initData();
        initListener();
    }

    private void initListener() {
        tv_rtn.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_sendVerifyCode.setOnClickListener(this);
    }

    private void initData() {

    }

    /**
     * Both layouts must define textView145, submit, xmm, yzm and fsyzm. dlmm is looked up only in
     * zhifu mode, so et_dlmm stays null in denglu mode and is read only on zhifu paths.
     */
    private void initView() {
        tv_rtn = (TextView) findViewById(R.id.textView145);
        btn_submit = (Button) findViewById(R.id.submit);
        et_xmm = (EditText) findViewById(R.id.xmm);
        et_yzm = (EditText) findViewById(R.id.yzm);
        btn_sendVerifyCode = (TextView) findViewById(R.id.fsyzm);

        if ("zhifu".equals(type)) {
            et_dlmm = (EditText) findViewById(R.id.dlmm);
        }
    }

    @Override
    public void onClick(View v) {
        // The return text and the send-code control are routed here together with submit.
        switch (v.getId()) {
            case R.id.submit:// 提交
                doSubmit();
                break;
            case R.id.textView145:
                this.finish();
                break;
            case R.id.fsyzm:
                sendVerifyCode();
                break;
        }
    }

    /**
     * Check order: code present, code equal to data_yzm, new password present, then in zhifu mode
     * the dlmm field present. Any failure shows a toast and returns before btn_submit is disabled.
     */
    private void doSubmit() {
        String inputVerifyCode = et_yzm.getText().toString();
        if (TextUtils.isEmpty(inputVerifyCode)) {
            Toast.makeText(this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!inputVerifyCode.equals(data_yzm)) {
            Toast.makeText(this, "输入的手机验证码无效", Toast.LENGTH_SHORT).show();
            return;
        }

        String xmmStr = et_xmm.getText().toString();
        if (TextUtils.isEmpty(xmmStr)) {
            Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if ("zhifu".equals(type)) {// 支付密码
            if (TextUtils.isEmpty(et_dlmm.getText().toString())) {
                Toast.makeText(this, "登录密码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Disabled once for both modes; each mode's callbacks decide when to enable it again.
        btn_submit.setEnabled(false);
        if ("zhifu".equals(type)) {
            submitUpdateForZhifu();
        }

        if ("denglu".equals(type)) {// 登录
            submitUpdateForDenglu();
        }
    }

    /**************
     * 登录密码更新，验证码
     ***************************/
    private void submitUpdateForDenglu() {
        // The phone number comes from Constants.UserInfo, not from a field on this screen. Unlike
        // the SMS request, no connect timeout is set here, so the library default applies.
        String mobileStr = Constants.UserInfo.getMobileName();
        String xmmStr = et_xmm.getText().toString();
        String url = "http://203.0.113.10:8099/cardSec/mobileUserFacade/updatePwd";
        RequestParams reqParam = new RequestParams(url);
        reqParam.addBodyParameter("mobileName", mobileStr);
        reqParam.addBodyParameter("newPwd", xmmStr);
        x.http().post(reqParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                processRtnInfo(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(PasswdUpdateActivity.this, "更新密码失败，稍后再试！", Toast.LENGTH_SHORT).show();
                btn_submit.setEnabled(true);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**************
     * 处理登录密码更新的返回数据
     *
     * @param json
     ***************************/
    private void processRtnInfo(String json) {
        Gson gson = new Gson();
        ResultJson resultJson = gson.fromJson(json, ResultJson.class);

        String errCode = resultJson.getErrCode();
        // Enabled again before the branch, so every parsed reply makes submit usable again.
        btn_submit.setEnabled(true);
        // Any errCode other than "0" or "1" leaves the screen open with no message.
        if (errCode.equals("0")) {
            Toast.makeText(this, "更新密码成功！", Toast.LENGTH_SHORT).show();
            this.finish();
        } else if (errCode.equals("1")) {
            Toast.makeText(this, resultJson.getErrMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**************
     * 支付密码更新
     ***************************/
    private void submitUpdateForZhifu() {
        String newPayStr = et_xmm.getText().toString();
        String dlmmStr = et_dlmm.getText().toString();
        String url = "http://203.0.113.10:8099/cardSec/mobileUserFacade/updatePayPwd";
        RequestParams reqParam = new RequestParams(url);
        reqParam.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
        reqParam.addBodyParameter("newPay", newPayStr);
        // Sends the new value as newPay and the dlmm text under loinPwd, together with the stored
        // mobile name.
        reqParam.addBodyParameter("loinPwd", dlmmStr);
        x.http().post(reqParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                processRtnInfo_ZhiFu(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(PasswdUpdateActivity.this, "更新支付密码失败，稍后再试！", Toast.LENGTH_SHORT).show();
                btn_submit.setEnabled(true);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**************
     * 处理支付密码更新的返回数据
     *
     * @param json
     ***************************/
    private void processRtnInfo_ZhiFu(String json) {
        Gson gson = new Gson();
        ResultJson resultJson = gson.fromJson(json, ResultJson.class);

        String errCode = resultJson.getErrCode();
        // Unlike processRtnInfo, the button is enabled again only inside the "0" and "1" branches,
        // so any other errCode leaves submit disabled.
        if (errCode.equals("0")) {
            Toast.makeText(this, "更新支付密码成功！", Toast.LENGTH_SHORT).show();
            btn_submit.setEnabled(true);
            this.finish();
        } else if (errCode.equals("1")) {
            Toast.makeText(this, resultJson.getErrMessage(), Toast.LENGTH_SHORT).show();
            btn_submit.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if no code was ever requested. Cancelling stops ticks from updating the send
        // control after the screen is gone.
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
        }
    }

    private void sendVerifyCode() {
        // Unlike PasswdForgetActivity, the target phone comes from Constants.UserInfo. The only
        // check is that it is not empty.
        String mobileName = Constants.UserInfo.getMobileName();
        if (TextUtils.isEmpty(mobileName)) {
            Toast.makeText(this, "用户的手机号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        //执行验证码倒计时
        mCountDownTimerUtils = new MyCountTimer(60000, 1000);
        mCountDownTimerUtils.start();

        //拼接短信内容，并发送短信，指定手机
        data_yzm = WsUtils.genYzm();
        String yzm = "您好，您的验证码是" + data_yzm;
        String str_url = "http://sms.example/sms/utf8/send";
        RequestParams reqParams = new RequestParams(str_url);
        reqParams.setConnectTimeout(4000);
        reqParams.addBodyParameter("key", "YOUR_SMS_KEY");
        reqParams.addBodyParameter("userid", "YOUR_SMS_USERID");
        reqParams.addBodyParameter("phone", mobileName);
        reqParams.addBodyParameter("text", yzm);
        x.http().post(reqParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Success only logs the reply; no toast is shown here, unlike onError.
                Log.e(TAG, "发送验证码成功：" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "发送验证码失败!!!" + ex.getMessage());
                Toast.makeText(PasswdUpdateActivity.this, "网络有问题，请稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 计时器
    class MyCountTimer extends CountDownTimer {

        public MyCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onTick(long millisUntilFinished) {
            btn_sendVerifyCode.setClickable(false);
            // Example: with 5400 ms left, 5400 / 1000 = 5 shows "5s", and the span over characters
            // 0 and 1 then turns both "5" and "s" red.
            btn_sendVerifyCode.setText(millisUntilFinished / 1000 + "s");
            btn_sendVerifyCode.setBackgroundColor(Color.parseColor("#f19148"));
            btn_sendVerifyCode.setTextColor(Color.WHITE);
            SpannableString spannableString = new SpannableString(btn_sendVerifyCode.getText().toString());
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            btn_sendVerifyCode.setText(spannableString);
        }

        public void onFinish() {
            Log.e(TAG, "MyCountTimer : onFinish()");
            btn_sendVerifyCode.setText("验证码");
            btn_sendVerifyCode.setClickable(true);
            // Keeps the same background the ticks used. The white text colour set in onTick is not
            // reset, so it stays after the countdown ends.
            btn_sendVerifyCode.setBackgroundColor(Color.parseColor("#f19148"));
        }
    }
}
