/*
 * Confirms a credit-card repayment plan and pays for it from the user's wallet. Plan values arrive
 * as intent extras, and the pay amount, fee and total are shown. Meanwhile initUserAcctData
 * fetches the wallet balance into tv_acctAmt. Pressing pay compares that balance with totalAmount,
 * opens a CustomDialog for the payment password, then posts the plan with a progress dialog
 * showing. processRtnInfo handles the reply by errCode. The recharge links open
 * AcctRechargeActivity with request code 18, and a result code of 18 triggers a balance refresh.
 */
package h9c.com.creditcard;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import h9c.com.dialog.CustomDialog;
import h9c.com.json.ResultJson;
import h9c.com.json.UserWalletJson;
import h9c.com.util.ActivityManagerUtils;
import h9c.com.util.Constants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SelectDataActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = SelectDataActivity.class.getSimpleName();
    private PopupWindow popupWindow;
    private TextView tv_payAmt;
    private TextView tv_fee;
    private TextView tv_sum;
    private TextView tv_acctAmt;
    private Button btn_pay;
    private LinearLayout ll_toRecharge;
    private TextView tv_toRecharge;
    private TextView tv_refreshAcctAmt;
    /**
     * These plan values come from the intent as strings and are posted to the server unchanged by
     * doActionPayPlan.
     */
    private String bankCardId;
    private String repayDay;
    private String repayCategory;
    private String repayTotalAmount;
    private String totalAmount;
    private String repaySplitTime;
    private String fee;
    private String payAmount;
    private EditText et_pay_code;
    private EditText pop_payCode;
    /**
     * Password read from the dialog by processDialogInterfaceOnClick; doActionPayPlan posts this
     * field.
     */
    private String payCodeStr;
    private String billDay;
    private String cardRepayDay;
    private int it_billDay;
    private int it_cardRepayDay;
    private String huanKuanList;
    /**
     * Balance text from the last successful wallet response.
     */
    private String acctAmt;
    private ProgressDialog progDialog;
    /**
     * Kept as a field so the confirm handler can read the password typed into the dialog this
     * builder created.
     */
    private CustomDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beffo_pay);
        Intent intent = getIntent();
        // Bundle.getString returns null for any key that was not passed, and that null is shown or
        // posted as is.
        Bundle bundle = intent.getExtras();
        bankCardId = bundle.getString("bankCardId");
        repayDay = bundle.getString("repayDay");
        repayCategory = bundle.getString("repayCategory");
        repayTotalAmount = bundle.getString("repayTotalAmount");
        repaySplitTime = bundle.getString("repaySplitTime");
        fee = bundle.getString("fee");
        payAmount = bundle.getString("payAmount");
        totalAmount = bundle.getString("totalAmount");
        billDay = bundle.getString("billDay");
        cardRepayDay = bundle.getString("cardRepayDay");
        huanKuanList = bundle.getString("huanKuanList");

        // initView must run first because initData writes into the views and starts the wallet
        // request, whose callback fills tv_acctAmt.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        // The pay button has its own listener, so it does not go through the activity's onClick
        // switch.
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPayAction();
            }
        });
        ll_toRecharge.setOnClickListener(this);
        tv_toRecharge.setOnClickListener(this);
        tv_refreshAcctAmt.setOnClickListener(this);
    }

    /**
     * Reads the balance from the label text; it is empty when the wallet request failed or has not
     * answered yet, and the user is told to recharge. The check uses the totalAmount extra, and
     * both strings must parse as numbers. Example: a balance of "100.00" against a total of
     * "120.50" gives 120.5 > 100, so a recharge prompt appears; equal amounts pass.
     */
    private void doPayAction() {
        String totalAmountStr = tv_sum.getText().toString();
        String accStr = tv_acctAmt.getText().toString();

        if (TextUtils.isEmpty(accStr)) {
            Toast.makeText(SelectDataActivity.this, "账户余额不足，请先充值！", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(accStr)){
            double acctAmtNum = Double.parseDouble(accStr);
            double totalAmtNum = Double.parseDouble(totalAmount);
            if (totalAmtNum > acctAmtNum) {
                Toast.makeText(SelectDataActivity.this, "账户余额不足，请先充值！", Toast.LENGTH_SHORT).show();
            } else {
                popPayDialog4ConfirmPay();
            }
        }
    }

    /**
     * 支付确认收银台对话框
     */
    private void popPayDialog4ConfirmPay() {

        builder = new CustomDialog.Builder(this);
        builder.setTitle("确认支付");
        // The listener given here does nothing. The confirm action is handled through the
        // OnDialogListener below, which receives the button type "positive".
        builder.setPositiveButton("确认支付", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        CustomDialog dialog = builder.create();

        builder.setOnDialogListener(new CustomDialog.Builder.OnDialogListener() {

            @Override
            public void dialogListener(String btnType, View customView,
                                       DialogInterface dialogInterface, int which) {
                // Only the positive button triggers payment; every other button type is ignored
                // here.
                switch (btnType) {
                    case "positive": // 确认支付
                        processDialogInterfaceOnClick(dialogInterface);
                        break;
                    default:
                        break;
                }
            }
        });

        dialog.show();

    }

    /**
     * An empty password shows a message and leaves the dialog open. Otherwise the progress dialog
     * appears, the request is sent and the dialog is dismissed.
     */
    private void processDialogInterfaceOnClick(DialogInterface dialogInterface) {
        payCodeStr = builder.getEditNumber();
        // Logs a fixed mask instead of the password.
        Log.e(TAG, "payCodeStr=***");
        if (TextUtils.isEmpty(payCodeStr)) {
            Toast.makeText(SelectDataActivity.this, "支付密码不允许为空！", Toast.LENGTH_SHORT).show();
        } else {

            showProgressDialog(); // 显示进度条

            doActionPayPlan(); // 开始执行支付计划

            dialogInterface.dismiss();

        }
    }

    /**
     * The dialog is created once and reused. It cannot be cancelled, so it stays up until
     * processRtnInfo or the request's onError dismisses it.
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

    private void dismissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    /**
     * Alternative password entry shown as a full-width popup. The window behind it is dimmed to
     * 0.5 alpha, and popupDismissListener restores full opacity when the popup closes.
     */
    private void callPopWin4Pay() {
        // 首先得到contentView
        View popupWindowView = getLayoutInflater().inflate(R.layout.activity_pop_paycode, null);
        // 创建PopupWindow实例，宽度占满，高度自适应
        popupWindow = new PopupWindow(popupWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置背景颜色
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(dw);
        // 设置好参数之后再show
        popupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_main, null), Gravity.CENTER, 0, 0);
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new popupDismissListener());
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        pop_payCode = (EditText) popupWindowView.findViewById(R.id.pop_payCode);
        Button btn_pop_confirmPay = (Button) popupWindowView.findViewById(R.id.btn_pop_confirmPay);
        btn_pop_confirmPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String payCodeStr = pop_payCode.getText().toString();
                if (TextUtils.isEmpty(payCodeStr)) {
                    Toast.makeText(SelectDataActivity.this, "支付密码不允许为空! ", Toast.LENGTH_SHORT).show();
                } else {
                    doActionPayPlan();
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Sets the alpha of the whole activity window: 1f is fully opaque, and lower values fade it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    class popupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * The pay button is disabled while the request is pending and re-enabled in processRtnInfo.
     * The user token and mobile name come from Constants, and payAmount is sent as firstAmount.
     */
    private void doActionPayPlan() {
        btn_pay.setEnabled(false);
        // 执行支付计划
        String uri = "http://203.0.113.10:8099/cardSec/orderFacade/addRepayPlan";
        RequestParams reqParam = new RequestParams(uri);
        reqParam.addBodyParameter("_token", Constants.USER_TOKEN);
        reqParam.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
        reqParam.addBodyParameter("payCode", payCodeStr);
        reqParam.addBodyParameter("bankCardId", bankCardId);
        reqParam.addBodyParameter("repayDay", repayDay);
        reqParam.addBodyParameter("repayCategory", repayCategory);
        reqParam.addBodyParameter("repayTotalAmount", repayTotalAmount);
        reqParam.addBodyParameter("repaySplitTime", repaySplitTime);
        reqParam.addBodyParameter("totalAmount", totalAmount);
        reqParam.addBodyParameter("firstAmount", payAmount);
        reqParam.addBodyParameter("huanKuanList", huanKuanList);
        x.http().post(reqParam, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) { // 回调接口处理返回的json字符串
                processRtnInfo(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On network failure the screen closes. The progress dialog is dismissed
                // explicitly, and the pay button is not re-enabled.
                Toast.makeText(SelectDataActivity.this, "添加还款计划失败，稍后重试！", Toast.LENGTH_SHORT).show();
                finish();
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

    /**
     * errCode "0" sets result 20, then closes the plan screen (HuanKuanJiHuaActivity) through
     * ActivityManagerUtils and closes this one. "2" means the token was rejected: LoginActivity
     * opens on top and this screen stays. "1" shows the server message and closes. Any other code
     * only re-enables the button and removes the progress dialog.
     */
    private void processRtnInfo(String json) {
        Gson gson = new Gson();
        ResultJson resultJson = gson.fromJson(json, ResultJson.class);
        String errCode = resultJson.getErrCode();
        if ("0".equals(errCode)){
            setResult(20);
            ActivityManagerUtils.getInstance().finishActivityclass(HuanKuanJiHuaActivity.class);
            finish();
        } else if ("2".equals(errCode)) {
            Toast.makeText(SelectDataActivity.this, "用户令牌无效！", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
        } else if ("1".equals(errCode)) {
            Toast.makeText(SelectDataActivity.this, "错误信息：" + resultJson.getErrMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }
        btn_pay.setEnabled(true);
        dismissProgressDialog();
    }

    /**
     * Shows the amounts exactly as received, then starts the asynchronous balance fetch.
     */
    private void initData() {
        tv_payAmt.setText(payAmount);
        tv_fee.setText(fee);
        tv_sum.setText(totalAmount);
        initUserAcctData();
    }

    /**
     * Called at start, on the refresh tap and after a recharge returns, so the balance label
     * always reflects the latest successful reply.
     */
    private void initUserAcctData() {
        String uri = "http://203.0.113.10:8099/cardSec/mobileUserFacade/getMobileUserWallet";
        RequestParams reqParam = new RequestParams(uri);
        reqParam.addBodyParameter("_token", Constants.USER_TOKEN);
        reqParam.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
        x.http().post(reqParam, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                callbackItf(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(SelectDataActivity.this,
                        "获得用户钱包余额失败，稍后重试！", Toast.LENGTH_SHORT).show();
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
     * Only errCode "0" updates the balance. "2" shows the server message, and any other code is
     * ignored, so the label keeps its previous text.
     */
    private void callbackItf(String json) {
        Gson gson = new Gson();
        UserWalletJson userWalletJson =
                gson.fromJson(json, UserWalletJson.class);
        if (userWalletJson.getErrCode().equals(("0"))) {
            acctAmt = userWalletJson.getData();
            tv_acctAmt.setText(acctAmt);
        } else if (userWalletJson.getErrCode().equals(("2"))) {
            Toast.makeText(SelectDataActivity.this,
                    userWalletJson.getErrMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        tv_payAmt = (TextView) findViewById(R.id.tv_payAmt);
        tv_fee = (TextView) findViewById(R.id.tv_fee);
        tv_sum = (TextView) findViewById(R.id.tv_sum);
        tv_acctAmt = (TextView) findViewById(R.id.tv_acctAmt);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        ll_toRecharge = (LinearLayout) findViewById(R.id.ll_toRecharge);
        tv_toRecharge = (TextView) findViewById(R.id.tv_toRecharge);
        // This label refreshes the balance when tapped, through the onClick switch.
        tv_refreshAcctAmt = (TextView) findViewById(R.id.textView246);

        ImageView ic_baisefanhui = (ImageView) findViewById(R.id.imageView8);
        ic_baisefanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The recharge row and its label lead to the same action.
            case R.id.ll_toRecharge:
                doToRecharge();
                break;
            case R.id.tv_toRecharge:
                doToRecharge();
                break;
            case R.id.textView246:
                doRefreshAccAmt(); // 刷新用户账户余额
                break;
        }
    }

    /**
     * 刷新用户账户余额
     */
    private void doRefreshAccAmt() {
        initUserAcctData();
    }

    private void doToRecharge() {
        Intent intent = new Intent(this, AcctRechargeActivity.class);
        // 回调
        Bundle bundle = new Bundle();
        // fromPage tells the recharge screen which screen opened it; request code 18 is then used
        // for the result.
        bundle.putString("fromPage", "SelectDataActivity");
        intent.putExtras(bundle);
        startActivityForResult(intent, 18);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The check is on resultCode, not requestCode, so the balance is refreshed only when the
        // recharge screen returns result 18.
        if (resultCode == 18) {
            Log.e(TAG, "充值返回");
            doRefreshAccAmt();
        }
    }
}
