/*
 * Screen for topping up the user's account from one of their bound cards. On creation it requests
 * the user's card list and fills the spinner with each card's issuing bank and last four digits.
 * It keeps the parsed list in creditCardList, so the spinner position indexes straight into it.
 * Pressing recharge checks that cards and an amount exist, disables the button, shows a progress
 * dialog and posts the chosen card id and amount. The reply handler re-enables the button and
 * hides the dialog before acting on the error code.
 */
package h9c.com.creditcard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;

import h9c.com.json.BankCardListJson;
import h9c.com.json.ResultJson;
import h9c.com.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AcctRechargeActivity extends Activity {

    private ImageView iv_return;
    private Spinner spin_cardList;
    private EditText et_chargeAmount;
    private Button btn_recharge;
    private ProgressDialog progDialog;
    /**
     * Starts as an empty list rather than null, so doSubmit can call isEmpty before the card
     * request has answered. The server's list replaces it as a whole, which keeps spinner
     * positions and list indexes in step.
     */
    private List<BankCardListJson.BankCardInfo> creditCardList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acct_recharge);

        iv_return = (ImageView) findViewById(R.id.iv_return);
        spin_cardList = (Spinner) findViewById(R.id.spin_cardList);
        et_chargeAmount = (EditText) findViewById(R.id.et_chargeAmount);
        btn_recharge = (Button) findViewById(R.id.btn_recharge);

        iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });

        // Called last, after the listeners are attached. Until the reply arrives, the spinner has
        // no adapter and creditCardList stays empty, so a submit is refused with the add-a-card
        // toast.
        initCardData();
    }

    /**
     * 获得用户信用卡列表
     */
    private void initCardData() {
        String uri = "http://203.0.113.10:8099/cardSec/mobileUserFacade/getMobileUserBankCardList";
        RequestParams reqParam = new RequestParams(uri);
        // The request is identified by the shared user token plus the mobile name from the stored
        // user info; the recharge call sends the same pair.
        reqParam.addBodyParameter("_token", Constants.USER_TOKEN);
        reqParam.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
        x.http().post(reqParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                processCardRtn(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On network failure only a toast is shown, and creditCardList keeps its initial
                // empty content, so recharge stays blocked.
                Toast.makeText(AcctRechargeActivity.this, "获得用户银行卡信息失败, 稍后再试! ", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void processCardRtn(String json) {
        Gson gson = new Gson();
        BankCardListJson bankCardListJson = gson.fromJson(json, BankCardListJson.class);
        String errCode = bankCardListJson.getErrCode();
        // The spinner is filled only for error code "0" with a non-null list. Code "2" sends the
        // user to the login screen, and any other code is ignored, leaving the list empty.
        if (errCode.equals("0") && bankCardListJson.getData() != null) {
            creditCardList = bankCardListJson.getData();
            List<String> cardNames = new ArrayList<>();
            for (BankCardListJson.BankCardInfo card : creditCardList) {
                String cardNo = card.getCardNo();
                // Each label is the bank name plus the last four characters of the card number;
                // for example, bank "BankA" with number "6222000000001234" shows as "BankA(1234)".
                cardNames.add(card.getIssuingBank() + "(" + cardNo.substring(cardNo.length() - 4) + ")");
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, cardNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spin_cardList.setAdapter(adapter);
        } else if (errCode.equals("2")) {
            Toast.makeText(this, "用户令牌错误，请重新登录！", Toast.LENGTH_SHORT).show();
            // The login screen opens on top of this one; this activity is not finished.
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    private void doSubmit() {
        String chargeAmountStr = et_chargeAmount.getText().toString();
        // Checks run in order, so a missing card list is reported before a missing amount. The
        // amount text is sent as typed, with no numeric check here.
        if (creditCardList.isEmpty()) {
            Toast.makeText(this, "请先添加信用卡！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(chargeAmountStr)) {
            Toast.makeText(this, "请输入充值金额！", Toast.LENGTH_SHORT).show();
        } else {
            // Disabling the button before the request stops a second submission while one is in
            // flight; both the error callback and processRechargeRtn turn it back on.
            btn_recharge.setEnabled(false);
            showProgressDialog();
            // The spinner position is used directly as an index into creditCardList, which works
            // because the adapter labels were built in the same order as the list.
            BankCardListJson.BankCardInfo card = creditCardList.get(spin_cardList.getSelectedItemPosition());
            String uri = "http://203.0.113.1:8099/cardSec/orderFacade/acctRecharge";
            RequestParams reqParam = new RequestParams(uri);
            reqParam.addBodyParameter("_token", Constants.USER_TOKEN);
            reqParam.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
            reqParam.addBodyParameter("bankCardId", card.getBankCardId());
            reqParam.addBodyParameter("chargeAmount", chargeAmountStr);
            x.http().post(reqParam, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    processRechargeRtn(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(AcctRechargeActivity.this, "充值失败，稍后重试！", Toast.LENGTH_SHORT).show();
                    btn_recharge.setEnabled(true);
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

    private void processRechargeRtn(String json) {
        // The dialog and button are restored before parsing, so every reply, whatever its code,
        // leaves the screen usable again.
        dismissProgressDialog();
        btn_recharge.setEnabled(true);
        Gson gson = new Gson();
        ResultJson resultJson = gson.fromJson(json, ResultJson.class);
        String errCode = resultJson.getErrCode();
        if ("0".equals(errCode)) {
            Toast.makeText(this, "充值成功！", Toast.LENGTH_SHORT).show();
            // Result code 18 is returned to the calling activity before this screen closes.
            setResult(18);
            finish();
        } else if ("2".equals(errCode)) {
            Toast.makeText(this, "用户令牌错误，请重新登录！", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // Any code other than "0" and "2" shows the server's own error message.
            Toast.makeText(this, resultJson.getErrMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showProgressDialog() {
        // The dialog is created once and reused across submissions; its settings are reapplied
        // each time it is shown, and it is not cancelable, so only dismissProgressDialog closes
        // it.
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
        // The null check covers a dismiss before the dialog was ever created.
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }
}
