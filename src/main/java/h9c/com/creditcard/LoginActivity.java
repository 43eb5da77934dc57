/*
 * Signs a user in with a phone number and password sent as query parameters of a GET request. It
 * then routes the user by the verification status the server returns. One click handler dispatches
 * the cancel, login, forgot-password and register taps by view id. On code "0" it records the
 * login in CacheUtils and in the shared Constants fields that other screens read. It then opens
 * photo capture, phone verification or the home page, or returns result 50 when started with a
 * loginFlag extra.
 */
package h9c.com.creditcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import h9c.com.domain.UserInfo;
import h9c.com.json.LoginJson;
import h9c.com.util.CacheUtils;
import h9c.com.util.Constants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登录页面
 *
 */

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = LoginActivity.class.getSimpleName();
    // 手机号
    private EditText et_mobileName;
    // 密码
    private EditText et_mobilePwd;
    // 注册
    private TextView tv_register;
    // 忘记密码
    private TextView tv_forgetPwd;
    // 登录按钮
    private Button btn_submit;
    // 进度条
    private ProgressDialog progDialog;
    // 取消
    private TextView cancel;
    // 登录标识
    private String loginFlag ;
    /**
     * loginFlag is read before the views are built. A non-empty value means another screen opened
     * this page and expects a result instead of a jump to the home page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "登录页初始化...");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginFlag = getIntent().getStringExtra("loginFlag");
        Log.e(TAG, "loginFlag=" + loginFlag);
        initView();
        initListener();
    }
    private void initListener(){
        // The activity is the single listener for all four views, and onClick tells them apart by
        // id.
        tv_register.setOnClickListener(this);
        tv_forgetPwd.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    private void initView(){
        et_mobileName = (EditText) findViewById(R.id.editText11);
        et_mobilePwd = (EditText) findViewById(R.id.editText12);
        tv_register = (TextView) findViewById(R.id.textView154);
        tv_forgetPwd = (TextView) findViewById(R.id.textView155);
        btn_submit = (Button) findViewById(R.id.button6);
        cancel = (TextView) findViewById(R.id.textView151);
    }

    @Override
    public void onClick(View view) {
        // The ids here must match the ones initView looks up.
        switch (view.getId()){
            // 取消逻辑 （关闭当前页面）
            case R.id.textView151:
                finish();
                break;
            // 登录逻辑
            case R.id.button6:
                processLogin();
                break;
            // 忘记密码逻辑 （跳转到 忘记密码 找回页面）
            case R.id.textView155:
                doPasswdForget();
                break;
            // 注册逻辑 （跳转到 注册页面）
            case R.id.textView154:
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void doPasswdForget(){
        Intent intent = new Intent(this, PasswdForgetActivity.class);
        startActivity(intent);
    }
    private void processLogin(){
        String loginName = et_mobileName.getText().toString();
        String loginPwd = et_mobilePwd.getText().toString();
        // Both fields must be non-empty; otherwise a toast is shown and no request is made.
        if(TextUtils.isEmpty(loginName) || TextUtils.isEmpty(loginPwd)){
            Toast.makeText(this, "输入的用户名或密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }else{
            showProgressDialog();
            String uri = "http://203.0.113.10:8099/cardSec/mobileUserFacade/login";
            RequestParams reqParams = new RequestParams(uri);
            // 查询参数由框架编码后拼接
            reqParams.addQueryStringParameter("mobileName", loginName);
            reqParams.addQueryStringParameter("mobilePwd", loginPwd);
            // 4 × 1000 = 4000 ms to connect; if that fails, onError shows a toast and dismisses
            // the dialog.
            reqParams.setConnectTimeout(4 * 1000);
            x.http().get(reqParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // A reply that arrives is not yet a successful login; processJsonData checks
                    // the code.
                    processJsonData(result);
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e(TAG, "登录接口调用失败" + ex.getMessage());
                    Toast.makeText(LoginActivity.this, "网络有问题，请稍后登录！", Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                }
                @Override
                public void onCancelled(CancelledException cex) { }
                @Override
                public void onFinished() { }
            });
        }
    }

    /**
     * 登录结果
     * 根据登录结果 状态
     *          0 ---> 登录成功，根据验证状态跳转
     *          其他 ---> toast 提示
     */
    private void processJsonData(String json){
        Gson gson = new Gson();
        // Only the error code, message, token and isValid of the reply are used.
        LoginJson loginJson  = gson.fromJson(json, LoginJson.class);
        String errCode = loginJson.getErrCode();
        if("0".equals(errCode)){
            // 存入缓存
            CacheUtils.putBoolean(getApplicationContext(), "isLogin", true);
            String token = loginJson.getToken();
            UserInfo userInfo = new UserInfo();
            // The name and password are read again from the input fields when the reply is
            // handled.
            userInfo.setMobileName(et_mobileName.getText().toString());
            userInfo.setMobilePwd(et_mobilePwd.getText().toString());
            userInfo.setToken(token);
            userInfo.setIsValid(loginJson.getIsValid());
            CacheUtils.putString(getApplicationContext(), "mobileName", et_mobileName.getText().toString());
            // The cache keeps an empty password; only the in-memory UserInfo holds the typed one.
            CacheUtils.putString(getApplicationContext(), "mobilePwd", ""); // 密码不存入缓存
            CacheUtils.putString(getApplicationContext(), "token", token);
            CacheUtils.putString(getApplicationContext(), "isCertified", loginJson.getIsValid());

            // Other screens read these static fields, e.g. LoanActivity takes mobileName from
            // Constants.UserInfo.
            Constants.USER_TOKEN = token;
            Constants.UserInfo  = userInfo;
            // 根据用户登录后验证信息返回的 isValid 状态
            String isValid = loginJson.getIsValid();
            // isValid "0" or "3" opens photo capture and "1" opens phone verification. Any other
            // value, e.g. "2", counts as fully signed in.
            if(isValid.equals("0")||isValid.equals("3")){ // 身份未验证 跳转到拍照页面
                Intent intent = new Intent(this, PhotoActivity.class);
                startActivity(intent);
            }else if(isValid.equals("1")){ //  已验证身份 手机未验证 跳转到手机验证页面
                Intent intent = new Intent(this, certifyPhoneSuccessActivity.class);
                startActivity(intent);
            }else{// 登录成功 跳转到首页
                if(loginFlag !=null && !TextUtils.isEmpty(loginFlag)){
                    // 由其他页面发起登录，返回结果并关闭当前页面
                    setResult(50);
                    finish();
                }else{
                    Intent intent = new Intent(this, IndexActivity.class);
                    startActivity(intent);
                }
            }
        }else{
            String errMsg = loginJson.getErrMessage();
            // The server's own message is shown; the input stays so the user can retry.
            Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
        }
        // Runs for both outcomes, after any new screen has been started.
        dismissProgressDialog();
    }

    private void showProgressDialog() {
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage("正在处理 ... ");
        progDialog.show();
    }

    /**
     * 隐藏进度条
     */
    private void dismissProgressDialog() {
        if (progDialog != null)
            progDialog.dismiss();
    }
}
