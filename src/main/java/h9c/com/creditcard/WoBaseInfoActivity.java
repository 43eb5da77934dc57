/*
 * Loads and edits the signed-in user's basic profile through two form posts, each sending the
 * stored user token and mobile name from Constants. On create the views are bound, click handling
 * is attached, and a fetch starts whose JSON reply fills the name, ID number, phone and nickname
 * fields. The update button checks the fields in a fixed order. If every required one is present,
 * it posts all fields with the gender turned into a code. The reply decides between closing the
 * screen, opening the login screen, or showing the server's message.
 */
package h9c.com.creditcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;

import h9c.com.json.MobileUserInfo;
import h9c.com.json.ResultJson;
import h9c.com.util.Constants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The activity is its own click listener, and onClick routes by view id.
 */
public class WoBaseInfoActivity extends Activity implements View.OnClickListener {

    private static final String TAG = WoBaseInfoActivity.class.getSimpleName();
    private ImageView iv_return;
    private EditText et_realName;
    private EditText et_idcard;
    private EditText et_mobile;
    private EditText et_nick;
    private EditText et_email;
    private Spinner spin_sexList;
    private Button btn_updateInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "我的基本资料页初始化了...");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wo_base_info);
        // Views are bound first because the listeners and the async reply in initData both write
        // to these fields.
        initView();
        initListener();
        initData();
    }

    private void initData() {
        final String uri = "http://203.0.113.10:8099/cardSec/mobileUserFacade/getUserInfoByMobileName";
        RequestParams reqParam = new RequestParams(uri);
        reqParam.addBodyParameter("_token", Constants.USER_TOKEN);
        reqParam.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
        x.http().post(reqParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                processGetUserRtn(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network failure the form stays empty and the screen stays open.
                Toast.makeText(WoBaseInfoActivity.this, "获取个人信息失败，稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void processGetUserRtn(String json) {
        Gson gson = new Gson();
        MobileUserInfo mobileUserInfo = gson.fromJson(json, MobileUserInfo.class);
        // The code is compared as a string, and any code other than "0" shows the same failure
        // toast as a network error.
        if (mobileUserInfo.getErrCode().equals("0")) {
            MobileUserInfo.UserBean userData = mobileUserInfo.getData();
            // A profile with no real name counts as not yet filled, so all four fields stay empty
            // even if the other values exist. Email and gender are never filled from the reply.
            if (userData.getRealName() != null && !TextUtils.isEmpty(userData.getRealName())) {
                et_realName.setText(userData.getRealName());
                et_idcard.setText(userData.getIdCard());
                et_mobile.setText(userData.getMobilePhone());
                et_nick.setText(userData.getNickName());
            }
        } else {
            Toast.makeText(WoBaseInfoActivity.this, "获取个人信息失败，稍后重试！", Toast.LENGTH_SHORT).show();
        }
    }

    private void initListener() {
        iv_return.setOnClickListener(this);
        btn_updateInfo.setOnClickListener(this);
    }

    private void initView() {
        iv_return = (ImageView) findViewById(R.id.iv_return);
        et_realName = (EditText) findViewById(R.id.et_realName);
        et_idcard = (EditText) findViewById(R.id.et_idcard);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_nick = (EditText) findViewById(R.id.et_nick);
        et_email = (EditText) findViewById(R.id.et_email);
        spin_sexList = (Spinner) findViewById(R.id.spin_sexList);

        // Index 0 is the male label and index 1 the female label. doSubmit maps by comparing
        // against the first label.
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"男", "女"});
        stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_sexList.setAdapter(stringArrayAdapter);

        btn_updateInfo = (Button) findViewById(R.id.btn_updateInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                this.finish();
                break;
            case R.id.btn_updateInfo:
                doSubmit();
                break;
            default:
                break;
        }
    }

    private void doSubmit() {
        String realNameStr = et_realName.getText().toString();
        String idcardStr = et_idcard.getText().toString();
        String mobileStr = et_mobile.getText().toString();
        String nickStr = et_nick.getText().toString();
        String emailStr = et_email.getText().toString();
        // The adapter holds two entries, so a selection exists and getSelectedItem is not null
        // here.
        String sexStr = spin_sexList.getSelectedItem().toString();

        // Checked in this order, and only the first empty field is reported. Nickname is not
        // checked, so it may be sent empty.
        if (TextUtils.isEmpty(realNameStr)) {
            Toast.makeText(WoBaseInfoActivity.this, "请填写真实姓名！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(idcardStr)) {
            Toast.makeText(WoBaseInfoActivity.this, "请填写身份证号！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mobileStr)) {
            Toast.makeText(WoBaseInfoActivity.this, "请填写手机号！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(emailStr)) {
            Toast.makeText(WoBaseInfoActivity.this, "请填写绑定账单的邮箱！", Toast.LENGTH_SHORT).show();
        } else {
            // Example: the first spinner entry sends "1", and the second entry sends "0".
            String genderCode = sexStr.equals("男") ? "1" : "0";


            final String uri = "http://203.0.113.10:8099/cardSec/mobileUserFacade/updateMyBaseInfo";

            RequestParams reqParam = new RequestParams(uri);
            reqParam.addBodyParameter("_token", Constants.USER_TOKEN);
            reqParam.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
            reqParam.addBodyParameter("realName", realNameStr);
            reqParam.addBodyParameter("idCard", idcardStr);
            reqParam.addBodyParameter("nickName", nickStr);
            reqParam.addBodyParameter("mobilePhone", mobileStr);
            reqParam.addBodyParameter("gender", genderCode);
            reqParam.addBodyParameter("email", emailStr);

            x.http().post(reqParam, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    processRtnInfo(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // The screen closes on a network failure, so the typed changes are dropped.
                    Toast.makeText(WoBaseInfoActivity.this, "修改个人信息失败，稍后重试！", Toast.LENGTH_SHORT).show();
                    WoBaseInfoActivity.this.finish();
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
        // "0" means saved and the screen closes. "2" routes to the login screen. Any other code
        // shows the server's message and keeps the form open for another try.
        if (errCode.equals("0")) {
            Toast.makeText(WoBaseInfoActivity.this, "修改基本信息成功！", Toast.LENGTH_SHORT).show();
            WoBaseInfoActivity.this.finish();
        } else if(errCode.equals("2")){
            Intent intent = new Intent(WoBaseInfoActivity.this,LoginActivity.class);
            // This screen is not finished, so Back from the login screen returns to it.
            startActivity(intent);
        } else {
            Toast.makeText(WoBaseInfoActivity.this, resultJson.getErrMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
