/*
 * Screen for binding a new credit card to the user. On creation it downloads a table of bank codes
 * into bankCodeMap. As the card number is typed, its first six characters are looked up there and
 * the matching bank name is shown in tv_fkh. On submit, the card number, the shown bank name, the
 * bill day and the repay day are checked for emptiness, then posted with the user's token and
 * mobile name. processRtn closes the progress dialog and acts on the error code; a successful bind
 * returns result code 12 and closes the screen.
 */
package h9c.com.creditcard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import h9c.com.json.BankCodeJson;
import h9c.com.json.ResultJson;
import h9c.com.util.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddCardActivity extends Activity {

    private static final String TAG = AddCardActivity.class.getSimpleName();
    private ImageView iv_return;
    private EditText et_cardNo;
    private TextView tv_fkh;
    private EditText et_billDay;
    private EditText et_repayDay;
    private Button btn_submit;
    private ProgressDialog progDialog;
    /**
     * Maps a six-character card-number prefix to a bank name. It is filled once by initBankCodeMap
     * and read on every edit of the card number. It stays empty until that reply arrives, so no
     * bank can be shown before then.
     */
    private Map<String, String> bankCodeMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);

        iv_return = (ImageView) findViewById(R.id.iv_return);
        et_cardNo = (EditText) findViewById(R.id.et_cardNo);
        tv_fkh = (TextView) findViewById(R.id.tv_fkh);
        et_billDay = (EditText) findViewById(R.id.et_billDay);
        et_repayDay = (EditText) findViewById(R.id.et_repayDay);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
        //按卡号前6位识别发卡行
        et_cardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only input of at least six characters is looked up, and always by its first six.
                // For example, "123456789" checks key "123456", while "1234" clears the label; a
                // prefix missing from the map also clears it.
                String bankName = s.length() >= 6 ? bankCodeMap.get(s.toString().substring(0, 6)) : null;
                tv_fkh.setText(bankName == null ? "" : bankName);
            }
        });

        // Requested after the text watcher is attached. Text typed before the reply arrives is not
        // re-checked, so the bank label updates only on the next edit.
        initBankCodeMap();
    }

    private void initBankCodeMap() {
        // This request carries no body parameters, not even the user token.
        String uri = "http://203.0.113.1:8099/cardSec/bankCardFacade/getBankCodeMap";
        RequestParams reqParam = new RequestParams(uri);
        x.http().post(reqParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                BankCodeJson resultJson = gson.fromJson(result, BankCodeJson.class);
                if (resultJson.getErrCode().equals("0")) {
                    List<BankCodeJson.DataBean> bankCodeList = resultJson.getData();
                    for (BankCodeJson.DataBean data : bankCodeList) {
                        // Each entry's bankcode becomes a key, so if a code appears twice the
                        // later bank name in the list wins.
                        bankCodeMap.put(data.getBankcode(), data.getBankname());
                    }
                } else {
                    // A non-zero code is only logged. The map stays empty, and every card number
                    // then fails the bank check in doSubmit.
                    Log.e(TAG, "获得银行编码失败！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On network failure the map also stays empty, so submission is stopped by the
                // bank check.
                Toast.makeText(AddCardActivity.this, "获得银行编码列表失败，稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void doSubmit() {
        String cardNoStr = et_cardNo.getText().toString();
        // The bank name is read from the label rather than the map, so an empty label means the
        // prefix was not recognised.
        String bankStr = tv_fkh.getText().toString();
        String billDayStr = et_billDay.getText().toString();
        String repayDayStr = et_repayDay.getText().toString();

        // Fields are checked in on-screen order and only the first empty one is reported; their
        // contents are not validated further.
        if (TextUtils.isEmpty(cardNoStr)) {
            Toast.makeText(this, "请填写信用卡号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(bankStr)) {
            Toast.makeText(this, "无法识别发卡行，请检查卡号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(billDayStr)) {
            Toast.makeText(this, "请填写账单日", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(repayDayStr)) {
            Toast.makeText(this, "请填写还款日", Toast.LENGTH_SHORT).show();
        } else {
            // The non-cancelable dialog stays up until processRtn or the error callback dismisses
            // it.
            showProgressDialog();
            String uri = "http://203.0.113.1:8099/cardSec/bankCardFacade/bindCreditCard";
            RequestParams reqParam = new RequestParams(uri);
            reqParam.addBodyParameter("_token", Constants.USER_TOKEN);
            reqParam.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
            reqParam.addBodyParameter("cardNo", cardNoStr);
            // issuingBank is sent as the bank name shown in tv_fkh, not as the bank code.
            reqParam.addBodyParameter("issuingBank", bankStr);
            reqParam.addBodyParameter("billDay", billDayStr);
            reqParam.addBodyParameter("repayDay", repayDayStr);

            x.http().post(reqParam, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    processRtn(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(AddCardActivity.this, "添加信用卡失败，稍后重试！", Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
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

    private void processRtn(String json) {
        // Dismissed before parsing, so every reply code leaves the screen usable.
        dismissProgressDialog();
        Gson gson = new Gson();
        ResultJson resultJson = gson.fromJson(json, ResultJson.class);
        String errCode = resultJson.getErrCode();
        if (errCode.equals("0")) {
            Toast.makeText(this, "添加信用卡成功!", Toast.LENGTH_SHORT).show();
            // Result code 12 is returned to the caller before the screen closes.
            setResult(12);
            finish();
        } else if (errCode.equals("2")) {
            Toast.makeText(this, "用户令牌无效，请重新登录！", Toast.LENGTH_SHORT).show();
            // On a token error the login screen opens over this one, which stays open.
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            Toast.makeText(this, resultJson.getErrMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showProgressDialog() {
        // The dialog is created once and reused; its style and message are reapplied on each show.
        if (progDialog == null) {
            progDialog = new ProgressDialog(this);
        }
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage("正在处理 ... ");
        progDialog.show();
    }

    private void dismissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }
}
