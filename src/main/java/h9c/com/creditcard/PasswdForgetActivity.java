/*
 * Lets a user reset a password by phone number. sendVerifyCode generates a code on the device with
 * WsUtils.genYzm, keeps it in data_yzm, sends it by SMS through an HTTP post, and starts a
 * 60-second MyCountTimer that locks the send control. On submit, doSubmit compares the typed code
 * with data_yzm and checks the phone and new-password fields, then processResetPwdInf posts them
 * to the resetPwd endpoint. processJsonData parses the reply into LoginJson; errCode "0" closes
 * the screen and any other value only shows the server message.
 */
package h9c.com.creditcard;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import h9c.com.json.LoginJson;
import h9c.com.util.WsUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 忘记密码
 */
public class PasswdForgetActivity extends Activity implements View.OnClickListener {

    private static final String TAG = PasswdForgetActivity.class.getSimpleName();

    private TextView tv_cancel;
    private Button btn_submit;
    private EditText et_mobileName;
    private EditText et_verfiyCode;
    private EditText et_idcard;
    private EditText et_resetPwd;
    private TextView btn_sendVerifyCode;
    private ImageView fanhui;
    /**
     * Null until sendVerifyCode runs, so a submit before any code request fails the equals check
     * in doSubmit. Each new request replaces the value, so only the latest code is accepted.
     */
    private String data_yzm;//短信验证码
    /**
     * Reassigned on each send. onDestroy cancels whichever instance it holds at that point, so
     * later ticks do not update the send control.
     */
    private MyCountTimer mCountDownTimerUtils; // 验证码倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passwd_forget);

        initView();
        initListener();
    }

    /**
     * Must run after initView because it dereferences the view fields. All four controls share
     * this activity as their listener, and onClick tells them apart by view id.
     */
    private void initListener() {
        btn_sendVerifyCode.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        fanhui.setOnClickListener(this);
    }

    private void initView() {
        et_mobileName = (EditText) findViewById(R.id.editText13);
        et_verfiyCode = (EditText) findViewById(R.id.editText14);
        et_idcard = (EditText) findViewById(R.id.editText15);
        et_resetPwd = (EditText) findViewById(R.id.editText155);
        fanhui=(ImageView)findViewById(R.id.imageView41);
        btn_sendVerifyCode = (TextView) findViewById(R.id.button8);
        btn_submit = (Button) findViewById(R.id.button7);
        tv_cancel = (TextView) findViewById(R.id.textView156);
    }

    @Override
    public void onClick(View view) {
        // A view id with no case here does nothing. Cancel and the back image both just finish the
        // activity.
        switch (view.getId()) {
            case R.id.button7:// 提交
                doSubmit();
                break;
            case R.id.textView156://取消
                this.finish();
                break;
            case R.id.imageView41:
                this.finish();
                break;
            case R.id.button8://获取验证码
                sendVerifyCode();
                break;
        }
    }

    /**
     * Checks run in a fixed order: code present, code equal to data_yzm, then phone and new
     * password present. The first failure shows a toast and returns before any request is made.
     * For example, if data_yzm is "5678" and the user types "1234", it stops at the second check.
     */
    private void doSubmit() {
        String inputVerifyCode=et_verfiyCode.getText().toString();
        if(TextUtils.isEmpty(inputVerifyCode)){
            Toast.makeText(this,"请输入手机验证码",Toast.LENGTH_SHORT).show();
            return;
        }

        if(!inputVerifyCode.equals(data_yzm)){
            Toast.makeText(this,"输入的手机验证码无效",Toast.LENGTH_SHORT).show();
            return;
        }

        String mobileNameStr=et_mobileName.getText().toString();
        String idcardStr=et_idcard.getText().toString();
        String resetPwdStr=et_resetPwd.getText().toString();
        // The id card field is not checked, so it may be empty.
        if(TextUtils.isEmpty(mobileNameStr) || TextUtils.isEmpty(resetPwdStr)){
            Toast.makeText(this,"手机号码、重置密码不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled before the post so the request cannot be sent twice; processJsonData and
        // onError enable it again.
        btn_submit.setEnabled(false);
        processResetPwdInf(mobileNameStr,idcardStr,resetPwdStr);
    }

    /*********************
     * 忘记密码
     *
     * @param mobileName
     * @param idcard
     * @param resetPwd
     ***********************/
    private void processResetPwdInf(String mobileName, String idcard, String resetPwd) {
        // Posts only mobileName and resetPwd as body parameters, with a 4000 ms connect timeout.
        // On success the raw body goes to processJsonData; on failure the error is logged, a toast
        // is shown and submit is enabled again.
        String uri = "http://203.0.113.10:8099/cardSec/mobileUserFacade/resetPwd";
        RequestParams reqParams = new RequestParams(uri);
        reqParams.setConnectTimeout(4000);
        reqParams.addBodyParameter("mobileName", mobileName);
        reqParams.addBodyParameter("resetPwd", resetPwd);
        x.http().post(reqParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                processJsonData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "忘记密码调用失败" + ex.getMessage());
                Toast.makeText(PasswdForgetActivity.this, "网络有问题，请稍后登录！", Toast.LENGTH_SHORT).show();
                btn_submit.setEnabled(true);
            }

            // A cancelled request leaves btn_submit disabled, because neither this callback nor
            // onFinished enables it again.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /*************
     * 处理返回的数据
     *
     * @param json
     ********************/
    private void processJsonData(String json) {
        // Gson maps the body onto LoginJson. Because the comparison is written as
        // "0".equals(errCode), a missing errCode counts as failure. Both branches show errMessage,
        // but only "0" also closes the screen.
        Gson gson = new Gson();
        LoginJson loginJson = gson.fromJson(json, LoginJson.class);

        String errCode = loginJson.getErrCode();
        // Enabled again before the branch, so the button works again whether or not the reset
        // succeeded.
        btn_submit.setEnabled(true);
        if ("0".equals(errCode)) {
            String errMsg = loginJson.getErrMessage();
            Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            // 重置密码成功，
            // 关闭当前页面，
            // 弹出提示
            this.finish();
        } else {
            String errMsg = loginJson.getErrMessage();
            Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no code was ever requested. Cancelling stops further onTick and onFinish calls
        // from touching btn_sendVerifyCode.
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
        }
    }

    private void sendVerifyCode() {
        String mobileName = et_mobileName.getText().toString();
        if (TextUtils.isEmpty(mobileName)) {
            Toast.makeText(this, "输入的手机号码不能为空", Toast.LENGTH_SHORT).show();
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
                // The reply body is only logged and never checked, so any successful HTTP response
                // is reported to the user as sent.
                Log.e(TAG, "发送验证码成功：" + result);
                Toast.makeText(PasswdForgetActivity.this, "发送验证码成功！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "发送验证码失败!!!" + ex.getMessage());
                Toast.makeText(PasswdForgetActivity.this, "网络有问题，请稍后重试！", Toast.LENGTH_SHORT).show();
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
            // Example: with millisUntilFinished 59999, integer division gives 59999 / 1000 = 59,
            // shown as "59s".
            btn_sendVerifyCode.setText(millisUntilFinished / 1000 + "s");
            btn_sendVerifyCode.setBackgroundResource(R.drawable.bg_identify_code_press);
            SpannableString spannableString = new SpannableString(btn_sendVerifyCode.getText().toString());
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            // Colours characters 0 and 1 red. For two-digit counts that is the number; from "9s"
            // downward it covers the digit and the "s". The end index 2 always fits, since the
            // text is at least two characters long.
            spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            btn_sendVerifyCode.setText(spannableString);
        }

        public void onFinish() {
            Log.e(TAG, "MyCountTimer : onFinish()");
            btn_sendVerifyCode.setText("验证码");
            btn_sendVerifyCode.setClickable(true);
            // Sets a solid colour, which replaces the pressed drawable that onTick applied.
            btn_sendVerifyCode.setBackgroundColor(Color.parseColor("#f19148"));
        }
    }
}
