/*
 * Binds a savings card to the signed-in user. onCreate starts two asynchronous xUtils POSTs: one
 * fills the name and ID-number views, and the other fills bankCodeMap with six-character card
 * prefixes mapped to bank names. When the card-number field loses focus, its prefix is looked up
 * in that map to show the issuing bank. Submitting validates the input, stores a new orderId and
 * posts the bind request. The SMS-code and confirm steps read that shared orderId, so they refuse
 * to run until a submit has happened in this activity instance. A successful bind or confirm sets
 * result code 54 and closes the screen.
 */
package h9c.com.creditcard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import h9c.com.json.BankCodeJson;
import h9c.com.json.MobileUserInfo;
import h9c.com.json.ResultJson;
import h9c.com.util.Constants;
import h9c.com.util.SaveKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddSavingCardActivity extends Activity implements View.OnClickListener {

    private ImageView imageView25;
    private TextView textView69;
    private LinearLayout linearLayout22;
    private TextView tv_realName;
    private TextView tv_idCard;
    private EditText et_cardNo;
    private TextView tv_fkh;
    private Spinner spin_bankList;
    private EditText et_mphone;
    private Button btn_submit;
    private ArrayAdapter<String> bankArrayAdapter;
    private EditText et_code;
    private LinearLayout ll_code;
    private Button btn_next;
    private Button btn_code;
    private static final String TAG = AddSavingCardActivity.class.getSimpleName();
    private ProgressDialog progDialog;
    /**
     * Assigned by doSubmit before the bind request is sent and never cleared afterwards.
     * doSendCode and doNext show a toast and stop while it is empty.
     */
    private String orderId;
    /**
     * Filled only by processBankCodeRtn once its request succeeds. Until then every prefix lookup
     * in the focus listener returns null.
     */
    private Map<String, String> bankCodeMap = new HashMap<>();

    /**
     * Index 0 is a prompt, not a bank. doSubmit treats spinner position 0 as "no bank chosen" and
     * also rejects the prompt text itself.
     */
    private String[] banks = new String[]{
            "请选择银行","工商银行", "农业银行", "建设银行", "交通银行", "中国银行", "光大银行",
            "民生银行", "中信银行", "邮政储蓄", "兴业银行", "平安银行", "广发银行", "北京银行"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_saving_card);

        // The three header views each finish without calling setResult, so the caller receives the
        // default canceled result.
        linearLayout22 = (LinearLayout) findViewById(R.id.linearLayout22);
        linearLayout22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageView25 = (ImageView) findViewById(R.id.imageView25);
        imageView25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        textView69 = (TextView) findViewById(R.id.textView69);
        textView69.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // initView must run first because initListener attaches listeners to the views it looks
        // up. initData and initBankCodeMap only start requests, and their callbacks arrive after
        // onCreate has returned.
        initView();
        initListener();
        initData();
        initBankCodeMap();
    }


    /**
     * Posts with no body parameters. A network error only shows a toast, which leaves bankCodeMap
     * empty and disables bank recognition for this screen.
     */
    private void initBankCodeMap() {
        String uri = "http://203.0.113.1:8099/cardSec/bankCardFacade/getBankCodeMap";
        RequestParams reqParam = new RequestParams(uri);
        x.http().post(reqParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                processBankCodeRtn(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(AddSavingCardActivity.this, "获得银行编码列表失败，稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void processBankCodeRtn(String json) {
        Gson gson = new Gson();
        BankCodeJson resultJson = gson.fromJson(json, BankCodeJson.class);
        // Only errCode "0" fills the map, keyed by bank code. If a code appears twice, the later
        // name overwrites the earlier one. Any other code is only logged.
        if (resultJson.getErrCode().equals("0")) {
            List<BankCodeJson.DataBean> bankCodeList = resultJson.getData();
            for (BankCodeJson.DataBean data : bankCodeList) {
                bankCodeMap.put(data.getBankcode(), data.getBankname());
            }
        } else {
            Log.e("***", "获得银行编码失败！");
        }
    }

    private void initListener() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
        btn_code.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        // Acts only when the field loses focus, not while the user is typing.
        et_cardNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //失去焦点时按卡号前6位识别发卡行
                if (hasFocus == false) {
                    // Input must be longer than six characters. For example, "1234567890" gives
                    // the key "123456". A known key writes the bank name into tv_fkh; an unknown
                    // key shows a toast and leaves tv_fkh as it was.
                    if (et_cardNo.getText().toString().length() > 6) {
                        String bankCode = et_cardNo.getText().toString().substring(0, 6);
                        String bankName = bankCodeMap.get(bankCode);
                        if (bankName == null) {
                            Toast.makeText(AddSavingCardActivity.this, "请填写银行卡号", Toast.LENGTH_SHORT).show();
                        } else {
                            tv_fkh.setText(bankName);
                        }
                    }
                }
            }
        });

    }

    private void doSubmit() {
        String realNameStr = tv_realName.getText().toString();
        String idCardStr = tv_idCard.getText().toString();
        String cardNoStr = et_cardNo.getText().toString();
        String mobileStr = et_mphone.getText().toString();
        // 选择了银行时以所选为准，否则用按卡号识别的发卡行
        String selectBankStr = spin_bankList.getSelectedItemPosition() > 0
                ? spin_bankList.getSelectedItem().toString() : tv_fkh.getText().toString();

        // Checks run in the order card number, mobile, bank, so only the first missing field is
        // reported. The bank check also catches the case where position 0 is selected and tv_fkh
        // is still empty because no prefix was recognized.
        if (TextUtils.isEmpty(cardNoStr)) {
            Toast.makeText(this, "请填写银行卡号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mobileStr)) {
            Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(selectBankStr) || "请选择银行".equals(selectBankStr)) {
            Toast.makeText(this, "请选择银行", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog cannot be cancelled by the user, so every outcome must dismiss it.
            // onError and processRtn_BindSavingCard both do so.
            showProgressDialog();
            String uri = "http://203.0.113.1:8099/cardSec/bankCardFacade/bindSavingCard";
            RequestParams reqParam = new RequestParams(uri);
            reqParam.addBodyParameter("_token", Constants.USER_TOKEN);
            reqParam.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
            reqParam.addBodyParameter("cardNo", cardNoStr);
            reqParam.addBodyParameter("issuingBank", selectBankStr);
            reqParam.addBodyParameter("reservedCell", mobileStr);

            // Stored in the field before the request goes out, so it stays set even if the bind
            // later fails. A second submit replaces it, and doSendCode and doNext then use the
            // newer value.
            orderId = SaveKey.getId("order_item_");
            reqParam.addBodyParameter("orderId", orderId);

            x.http().post(reqParam, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    processRtn_BindSavingCard(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(AddSavingCardActivity.this, "添加结算卡失败，稍后重试！", Toast.LENGTH_SHORT).show();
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

    /**
     * first：隐藏验证码区域和下一步按钮，显示提交按钮
     * next：显示验证码区域和下一步按钮，隐藏提交按钮
     *
     * @param step
     */
    private void setViewAngle(String step) {
        if ("first".equals(step)) {
            ll_code.setVisibility(View.GONE);
            btn_next.setVisibility(View.GONE);
            btn_submit.setVisibility(View.VISIBLE);
        }
        if ("next".equals(step)) {
            ll_code.setVisibility(View.VISIBLE);
            btn_next.setVisibility(View.VISIBLE);
            btn_submit.setVisibility(View.GONE);
        }
    }

    /**
     * errCode "0" sets result 54 and finishes. "1" and "2" show fixed messages, "3" and "4" show
     * the server's message, and any other code shows nothing. The dialog is dismissed after the
     * branch on every path.
     */
    private void processRtn_BindSavingCard(String json) {
        Gson gson = new Gson();
        ResultJson resultJson = gson.fromJson(json, ResultJson.class);
        String errCode = resultJson.getErrCode();
        if (errCode.equals("0")) {
            //成功
            Toast.makeText(this, "绑定结算卡成功!", Toast.LENGTH_SHORT).show();
            setResult(54);
            finish();
        } else if (errCode.equals("2")) {
            //用户令牌无效
            Toast.makeText(this, "用户令牌无效", Toast.LENGTH_SHORT).show();
        } else if (errCode.equals("1")) {
            //失败
            Toast.makeText(this, "绑定结算卡失败", Toast.LENGTH_SHORT).show();
        } else if (errCode.equals("3")) {
            // 系统错误
            Toast.makeText(this, resultJson.getErrMessage(), Toast.LENGTH_SHORT).show();
        } else if (errCode.equals("4")) {
            // 请求报文验证失败
            Toast.makeText(this, resultJson.getErrMessage(), Toast.LENGTH_SHORT).show();
        }
        dismissProgressDialog();
    }

    /**
     * Sends the session token and mobile name. processGetUserRtn turns a successful reply into the
     * name and ID-number texts, and a network error only shows a toast.
     */
    private void initData() {
        String uri = "http://203.0.113.1:8099/cardSec/mobileUserFacade/getUserInfoByMobileName";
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
                Toast.makeText(AddSavingCardActivity.this, "获得用户信息失败，稍后重试！", Toast.LENGTH_SHORT).show();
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
     * 获得用户真实姓名和身份证号
     *
     * @param json
     */
    private void processGetUserRtn(String json) {
        Gson gson = new Gson();
        MobileUserInfo mobileUserInfo = gson.fromJson(json, MobileUserInfo.class);

        // Only errCode "0" is handled. If the real name is null or empty, a long toast asks the
        // user to complete their profile and neither view is changed; otherwise both the name and
        // the ID number are shown.
        if (mobileUserInfo.getErrCode().equals("0")) {
            MobileUserInfo.UserBean userData = mobileUserInfo.getData();
            if (userData.getRealName() == null || TextUtils.isEmpty(userData.getRealName())) {
                Toast.makeText(this, "请先完善个人信息后，再绑定卡!", Toast.LENGTH_LONG).show();
                return;
            }
            tv_realName.setText(userData.getRealName());
            tv_idCard.setText(userData.getIdCard());
        }


    }


    /**
     * Looks up every view field and binds the banks array to the spinner, which starts at position
     * 0, the prompt entry.
     */
    private void initView() {

        tv_realName = (TextView) findViewById(R.id.textView74);
        tv_idCard = (TextView) findViewById(R.id.textView77);
        et_cardNo = (EditText) findViewById(R.id.editText2);


        tv_fkh = (TextView) findViewById(R.id.tv_fkh);

        spin_bankList = (Spinner) findViewById(R.id.spin_bankList);
        //将可选内容与ArrayAdapter连接起来
        bankArrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, banks);
        //设置下拉列表的风格
        bankArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        spin_bankList.setAdapter(bankArrayAdapter);

        et_mphone = (EditText) findViewById(R.id.editText4);
        btn_submit = (Button) findViewById(R.id.button22);

        btn_code = (Button) findViewById(R.id.btn_getCode);
        ll_code = (LinearLayout) findViewById(R.id.linearLayout25);
        et_code = (EditText) findViewById(R.id.editText5);
        btn_next = (Button) findViewById(R.id.btn_next);

    }

    /**
     * Only btn_getCode and btn_next are registered with this listener in initListener. btn_submit
     * has its own anonymous listener, so it never reaches this switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getCode:
                doSendCode();
                break;
            case R.id.btn_next:
                doNext();
                break;
            default:

                break;
        }
    }

    /**
     * Needs a non-empty mobile number and an orderId from an earlier submit. It posts the token,
     * mobile number and orderId, and processSMSRtnInfo reports the outcome.
     */
    private void doSendCode() {
        String mobileStr = et_mphone.getText().toString();
        if (TextUtils.isEmpty(mobileStr)) {
            Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(orderId)) {
            Toast.makeText(this, "绑定信用卡没有获得订单id，请重新添加信用卡", Toast.LENGTH_SHORT).show();
        } else {
            String uri = "http://203.0.113.1:8099/cardSec/bankCardFacade/sendValidateCode";
            RequestParams reqParam = new RequestParams(uri);
            reqParam.addBodyParameter("_token", Constants.USER_TOKEN);
            reqParam.addBodyParameter("mphone", mobileStr);
            reqParam.addBodyParameter("orderId", orderId);

            x.http().post(reqParam, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    processSMSRtnInfo(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(AddSavingCardActivity.this, "发送验证码失败，稍后再试！", Toast.LENGTH_SHORT).show();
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

    /**
     * Only shows a toast and changes no state. "0", "1" and "2" show fixed messages, "3" shows the
     * server's message, and other codes show nothing.
     */
    private void processSMSRtnInfo(String json) {
        Gson gson = new Gson();
        ResultJson resultJson = gson.fromJson(json, ResultJson.class);
        Log.e(TAG, "发送验证码返回：" + resultJson);
        if ((resultJson.getErrCode()).equals("0")) {  // 成功
            Toast.makeText(AddSavingCardActivity.this, "发送验证码成功", Toast.LENGTH_LONG).show();
        } else if ((resultJson.getErrCode()).equals("2")) {  // 令牌无效
            Toast.makeText(AddSavingCardActivity.this, "用户令牌无效", Toast.LENGTH_LONG).show();
        } else if ((resultJson.getErrCode()).equals("1")) {  // 添加失败
            Toast.makeText(AddSavingCardActivity.this, "添加失败，请稍后再试！", Toast.LENGTH_LONG).show();
        } else if ((resultJson.getErrCode()).equals("3")) {
            // 系统错误
            Toast.makeText(AddSavingCardActivity.this, resultJson.getErrMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Requires the SMS code and an orderId. The card number and mobile are re-read from the fields
     * at this moment, so edits made after the submit are the values that get sent.
     */
    private void doNext() {
        String verifyCodeStr = et_code.getText().toString();
        String cardNoStr = et_cardNo.getText().toString();

        if (TextUtils.isEmpty(verifyCodeStr)) {
            Toast.makeText(this, "请填写短信验证码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(orderId)) {
            Toast.makeText(this, "绑定信用卡没有获得订单id，请重新添加信用卡", Toast.LENGTH_SHORT).show();
        } else {
            //处理下一步操作

            String mobileStr = et_mphone.getText().toString();
            // Disabled before posting so repeated taps cannot send a second confirm while one is
            // in flight. processRtn_ConfirmPay re-enables it only on the retry path.
            btn_next.setEnabled(false);
            showProgressDialog();
            String uri = "http://203.0.113.1:8099/cardSec/bankCardFacade/confirmPayOfSaving";
            RequestParams reqParam = new RequestParams(uri);
            reqParam.addBodyParameter("_token", Constants.USER_TOKEN);


            reqParam.addBodyParameter("validateCode", verifyCodeStr);
            reqParam.addBodyParameter("orderId", orderId);
            reqParam.addBodyParameter("cardNo", cardNoStr);

            reqParam.addBodyParameter("mphone", mobileStr);

            x.http().post(reqParam, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    processRtnInfo_ConfirmPay(result);

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A network error closes the screen without setting a result, so the caller
                    // receives the default canceled result.
                    Toast.makeText(AddSavingCardActivity.this, "绑定结算卡失败，稍后再试！", Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                    finish();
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

    /**
     * errCode "0" sets result 54 and finishes, and "3" finishes without a result. Any other code
     * shows the server's message and re-enables btn_next so the user can retry with a corrected
     * code. The dialog is dismissed on every path.
     */
    private void processRtnInfo_ConfirmPay(String json) {
        Gson gson = new Gson();
        ResultJson resultJson = gson.fromJson(json, ResultJson.class);
        String errCode = resultJson.getErrCode();
        if ((errCode).equals("0")) {
            Toast.makeText(this, "绑定结算卡成功！", Toast.LENGTH_SHORT).show();
            setResult(54);
            finish();
        } else if ("3".equals(errCode)) {
            Toast.makeText(this, "绑定结算卡失败，稍后再试！", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, resultJson.getErrMessage(), Toast.LENGTH_SHORT).show();
            btn_next.setEnabled(true);
        }
        dismissProgressDialog();
    }

    /**
     * One ProgressDialog is created lazily and then reused. Its style, cancelability and message
     * are applied again on each show.
     */
    private void showProgressDialog() {
        if (progDialog == null) {
            progDialog = new ProgressDialog(this);
        }
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage("正在处理 ... ");
        progDialog.show();
    }

    /**
     * Does nothing if showProgressDialog has never run.
     */
    private void dismissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }
}
