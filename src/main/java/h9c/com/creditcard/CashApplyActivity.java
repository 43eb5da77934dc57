/*
 * Shows the account balance and settlement card, then lets the user request a cash withdrawal. On
 * creation it posts the stored token and mobile name to fetch the balance. processRtnInfo then
 * fills acctBalance and the havingSavingCard flag, and validInput reads both. Pressing the apply
 * button validates the amount, opens a pay-code dialog, and posts the amount with the pay code.
 * The apply button stays disabled and a progress dialog stays up until the withdraw response or an
 * error arrives.
 */
package h9c.com.creditcard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import h9c.com.dialog.CustomDialog;
import h9c.com.json.AcctBalanceJson;
import h9c.com.json.ResultJson;
import h9c.com.util.Constants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CashApplyActivity extends Activity implements View.OnClickListener {
    private static final String TAG = CashApplyActivity.class.getSimpleName();
    private TextView tv_acctAmount, yinhangMsg;
    private EditText tv_chargeAmount, et_pay_code;
    private ImageView iv_return;
    private ProgressDialog progDialog;
    private Button btn_applyCash;
    /**
     * Stays null until a balance response with error code "0" is parsed, and validInput refuses to
     * continue while it is null.
     */
    private Double acctBalance;
    private AcctBalanceJson.SavingCardBean savingCard;
    //判断用户是否存在结算卡
    private String havingSavingCard = "false";
    /**
     * Set only by the popup pay-code path; its dismiss listener restores the window opacity.
     */
    private PopupWindow popupWindow;

    /**
     * Kept as a field so the positive-button handler can read the entered pay code back from the
     * builder that created the dialog.
     */
    private CustomDialog.Builder builder;
    /**
     * Filled from the dialog before the withdraw request and sent as its payCode parameter.
     */
    private String payCodeStr;

    private EditText pop_payCode;


    /**
     * Views are bound before initData so the balance callback has tv_acctAmount and yinhangMsg to
     * write into.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "现金充值页初始化了...");
        setContentView(R.layout.activity_cash_apply);
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        iv_return.setOnClickListener(this);
        btn_applyCash.setOnClickListener(this);
    }

    private void initData() {
        String uri = "http://203.0.113.1:8099/cardSec/mobileUserFacade/getUserAcctBalance";
        RequestParams reqParam = new RequestParams(uri);
        reqParam.addBodyParameter("_token", Constants.USER_TOKEN);
        reqParam.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
        // On failure only a toast is shown, so acctBalance stays null and later submissions stop
        // at the balance check.
        x.http().post(reqParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                processRtnInfo(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CashApplyActivity.this, "获取账户余额失败，稍后重试！", Toast.LENGTH_SHORT).show();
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
     * 解析服务器返回结果
     *
     * @param json
     */
    private void processRtnInfo(String json) {
        Gson gson = new Gson();
        AcctBalanceJson acctBalanceJson = gson.fromJson(json, AcctBalanceJson.class);
        String code = acctBalanceJson.getErrCode();
        if (code.equals("0")) {
            String amtData = acctBalanceJson.getData();
            // The raw string is displayed unchanged, and the parsed value is kept for the
            // comparison in validInput.
            acctBalance = Double.parseDouble(amtData);

            tv_acctAmount.setText(amtData);
            savingCard = acctBalanceJson.getSavingCard();
            //结算卡不为空
            if (savingCard!=null&&savingCard.getCardNo().length() > 12) {
                String cardNo = savingCard.getCardNo();
                // Only the last four digits are shown, e.g. "6222000011112222" gives "2222". A
                // card number of 12 or fewer digits is treated the same as no card.
                String displayCardNo = cardNo.substring(cardNo.length() - 4, cardNo.length());
                yinhangMsg.setText((savingCard.getIssuingBank()) + "(" + displayCardNo + ")");
                havingSavingCard = "true";
            } else {
                havingSavingCard = "false";
            }
        } else if (code.equals("2")) {
            // Code "2" sends the user to the login screen without finishing this one. Any other
            // non-zero code changes nothing.
            Toast.makeText(this, "用户令牌错误，请重新登录！", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }

    }

    private void initView() {
        tv_acctAmount = (TextView) findViewById(R.id.tv_acctAmount);
        tv_chargeAmount = (EditText) findViewById(R.id.tv_chargeAmount);
        iv_return = (ImageView) findViewById(R.id.iv_return);
        btn_applyCash = (Button) findViewById(R.id.btn_applyCash);

        // Label for the settlement card's bank and last four digits.
        yinhangMsg = (TextView) findViewById(R.id.textView189);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.btn_applyCash:
                doSubmit();
                break;
        }
    }

    /**
     * The pay-code dialog opens only after every form check passes.
     */
    private void doSubmit() {
        //表单校验
        if (validInput()) {
            popPayDialog4ConfirmCashWithdraw();
        }
    }

    /**
     * 弹出支付密码框
     */
    private void popPayDialog4ConfirmCashWithdraw() {

        builder = new CustomDialog.Builder(this);
        builder.setTitle("确认支付");
        // 设置确定按钮
        builder.setPositiveButton("确认支付", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        CustomDialog dialog = builder.create();
        //给自定义dialog对象 设置监听器.
        builder.setOnDialogListener(new CustomDialog.Builder.OnDialogListener() {
            @Override
            public void dialogListener(String buttonType, View layout,
                                       DialogInterface dialog, int which) {
                switch (buttonType) {
                    case "positive":
                        processDialogInterfaceOnClick(dialog);
                        break;
                }
            }
        });

        dialog.show();
    }

    private void processDialogInterfaceOnClick(DialogInterface dialogInterface) {

        // Stores the code in the field that doSubmit4ConfirmCashWithdraw sends.
        payCodeStr = builder.getEditNumber();

        Log.e(TAG, "payCodeStr=***");
        if (TextUtils.isEmpty(payCodeStr)) {
            Toast.makeText(this, "支付密码不允许为空！", Toast.LENGTH_SHORT).show();
        } else {
            // The progress dialog is shown before the request starts and is closed in
            // processWithdrawRtnInfo or in the request's onError.
            showProgressDialog();
            doSubmit4ConfirmCashWithdraw();
            //点击确定按钮后隐藏对话框
            dialogInterface.dismiss();

        }
    }


    /**
     * 弹出支付密码选择
     */
    private void callPopWindow4ConfirmCashWithdraw() {
        // 弹出框的视图
        View popupWindowView = getLayoutInflater().inflate(R.layout.activity_pop_paycode, null);
        //影藏的视图,占比屏幕宽度,WRAP_CONTENT自适应内容高度
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //白色背景
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        // The popup is focusable and has a background, so a touch outside it closes it.
        popupWindow.setBackgroundDrawable(dw);
        //设置显示位置在根布局中.居中显示
        popupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_main, null), Gravity.CENTER, 0, 0);
        // Dims the whole activity to half opacity, and popupDismissListener sets it back to 1 when
        // the popup closes.
        backgroundAlpha(0.5f);
        //消失监听
        popupWindow.setOnDismissListener(new popupDismissListener());
        //当点击外部区域,弹出框消失。前提:popupWindow有背景色
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to normal view handling.
                return false;
            }
        });

        pop_payCode = (EditText) popupWindowView.findViewById(R.id.pop_payCode);
        Button btn_pop_confirmPay = (Button) popupWindowView.findViewById(R.id.btn_pop_confirmPay);

        btn_pop_confirmPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //校验支付密码
                String payCodeStr = pop_payCode.getText().toString();
                // An empty pay code keeps the popup open with a toast.
                if (TextUtils.isEmpty(payCodeStr)) {
                    Toast.makeText(CashApplyActivity.this, "支付密码不允许为空! ", Toast.LENGTH_SHORT).show();
                } else {
                    doSubmit4ConfirmCashWithdraw();
                    //点击确定按钮后隐藏对话框
                    popupWindow.dismiss();
                }
            }
        });

    }

    class popupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Restores full opacity however the popup was closed.
            backgroundAlpha(1f);
        }
    }

    /**
     * Sets the alpha of the activity's whole window, where 0 is transparent and 1 is opaque.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 提交提现申请
     */
    private void doSubmit4ConfirmCashWithdraw() {
        // Blocks repeated submissions while the request is in flight; both the response path and
        // the error path enable it again.
        btn_applyCash.setEnabled(false);
        String chargeAmountStr = tv_chargeAmount.getText().toString();

        String uri = "http://203.0.113.1:8099/cardSec/orderFacade/withdrawCash";
        RequestParams reqParam = new RequestParams(uri);
        reqParam.addBodyParameter("_token", Constants.USER_TOKEN);
        reqParam.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
        // Sent as the raw text that validInput already checked.
        reqParam.addBodyParameter("chargeAmount", chargeAmountStr);
        reqParam.addBodyParameter("payCode", payCodeStr);
        x.http().post(reqParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                processWithdrawRtnInfo(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CashApplyActivity.this, "提现申请失败，稍后重试！", Toast.LENGTH_SHORT).show();
                // Without this, a network failure would leave the apply button disabled and the
                // spinner up.
                btn_applyCash.setEnabled(true);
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
     * 解析提现结果
     *
     * @param json
     */
    private void processWithdrawRtnInfo(String json) {
        Gson gson = new Gson();
        ResultJson resultJson = gson.fromJson(json, ResultJson.class);
        String errCode = resultJson.getErrCode();

        // Enabled before branching, so the button works again after both success and a server
        // rejection.
        btn_applyCash.setEnabled(true);
        if ("0".equals(errCode)) {
            Toast.makeText(this, "提现金额成功！", Toast.LENGTH_SHORT).show();
            // On success the screen closes and returns to the previous one.
            finish();

        } else {
            // On rejection the server's own message is shown and the screen stays open.
            Toast.makeText(this, resultJson.getErrMessage(), Toast.LENGTH_SHORT).show();
        }
        dismissProgressDialog();
    }

    /**
     * 校验提现表单
     *
     * @return
     */
    private boolean validInput() {
        // Checks run in order, and the first failing one shows its toast and returns false.
        boolean valid = false;
        String chargeAmountStr = tv_chargeAmount.getText().toString();
        if (TextUtils.isEmpty(chargeAmountStr)) {
            Toast.makeText(this, "请输入提现金额！", Toast.LENGTH_SHORT).show();
        } else if (".".equals(chargeAmountStr)) {
            // A lone "." would make Double.parseDouble throw, so it is rejected before parsing.
            Toast.makeText(this, "请输入正确的提现金额！", Toast.LENGTH_SHORT).show();
        } else if (acctBalance == null) {
            // Covers a balance fetch that has not yet succeeded.
            Toast.makeText(this, "获取账户余额失败，稍后重试！", Toast.LENGTH_SHORT).show();
        } else {
            Double chargeAmountDouble = Double.parseDouble(chargeAmountStr);

            //提现金额不能大于账户余额
            if (chargeAmountDouble.compareTo(acctBalance) > 0) {
                // Only amounts above the balance fail, so an amount equal to the balance passes,
                // e.g. 100 against 100.
                Toast.makeText(this, "提现金额要小于账户余额！", Toast.LENGTH_SHORT).show();
            } else if (chargeAmountDouble.intValue() < 10) {
                // intValue truncates, so 9.99 becomes 9 and fails while 10.5 becomes 10 and
                // passes.
                Toast.makeText(this, "提现金额要大于10元！", Toast.LENGTH_SHORT).show();
            } else if (havingSavingCard.equals("false")) {
                // Relies on the flag set by processRtnInfo, which stays "false" until a card of
                // more than 12 digits is returned.
                Toast.makeText(this, "没有结算卡，不能提现！", Toast.LENGTH_SHORT).show();
            } else {
                //通过校验
                valid = true;
            }

        }
        return valid;
    }

    /**
     * 显示进度对话框
     */
    private void showProgressDialog() {
        // One ProgressDialog is reused for every submission.
        if (progDialog == null) {
            progDialog = new ProgressDialog(this);
        }
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage("小秘正在玩命加载中 ... ");
        progDialog.show();
    }

    /**
     * 解除进度对话框
     */
    private void dismissProgressDialog() {
        // The null check covers a dismissal before the dialog was ever created.
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }
}
