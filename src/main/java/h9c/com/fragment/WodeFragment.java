/*
 * Shows the user's account screen: it binds the widgets, fills in the mobile name, posts for
 * wallet data, and routes each tapped view through one click switch to a screen, dialog, popup,
 * phone call or logout request. The wallet reply fills the balance and frozen amount, keeps
 * existSavingCard and isValid in fields, and caches the validity flag under "isCertified". doAuth
 * and onActivityResult read that cached flag back. The photo and card-binding screens report back
 * through onActivityResult, which updates the label or the card flag without a new wallet request.
 * Logout posts to the server and, on success, clears the login flag and ends the process.
 */
package h9c.com.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import h9c.com.creditcard.AcctRechargeActivity;
import h9c.com.creditcard.AddSavingCardActivity;
import h9c.com.creditcard.CashApplyActivity;
import h9c.com.creditcard.GonggaoTongzhiActivity;
import h9c.com.creditcard.PasswdUpdateActivity;
import h9c.com.creditcard.PhotoActivity;
import h9c.com.creditcard.R;
import h9c.com.creditcard.UserXuzhiActivity;
import h9c.com.creditcard.WoBaseInfoActivity;
import h9c.com.creditcard.certifyPhoneSuccessActivity;
import h9c.com.json.ResultJson;
import h9c.com.json.UserWalletJson;
import h9c.com.util.CacheUtils;
import h9c.com.util.Constants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的
 */
public class WodeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = WodeFragment.class.getSimpleName();
    private TextView mTextView;
    private String context;
    private TextView xgdlmm;
    private TextView xgzfmm;
    private TextView qxxg;
    private PopupWindow sanDianpopupWindow;
    private PopupWindow popupWindow;
    /**
     * Card-binding flag from the wallet reply, "1" bound and "0" not; it stays null until the
     * reply arrives, and while null doBindSavingCard does nothing.
     */
    private String existSavingCard;
    /**
     * Certification status from the wallet reply; the same value is cached as "isCertified" and
     * handed to the result screen by doAuth.
     */
    private String isValid;
    private LinearLayout ll_updatePwd;
    private ImageView iv_shimingRenzheng;
    public TextView tv_shimingRenzheng;
    private LinearLayout ll_notice;
    private LinearLayout ll_userNeeds;
    private ImageView iv_bangka;
    private ImageView iv_recharge;
    private ImageView iv_applyCash;
    private TextView tv_amount;
    private TextView tv_logout;
    private TextView phone;
    private TextView tv_frozenAmt;
    private TextView tv_mobileName;
    private TextView tv_bangka;
    private LinearLayout bbxx;
    private LinearLayout ll_baseInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "我的初始化了...");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_wode, container, false);
        // Views must be bound before initData writes into them and before initListener registers
        // them; the wallet reply fills the amounts only later, asynchronously.
        initView(view);
        initData();
        initListener();
        return view;
    }

    /**
     * Every view registered here is handled by onClick below, which dispatches on the view id, so
     * a view added here needs a matching case there.
     */
    private void initListener() {
        ll_updatePwd.setOnClickListener(this);
        iv_shimingRenzheng.setOnClickListener(this);
        iv_applyCash.setOnClickListener(this);
        iv_recharge.setOnClickListener(this);
        ll_notice.setOnClickListener(this);
        ll_userNeeds.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
        iv_bangka.setOnClickListener(this);
        phone.setOnClickListener(this);
        bbxx.setOnClickListener(this);
        ll_baseInfo.setOnClickListener(this);
    }

    /**
     * 初始化页面少部分数据显示
     */
    private void initData() {
        tv_mobileName.setText(Constants.UserInfo.getMobileName());
        initUserAcctData();
    }

    /**
     * 获取用户钱包数据
     */
    private void initUserAcctData() {
        String uri = "http://203.0.113.1:8099/cardSec/mobileUserFacade/getMobileUserWallet";
        RequestParams reqParam = new RequestParams(uri);
        // Connection timeout of 4000 ms; a failure ends in onError with a toast instead of leaving
        // the screen waiting.
        reqParam.setConnectTimeout(4000);
        // The session token and mobile name identify the user; doLogout sends the same pair.
        reqParam.addBodyParameter("_token", Constants.USER_TOKEN);
        reqParam.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());

        x.http().post(reqParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callbackItf(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // isAdded() guards the toast because the reply can arrive after the fragment has
                // been detached, when there is no activity to show it in.
                if (isAdded()) Toast.makeText(getActivity(), "获取钱包信息失败，稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * * 钱包接口结果返回
     *
     * @param json
     */
    private void callbackItf(String json) {
        Gson gson = new Gson();
        UserWalletJson userWalletJson = gson.fromJson(json, UserWalletJson.class);
        // Only errCode "0" updates the screen and "2" shows the server's message; any other code
        // is ignored and earlier values stay as they are.
        if (userWalletJson.getErrCode().equals("0")) {
            tv_amount.setText(userWalletJson.getData());
            String frozenAmtStr = userWalletJson.getFrozenData();
            // Negative frozen amounts are shown as zero: "-3.5" parses to -3.5, is clamped to 0.0
            // and the label reads "0.0"; "12.5" stays "12.5", in Double's own string form with no
            // fixed decimal count.
            Double d_fzAmt = Double.parseDouble(frozenAmtStr);
            if (d_fzAmt < 0) d_fzAmt = 0.00D;
            tv_frozenAmt.setText("" + d_fzAmt);
            existSavingCard = userWalletJson.getExistSavingCard();  // 1：绑定了 // 0 ：未绑定
            isValid = userWalletJson.getIsValid();
            // Caching the status lets doAuth and onActivityResult decide without waiting for
            // another wallet request.
            CacheUtils.putString(getActivity().getApplicationContext(), "isCertified", isValid);
        } else if (userWalletJson.getErrCode().equals("2")) {
            Toast.makeText(getActivity(), userWalletJson.getErrMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each widget is found by its layout id; onClick's cases must use these same ids.
     */
    private void initView(View view) {
        tv_mobileName = (TextView) view.findViewById(R.id.textView25);
        tv_amount = (TextView) view.findViewById(R.id.textView27);
        tv_frozenAmt = (TextView) view.findViewById(R.id.textView29);
        ll_updatePwd = (LinearLayout) view.findViewById(R.id.ll_updatePwd);
        iv_shimingRenzheng = (ImageView) view.findViewById(R.id.imageView20);
        tv_shimingRenzheng = (TextView) view.findViewById(R.id.textView220);
        iv_applyCash = (ImageView) view.findViewById(R.id.imageView67);
        iv_recharge = (ImageView) view.findViewById(R.id.imageView66);
        ll_notice = (LinearLayout) view.findViewById(R.id.ll_notice);
        ll_userNeeds = (LinearLayout) view.findViewById(R.id.ll_userNeeds);
        tv_logout = (TextView) view.findViewById(R.id.textView46);
        iv_bangka = (ImageView) view.findViewById(R.id.imageView26);
        tv_bangka = (TextView) view.findViewById(R.id.textView221);
        phone = (TextView) view.findViewById(R.id.textView45);
        bbxx = ((LinearLayout) view.findViewById(R.id.banbenxinxi));
        ll_baseInfo = (LinearLayout) view.findViewById(R.id.ll_baseInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // textView46 is the logout label; logout only runs after the dialog's confirm button.
            case R.id.textView46:
                showLogoutDialog("是否确认退出？");
                break;
            case R.id.ll_updatePwd:
                initSanDianPopupWindow();
                break;
            case R.id.ll_userNeeds:
                Intent intent3 = new Intent(getActivity(), UserXuzhiActivity.class);
                startActivity(intent3);
                break;
            case R.id.banbenxinxi:
                Toast.makeText(getActivity(),"当前版本V4.0",Toast.LENGTH_SHORT).show();
                break;
            // textView45 is the phone label; the call goes through the permission check first.
            case R.id.textView45:
                callButtonClickAction();
                break;
            case R.id.imageView20:
                doAuth();
                break;
            case R.id.imageView26:
                doBindSavingCard();
                break;
            case R.id.imageView66:
                doRecharge();
                break;
            case R.id.imageView67:
                doCash();
                break;
            case R.id.ll_baseInfo:
                doMyInfo();
                break;
            case R.id.ll_notice:
                Intent intent2 = new Intent(getActivity(), GonggaoTongzhiActivity.class);
                startActivity(intent2);
                break;
        }
    }

    private void callButtonClickAction() {
        requestPermission();
    }

    /**
     * 拨打电话（直接拨打）
     */
    private void requestPermission() {
        //判断当前Android版本>=Android6.0
        if (Build.VERSION.SDK_INT >= 23) {
            //先判断有没有权限
            int checkCallPhonePermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
            // On API 23 and above the call needs a runtime grant; the request uses code 100, which
            // onRequestPermissionsResult matches, and the call is placed there only once granted.
            // Below 23 the install-time permission suffices.
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 100);
            } else {
                callPhone();
            }
        } else {
            callPhone();
        }
    }

    /**
     * API>6.0 权限返回结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // An empty grantResults array means the request was interrupted, so it is handled
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("TAG", "88888888888888888888888888888888888888888");
                    callPhone();
                } else {
                    Toast.makeText(getActivity(), "CALL_PHONE Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Request codes other than 100 go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 封装拨打电话操作
     */
    private void callPhone() {
        // ACTION_CALL dials at once rather than opening the dialer, which is why CALL_PHONE must
        // be granted first.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
        startActivity(intent);
    }

    /**
     * 退出登录
     */
    private void doLogout() {
        String uri = "http://203.0.113.1:8099/cardSec/mobileUserFacade/logout";
        RequestParams reqParam = new RequestParams(uri);

        // Unlike the wallet request, no connect timeout is set here, so the library default
        // applies.
        reqParam.addBodyParameter("_token", Constants.USER_TOKEN);
        reqParam.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());

        x.http().post(reqParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                processRtn_Logout(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(getActivity(), "用户退出失败，稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * * 退出登录-获取结果
     *
     * @param json
     */
    private void processRtn_Logout(String json) {
        Gson gson = new Gson();
        ResultJson resultJson = gson.fromJson(json, ResultJson.class);
        String errCode = resultJson.getErrCode();
        // On success the cached login flag is cleared before System.exit(0) ends the process, so
        // the next launch starts logged out.
        if (errCode.equals("0")) {
            Toast.makeText(getActivity(), "退出成功!", Toast.LENGTH_SHORT).show();
            CacheUtils.putBoolean(getContext(), "isLogin", false);
            System.exit(0);
        } else if (errCode.equals("1")) {
            Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 结算卡调用
     */
    private void doBindSavingCard() {
        // The binding screen opens with request code 1 only when the wallet said "0"; when it
        // returns resultCode 54, onActivityResult sets the flag to "1", so a later tap only shows
        // the already-bound toast.
        if ("0".equals(existSavingCard)) {
            Intent intent = new Intent(getActivity(), AddSavingCardActivity.class);
            startActivityForResult(intent, 1);
        } else if ("1".equals(existSavingCard)) {
            Toast.makeText(getActivity(), "已经绑定结算卡! ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 修改密码(登陆密码或付款密码)
     *
     * @param type
     */
    private void doUpdatePwd(String type) {
        // The type extra tells PasswdUpdateActivity which password to change: "denglu" from the
        // popup's login option, "zhifu" from its payment option.
        Intent intent = new Intent(getActivity(), PasswdUpdateActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * * 用户进行实名认证
     */
    public void doAuth() {
        // 进入拍照页面
        String certy = CacheUtils.getString(getActivity().getApplicationContext(), "isCertified");
        // Cached status "0", "3" or none opens the photo screen with request code 1; any other
        // value opens the result screen with the in-memory isValid. Example: "3" goes to
        // PhotoActivity, "2" to certifyPhoneSuccessActivity.
        if ("0".equals(certy) || TextUtils.isEmpty(certy) || "3".equals(certy)) {
            Intent intent = new Intent(getActivity(), PhotoActivity.class);
            startActivityForResult(intent, 1);
        } else {
            // 展示图片页面
            Intent intent = new Intent(getActivity(), certifyPhoneSuccessActivity.class);
            intent.putExtra("isValid", isValid);
            startActivity(intent);
        }
    }

    /**
     * 查看我的信息
     */
    private void doMyInfo() {
        Intent intent = new Intent(getActivity(), WoBaseInfoActivity.class);
        startActivity(intent);
    }

    /**
     * 账户充值
     */
    private void doRecharge() {
        Intent intent = new Intent(getActivity(), AcctRechargeActivity.class);
        startActivity(intent);
    }

    /**
     * 账户提现
     */
    private void doCash() {
        Intent intent = new Intent(getActivity(), CashApplyActivity.class);
        startActivity(intent);
    }

    /**
     * 点击修改信息POPwindow
     */
    protected void initSanDianPopupWindow() {
        // 获取自定义布局文件activity_popp_pw的视图
        View popupWindow_view = getActivity().getLayoutInflater().inflate(R.layout.activity_popp_pw, null);
        // 创建PopupWindow实例
        sanDianpopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 0xffffffff is opaque white in ARGB.
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        // 设置弹出窗体的背景
        sanDianpopupWindow.setBackgroundDrawable(dw);
        // The popup is placed at the bottom centre of the window with zero offsets.
        sanDianpopupWindow.showAtLocation(getActivity().getLayoutInflater().inflate(R.layout.activity_main, null),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        sanDianpopupWindow.setOnDismissListener(new popupDismissListener());
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Returning false lets touches carry on to the popup's child views, so the three
                // option labels still receive their clicks.
                return false;
            }
        });
        xgdlmm = (TextView) popupWindow_view.findViewById(R.id.textView109);
        xgdlmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUpdatePwd("denglu"); //denglu for login
            }
        });
        xgzfmm = (TextView) popupWindow_view.findViewById(R.id.textView111);
        xgzfmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUpdatePwd("zhifu"); // zhifu for pay password
            }
        });
        qxxg = (TextView) popupWindow_view.findViewById(R.id.textView112);
        qxxg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the cancel option dismisses; the two password options start the next screen
                // and leave the popup open.
                sanDianpopupWindow.dismiss();
            }
        });
    }

    class popupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode rather than requestCode because both the photo and card screens
        // are started with request code 1; 55 comes back from certification and 54 from card
        // binding.
        switch (resultCode) {
            case 55:    // 实名认证
                Log.e(TAG, "实名认证返回信息 ====>>>");
                String certy = CacheUtils.getString(getActivity().getApplicationContext(), "isCertified");
                // The label changes to the pending text only when the cached status is exactly
                // "1".
                if (!TextUtils.isEmpty(certy) && "1".equals(certy)) {
                    tv_shimingRenzheng.setText("认证中");
                }
                Log.e(TAG, "实名认证返回信息 <<<====");
                break;
            case 54:    // 结算卡
                Log.e(TAG, "结算卡返回信息 ====>>>");
                // Marks the card as bound locally without reloading the wallet, so
                // doBindSavingCard shows the already-bound toast next time.
                existSavingCard = "1";
                Log.e(TAG, "结算卡返回信息 <<<====");
                break;

            default:
                break;
        }
    }

    /**
     * 消息对话框
     *
     * @param msg
     */
    protected void showLogoutDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setTitle("退出确定？");
        // Cancel only closes the dialog; confirm starts the asynchronous logout request, whose
        // reply decides whether the app exits.
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        doLogout();
                    }
                }
        );
        builder.create().show();
    }
}
