/*
 * Runs the sign-up screen, where a user registers with a phone number, an SMS code, a password, an
 * activation code and a payment password. Tapping the code button calls sendVerifyCode. It makes a
 * code with WsUtils.genYzm, keeps it in data_yzm, starts a 60-second countdown that locks the
 * button, and posts the code text to an SMS gateway. When that post succeeds, the code is also
 * recorded in phoneMap under the phone number. doRegister accepts the form only when the typed
 * code matches data_yzm and phoneMap holds that same code for the typed number. It then posts the
 * fields to the registration endpoint, and processJsonData closes the screen when errCode is "0".
 */
package h9c.com.creditcard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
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

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private EditText et_mobileName;
    private EditText et_verfiyCode;
    private EditText et_mobilePwd;
    private EditText et_activCode;
    private TextView tv_cancel;
    private Button btn_register;
    private ImageView fanhui;
    private EditText et_payCode;
    private TextView btn_sendVerifyCode;
    /**
     * Latest generated SMS code, replaced on every send. It is null until the first send, so
     * doRegister rejects any typed code before then, because equals(null) is false.
     */
    private String data_yzm;
    /**
     * Replaced by a new timer on every send, so onDestroy cancels only the most recent one.
     */
    private MyCountTimer mCountDownTimerUtils; // 验证码倒计时

    // 保存短信验证码
    private Map<String, String> phoneMap = new HashMap<String, String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        String result = null;
        // Any exception here, for example when no extras bundle was passed, is swallowed. result
        // then stays null and the activation field stays editable.
        try {
            Intent intent = this.getIntent();
            result = intent.getExtras().getString("result");
            Log.e("Tag=",result);
        } catch (Exception e) {
        }
        // Views must be looked up before listeners are attached and before the activation field is
        // prefilled below.
        initView();
        initListener();
        // A passed-in activation code is written into the field and locked, so the user cannot
        // change it.
        if (result != null && !"".equals(result)) {
            et_activCode.setText(result);
            et_activCode.setEnabled(false);
        }
    }

    private void initListener() {
        btn_sendVerifyCode.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        fanhui.setOnClickListener(this);
    }

    private void initView() {
        et_mobileName = (EditText) findViewById(R.id.editText13);
        et_verfiyCode = (EditText) findViewById(R.id.editText14);
        et_mobilePwd = (EditText) findViewById(R.id.editText15);
        et_activCode = (EditText) findViewById(R.id.editText16);
        fanhui = (ImageView) findViewById(R.id.imageView42);
        et_payCode = (EditText) findViewById(R.id.editText155);
        btn_sendVerifyCode = (TextView) findViewById(R.id.button8);
        btn_register = (Button) findViewById(R.id.button7);
        tv_cancel = (TextView) findViewById(R.id.textView156);
    }

    @Override
    public void onClick(View view) {
        // The cancel text and the back image both just close the screen, without checks or cleanup
        // beyond onDestroy.
        switch (view.getId()) {
            case R.id.button7:
                doRegister();
                break;
            case R.id.textView156:
                finish();
                break;
            case R.id.button8:  // 获取手机验证码
                sendVerifyCode();
                break;
            case R.id.imageView42:
                finish();
                break;
        }
    }

    //注册，获取数据，提交到服务器验证
    private void doRegister() {
        // Checks run in a fixed order: empty code, code different from the last generated one, any
        // empty field, then the per-phone check against phoneMap. Only the first failure is
        // reported.
        String inputVerifyCode = et_verfiyCode.getText().toString();
        // 首先校验验证码
        if (TextUtils.isEmpty(inputVerifyCode)) {
            Toast.makeText(this, "请输入手机验证码",
                    Toast.LENGTH_SHORT).show();
        } else if (!inputVerifyCode.equals(data_yzm)) {
            Toast.makeText(this, "输入的手机验证码无效",
                    Toast.LENGTH_SHORT).show();
        } else {
            String mobileName = et_mobileName.getText().toString();
            String mobilePwd = et_mobilePwd.getText().toString();
            String activCode = et_activCode.getText().toString();
            // Only the payment password is trimmed; the phone number, password and activation code
            // are sent exactly as typed.
            String payCodeStr = et_payCode.getText().toString().trim();
            if (TextUtils.isEmpty(mobileName)
                    || TextUtils.isEmpty(mobilePwd)
                    || TextUtils.isEmpty(activCode)
                    || TextUtils.isEmpty(payCodeStr)) {
                Toast.makeText(this, "手机号码或密码、激活码、支付密码不能为空",
                        Toast.LENGTH_SHORT).show();
            } else {

                String memoryYZM = phoneMap.get(mobileName);
                // An entry exists only after the SMS post for that number succeeded. Example: a
                // code is sent to number A, then the user types number B. phoneMap has no entry
                // for B, so memoryYZM is null and registration is refused even though the typed
                // code equals data_yzm.
                if (memoryYZM != null
                    && !TextUtils.isEmpty(memoryYZM)
                    && memoryYZM.equals(data_yzm)) {
                    // Disabled to block a second submit while the request is in flight. It is
                    // re-enabled by onError or by processJsonData.
                    btn_register.setEnabled(false);
                    processRegisterInf(mobileName, mobilePwd, activCode, payCodeStr);
                } else {
                    Toast.makeText(this, "手机号码与验证码不匹配! ",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void processRegisterInf(String mobileName,
                                    String mobilePwd,
                                    String activCode,
                                    String payCode) {
        String uri = "http://203.0.113.10:8099/cardSec/mobileUserFacade/registerSimple";
        RequestParams reqParams = new RequestParams(uri);
        // The connect timeout is 4000 ms; a timeout is reported through onError.
        reqParams.setConnectTimeout(4000);

        reqParams.addBodyParameter("mobileName", mobileName);
        reqParams.addBodyParameter("mobilePwd", mobilePwd);
        reqParams.addBodyParameter("activCode", activCode);
        reqParams.addBodyParameter("payCode", payCode);

        x.http().post(reqParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                processJsonData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On network failure the user is told to retry, and the register button becomes
                // usable again.
                Log.e(TAG,"注册接口调用失败" + ex.getMessage());
                Toast.makeText(RegisterActivity.this, "网络有问题，请稍后登录！",
                        Toast.LENGTH_SHORT).show();
                btn_register.setEnabled(true);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    /**
     * Parses the reply as LoginJson and re-enables the button before branching. Only errCode "0"
     * closes the screen; any other code shows the server message and keeps the form open for a
     * retry. Comparing as "0".equals(errCode) also treats a null code as a failure.
     */
    private void processJsonData(String json) {
        Gson gson = new Gson();
        LoginJson loginJson = gson.fromJson(json, LoginJson.class);
        String errCode = loginJson.getErrCode();
        btn_register.setEnabled(true);
        if("0".equals(errCode)) {
            String errMsg = loginJson.getErrMessage();
            Toast.makeText(RegisterActivity.this, errMsg,
                    Toast.LENGTH_SHORT).show();
            finish(); // 注册成功后关闭当前注册页面
        } else {
            String errMsg = loginJson.getErrMessage();
            Toast.makeText(RegisterActivity.this, errMsg,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null if no code was ever requested.
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // The countdown starts and the code is stored in data_yzm before the gateway replies. The
        // button is therefore locked for 60 s even if sending fails, and only the phoneMap entry
        // depends on success.
        String mobileName = et_mobileName.getText().toString();
        if (TextUtils.isEmpty(mobileName)) {
            Toast.makeText(this, "输入的手机号码不能为空", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // 开始计时
            mCountDownTimerUtils =
                    new MyCountTimer(60000, 1000);
            mCountDownTimerUtils.start();
            data_yzm = WsUtils.genYzm();
            String yzm = "您好，您的验证码是" + data_yzm;
            String str_url = "http://sms-gateway.example/h9c/sms/utf8/send";
            RequestParams reqParams = new RequestParams(str_url);
            reqParams.setConnectTimeout(4000);

            reqParams.addBodyParameter("key", "YOUR_SMS_KEY");
            reqParams.addBodyParameter("userid", "YOUR_SMS_USER_ID");
            reqParams.addBodyParameter("phone", mobileName);
            reqParams.addBodyParameter("text", yzm);

            // A final copy of the number, captured by the callback, so the entry is filed under
            // the number the code was sent to even if the field is edited later.
            final String phoneNumber = mobileName;

            x.http().post(reqParams, new Callback.CommonCallback<String>() {

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e(TAG,"发送验证码失败!!!" + ex.getMessage());
                    Toast.makeText(RegisterActivity.this, "网络有问题，请稍后重试！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String result) {
                    // data_yzm is read when the response arrives, not when the request was made.
                    // The stored value is whatever code is current at that moment.
                    phoneMap.put(phoneNumber, data_yzm);
                    Log.e(TAG, "发送验证码成功：" + result);
                }
            });
        }
    }

    /**
     * Drives the label of the send-code button. Created with 60000 ms and a 1000 ms interval, it
     * calls onTick about once per second and onFinish when the time is up.
     */
    class MyCountTimer extends CountDownTimer {
        // 第一个参数是计时的时长，第二个参数代表系统间隔回调onTick()方法的时长，单位都是毫秒
        public MyCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        // 每次计时都会调用该方法，在这里更新控件的显示
        @Override
        public void onTick(long millisUntilFinished) {
            // Set again on every tick and undone only in onFinish, which keeps the user from
            // requesting another code mid-countdown.
            btn_sendVerifyCode.setClickable(false); // 防止重复点击
            // Integer division gives whole seconds; for example, 42500 ms remaining shows "42s".
            btn_sendVerifyCode.setText(millisUntilFinished / 1000 + "s");
            btn_sendVerifyCode.setBackgroundColor(Color
                    .parseColor("#f19148"));
            btn_sendVerifyCode.setTextColor(Color.WHITE);
            SpannableString spannableString = new SpannableString(
                    btn_sendVerifyCode.getText().toString());
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            // Colors characters 0 to 2 red, which are the digits for "42s" or the "9s" of a
            // one-digit label. Every label is at least two characters long, down to "0s", so the
            // end index is always in range.
            spannableString.setSpan(span, 0, 2,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            btn_sendVerifyCode.setText(spannableString);
        }

        // 计时完毕时触发
        @Override
        public void onFinish() {
            Log.e(TAG, "MyCountTimer : onFinish()");
            // Restores the label and clickability so a new code can be requested. The white text
            // color set during ticking is kept.
            btn_sendVerifyCode.setText("验证码");
            btn_sendVerifyCode.setClickable(true);
            btn_sendVerifyCode.setBackgroundColor(Color.parseColor("#f19148"));
        }
    }
}
