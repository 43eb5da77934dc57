/*
 * Lets the user change two separate secrets from one screen with two independent forms: the login
 * password and the pay password. Each submit button runs its own chain. It reads three fields,
 * checks that none is empty and that the confirmation matches the new value, then posts the old
 * and new values with the stored mobile name to its own endpoint. Both replies are parsed into the
 * same result shape: code "0" shows success and closes the screen, and code "1" shows the server's
 * message. The two forms share no state, so either can be submitted without touching the other.
 */
package h9c.com.creditcard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import h9c.com.json.ResultJson;
import h9c.com.util.Constants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XiuGaiMimaActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_rtn;
    private TextView tv_nick;
    private EditText et_oldPwd;
    private EditText et_newPwd;
    private EditText et_confirmPwd;
    private Button btn_submit;

    private EditText et_oldZhiFu;
    private EditText et_newZhiFu;
    private EditText et_confirmZhiFu;
    private Button btn_submit_zhifu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiu_gai_mima);
        // initView must come before initListener, since the listeners attach to the fields it
        // binds.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        iv_rtn.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_submit_zhifu.setOnClickListener(this);
    }

    private void initData() {
    }

    private void initView() {
        et_oldPwd = (EditText) findViewById(R.id.editText9);
        et_newPwd = (EditText) findViewById(R.id.editText10);
        et_confirmPwd = (EditText) findViewById(R.id.editText110);
        iv_rtn = (ImageView) findViewById(R.id.imageView38);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        et_oldZhiFu = (EditText) findViewById(R.id.editText29);
        et_newZhiFu = (EditText) findViewById(R.id.editText20);
        et_confirmZhiFu = (EditText) findViewById(R.id.editText220);
        btn_submit_zhifu = (Button) findViewById(R.id.btn_submit_zhifu);

    }

    @Override
    public void onClick(View v) {
        // Three ids are handled: the back icon closes the screen, and each submit button runs its
        // own form.
        switch (v.getId()) {
            case R.id.imageView38:
                this.finish();
                break;
            case R.id.btn_submit:
                doSubmit();
                break;
            case R.id.btn_submit_zhifu:
                doSubmitZhifu();
                break;
            default:
                break;
        }
    }

    private void doSubmitZhifu() {
        final String oldPayStr = et_oldZhiFu.getText().toString();
        String newPayStr = et_newZhiFu.getText().toString();
        String confirmPayStr = et_confirmZhiFu.getText().toString();

        // Empty checks run old, new, confirm in that order, and the first failure stops the chain.
        // The match test uses exact equals, and nothing checks that the new value differs from the
        // old one.
        if (TextUtils.isEmpty(oldPayStr)) {
            Toast.makeText(this, "旧支付密码不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(newPayStr)) {
            Toast.makeText(this, "新支付密码不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(confirmPayStr)) {
            Toast.makeText(this, "确认支付密码不能为空！", Toast.LENGTH_SHORT).show();
        } else if (!confirmPayStr.equals(newPayStr)) {
            Toast.makeText(this, "确认密码与新密码不同！", Toast.LENGTH_SHORT).show();
        } else {
            String url = "http://203.0.113.10:8099/cardSec/mobileUserFacade/updatePayPwd";
            RequestParams reqParam = new RequestParams(url);
            // Only the mobile name and the old and new values are sent; the confirmation is
            // checked locally and never sent.
            reqParam.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
            reqParam.addBodyParameter("oldPay", oldPayStr);
            reqParam.addBodyParameter("newPay", newPayStr);
            x.http().post(reqParam, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    processRtnInfo_ZhiFu(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A network failure keeps the screen open with the entered values.
                    Toast.makeText(XiuGaiMimaActivity.this, "更新支付密码失败，稍后再试！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    private void processRtnInfo_ZhiFu(String json) {
        Gson gson = new Gson();
        ResultJson resultJson = gson.fromJson(json, ResultJson.class);
        String errCode = resultJson.getErrCode();
        // Any code other than "0" or "1" gives no message and leaves the screen as it is.
        if (errCode.equals("0")) {
            Toast.makeText(XiuGaiMimaActivity.this, "更新支付密码成功！", Toast.LENGTH_SHORT).show();
            finish();
        } else if (errCode.equals("1")) {
            Toast.makeText(XiuGaiMimaActivity.this, resultJson.getErrMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void doSubmit() {
        // The account comes from the stored user info, not from a field on this screen.
        String mobileStr = Constants.UserInfo.getMobileName();
        final String oldPwdStr = et_oldPwd.getText().toString();
        String newPwdStr = et_newPwd.getText().toString();
        String confirmPwdStr = et_confirmPwd.getText().toString();

        if (TextUtils.isEmpty(oldPwdStr)) {
            Toast.makeText(this, "旧登录密码不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(newPwdStr)) {
            Toast.makeText(this, "新登录密码不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(confirmPwdStr)) {
            Toast.makeText(this, "确认登录密码不能为空！", Toast.LENGTH_SHORT).show();
        } else if (!confirmPwdStr.equals(newPwdStr)) {
            Toast.makeText(this, "确认密码与新密码不同！", Toast.LENGTH_SHORT).show();
        } else {
            String url = "http://203.0.113.10:8099/cardSec/mobileUserFacade/updatePwd";
            RequestParams reqParam = new RequestParams(url);
            reqParam.addBodyParameter("mobileName", mobileStr);
            reqParam.addBodyParameter("oldPwd", oldPwdStr);
            reqParam.addBodyParameter("newPwd", newPwdStr);
            // Same request shape as the pay-password form, but posted to the login-password
            // endpoint with its own field names.
            x.http().post(reqParam, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    processRtnInfo(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(XiuGaiMimaActivity.this, "更新密码失败，稍后再试！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }

    }

    private void processRtnInfo(String json) {
        Gson gson = new Gson();
        ResultJson resultJson = gson.fromJson(json, ResultJson.class);
        String errCode = resultJson.getErrCode();
        // Same code handling as processRtnInfo_ZhiFu: "0" closes, "1" shows the server text, and
        // other codes are silent.
        if (errCode.equals("0")) {
            Toast.makeText(XiuGaiMimaActivity.this, "更新密码成功！", Toast.LENGTH_SHORT).show();
            finish();
        } else if (errCode.equals("1")) {
            Toast.makeText(XiuGaiMimaActivity.this, resultJson.getErrMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
