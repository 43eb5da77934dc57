/*
 * Shows one bank card received through the launching Intent and two server-fetched plan lists for
 * it, order types 10 and 20, which swap inside one FrameLayout when either header is tapped.
 * onCreate binds the views, then the listeners, then the data, and finally selects the first list,
 * which requests it again. One button opens a popup that starts either of two plan-creation
 * activities, but only when the isAllow flag, set from the device hour, permits it. A returned
 * result code of 10 or 20 refreshes the matching list. A second popup offers three delete
 * requests; each shares one progress dialog and reports the server's reply in a Toast.
 */
package h9c.com.creditcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import h9c.com.json.BankCardListJson;
import h9c.com.json.BaseReturnJson;
import h9c.com.json.ConsumRepayListJson;
import h9c.com.json.ResultJson;
import h9c.com.util.Constants;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements OnClickListener only for the two plan headers; every other clickable view gets its
 * own anonymous listener in initListener or in the popup builders.
 */
public class TradingCenterActivity extends Activity implements View.OnClickListener {

    private static final String TAG = TradingCenterActivity.class.getSimpleName();

    /**
     * 接上游页面的值
     */
    private BankCardListJson.BankCardInfo bankCardInfo;

    // 从上游页面传来的银行卡信息赋值的组件
    private TextView titlebg, tv_title, tv_cardNo, tv_issuingBank, tv_repayDay, tv_billDay,
                    tv_huankuanJine, sandian, tv_delCard, tv_delConsume, tv_delRepay;

    // 消费计划、还款计划点击出发部分
    private LinearLayout cenbg, ll_xiaoFeiLL, ll_huanKuanLL, ll_xiaoFeiSeperator, ll_huankuanSeperator;

    // 回退、新建 、背景、列表
    private ImageView fanhui, back_icon;

    /**
     * Holds at most one of the two plan ListViews at a time, because setSelectPlan clears it
     * before adding the chosen list.
     */
    private FrameLayout fl_content;
    private Button newJiHua;
    /**
     * Kept as fields so that click handlers created inside the popup builders can dismiss them;
     * each opening replaces the instance with a new PopupWindow.
     */
    private PopupWindow popupWindow, sanDianpopupWindow;
    /**
     * Built in code rather than found in the layout, and attached to fl_content only by
     * setSelectPlan; each successful fetch gives the matching list a new adapter.
     */
    private ListView consumeListView, repayListView;

    // 一系列数据
    private List<ConsumRepayListJson.ConsumRepayDataBean> planDataList;

    // get loading加载提示ProgressDialog
    private ProgressDialog progDialog;

    /**
     * Shared by processGetLocalSysTime and processReturn_getSysTime, which write it, and
     * initPopupWindow, which reads it; initPopupWindow recomputes it just before reading, so the
     * initial false matters only until then.
     */
    private boolean isAllow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.e(TAG, "信用卡中心开始初始化了...");

        super.onCreate(savedInstanceState);
        // initData dereferences bankCardInfo without a null check, so the launching Intent must
        // carry a serializable "bankCardInfo" extra or startup throws a NullPointerException.
        bankCardInfo = (BankCardListJson.BankCardInfo) getIntent().getSerializableExtra("bankCardInfo");

        Log.e(TAG, "bankCardInfo="+bankCardInfo);

        // The layout must be set before initUI, because findViewById needs the inflated views;
        // initUI must run before initListener and initData, which use the fields it fills.
        setContentView(R.layout.activity_trading_center);
        initUI();
        initListener();
        initData();
        // Makes the consume list the initial selection: it colours the separators, puts
        // consumeListView into the frame and starts another consume request, on top of the ones
        // initData already sent.
        setSelectPlan("1");
    }

    private void initListener() {
        // Every tap re-runs the hour check inside initPopupWindow, so the popup's availability can
        // change while the screen stays open.
        newJiHua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopupWindow();
            }
        });

        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sandian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSanDianPopupWindow();
            }
        });

        // Both headers route through this activity's onClick switch, which picks the plan type by
        // view id.
        ll_xiaoFeiLL.setOnClickListener(this);
        ll_huanKuanLL.setOnClickListener(this);
    }


    /**
     * Fills the header from bankCardInfo, picks a logo by bank name, then starts both remote list
     * loads.
     */
    private void initData() {

        tv_title.setText(bankCardInfo.getIssuingBank());

        // Keeps the first four characters and everything from index 12 onward, with fixed masks in
        // between; for example, 1234567890123456 becomes "1234  ****  ****  3456". Numbers shorter
        // than 12 characters make substring throw, and a 19-digit number keeps its last seven
        // digits.
        String displayCardNo =
                bankCardInfo.getCardNo().substring(0, 4)
                        + "  **** " + " **** "
                        + " " + bankCardInfo.getCardNo().substring(12);
        tv_cardNo.setText(displayCardNo);

        tv_issuingBank.setText(bankCardInfo.getIssuingBank());
        tv_repayDay.setText(bankCardInfo.getRepayDay());
        tv_billDay.setText(bankCardInfo.getBillDay());

        // The amount field is set to a fixed "0.00" rather than taken from the card info.
        tv_huankuanJine.setText("0.00");

        // 银行logo
        int def = R.mipmap.icon_card;
        int zgyh = R.mipmap.b_zgyh;
        int jsyh = R.mipmap.b_jsyh;
        int gsyh = R.mipmap.b_gsyh;
        int nyyh = R.mipmap.b_nyyh;
        int jtyh = R.mipmap.b_jtyh;
        int zxyh = R.mipmap.b_zxyh;
        int gdyh = R.mipmap.b_gdyh;
        int pfyh = R.mipmap.b_pfyh;
        int msyh = R.mipmap.b_msyh;
        int hxyh = R.mipmap.b_hxyh;
        int zsyh = R.mipmap.b_zsyh;
        int xyyh = R.mipmap.b_xyyh;
        int payh = R.mipmap.b_payh;
        int gfyh = R.mipmap.b_gfyh;
        int yzyh = R.mipmap.b_yzyh;

        String fkh = bankCardInfo.getIssuingBank();
        // The default icon is set first so that a bank name matching none of the keywords below
        // keeps it.
        back_icon.setBackgroundResource(def);
        // Matching uses substring containment, and the first branch that matches wins. A name
        // containing two of these keywords therefore gets the logo of the earlier test.
        if (fkh.contains("中国银行")) {
            back_icon.setBackgroundResource(zgyh);
        } else if (fkh.contains("建设")) {
            back_icon.setBackgroundResource(jsyh);
        } else if (fkh.contains("工商")){
            back_icon.setBackgroundResource(gsyh);
        } else if (fkh.contains("农业")) {
            back_icon.setBackgroundResource(nyyh);
        } else if (fkh.contains("交通")) {
            back_icon.setBackgroundResource(jtyh);
        } else if (fkh.contains("中信")) {
            back_icon.setBackgroundResource(zxyh);
        } else if (fkh.contains("光大")) {
            back_icon.setBackgroundResource(gdyh);
        } else if (fkh.contains("浦发")) {
            back_icon.setBackgroundResource(pfyh);
        } else if (fkh.contains("华夏")) {
            back_icon.setBackgroundResource(hxyh);
        } else if (fkh.contains("招商")) {
            back_icon.setBackgroundResource(zsyh);
        } else if (fkh.contains("兴业")) {
            back_icon.setBackgroundResource(xyyh);
        } else if (fkh.contains("民生")) {
            back_icon.setBackgroundResource(msyh);
        } else if (fkh.contains("平安")) {
            back_icon.setBackgroundResource(payh);
        } else if (fkh.contains("广发")) {
            back_icon.setBackgroundResource(gfyh);
        } else if (fkh.contains("邮政")) {
            back_icon.setBackgroundResource(yzyh);
        }

        // Requests both lists up front, so the repay list is already loaded before its header is
        // first tapped.
        initRemoteData();
    }

    // 初始化加载远程数据
    private void initRemoteData() {
        // Both requests are asynchronous, and their replies may arrive in either order; each reply
        // handler writes the shared planDataList field.
        initConsumeRemoteData();
        initRepayRemoteData();
    }

    // 加载远程的还款计划
    private void initRepayRemoteData() {
        String uri = "http://203.0.113.10:8099/cardSec/orderFacade/listConsumRepayPlan";
        String cardNo = bankCardInfo.getCardNo();
        // orderType=20 is the value that selects the repay list; the consume request differs only
        // in sending 10.
        String url_repay = uri + "?_token=" + Constants.USER_TOKEN + "&&cardNo=" + cardNo + "&orderType=20";
        RequestParams reqParams_repay = new RequestParams(url_repay);
        Log.e(TAG, "获得信用卡还款计划uri=" + uri);

        x.http().get(reqParams_repay, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                processReturnJson4Repay(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed fetch is only logged, so the repay list keeps its previous adapter, or
                // stays empty if none was ever set.
                Log.e(TAG, "获得信用卡还款计划:: onError()=" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {}

            @Override
            public void onFinished() {}
        });

    }

    /**
     * 请求远程、加载 消费计划 信息
     */
    private void initConsumeRemoteData() {

        String uri = "http://203.0.113.10:8099/cardSec/orderFacade/listConsumRepayPlan";
        String cardNo = bankCardInfo.getCardNo();
        String orderType = "10";
        // The query carries the user token, the raw card number and orderType 10.
        String url_consuming = uri + "?_token=" + Constants.USER_TOKEN + "&cardNo=" + cardNo + "&orderType=" + orderType;
        RequestParams reqParams_consuming = new RequestParams(url_consuming);
        Log.e(TAG, "获得信用卡消费计划uri=" + uri);

        x.http().get(reqParams_consuming, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                processReturnJson4Consuming(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the consume list is left as it was; the user sees no message.
                Log.e(TAG, "获得信用卡消费计划:: onError()=" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {}

            @Override
            public void onFinished() {}
        });
    }

    /**
     * Parses the reply with Gson and replaces the repay adapter only when errCode is "0"; any
     * other code leaves the list unchanged. The reply must contain errCode, since equals is called
     * on it directly.
     */
    private void processReturnJson4Repay(String json) {

        Gson gson = new Gson();
        ConsumRepayListJson consumRepayListJson = gson.fromJson(json, ConsumRepayListJson.class);
        String errCode = consumRepayListJson.getErrCode();
        Log.e(TAG, "处理还款计划返回数据 errCode=" + errCode);

        if (errCode.equals("0")) {
            // planDataList is also written by the consume handler, so after both replies it holds
            // whichever arrived last. Each adapter keeps its own list reference, so both views
            // still show the correct rows.
            planDataList = consumRepayListJson.getData();
            repayListView.setAdapter(new MyListViewAdapter(TradingCenterActivity.this, planDataList));
        }

    }

    private void processReturnJson4Consuming(String json) {

        Gson gson = new Gson();
        ConsumRepayListJson consumRepayListJson = gson.fromJson(json, ConsumRepayListJson.class);
        String errCode = consumRepayListJson.getErrCode();
        Log.e(TAG, "处理消费计划返回数据 errCode=" + errCode);

        if (errCode.equals("0")) {
            // Same flow as the repay handler, but the fresh adapter goes to consumeListView.
            planDataList = consumRepayListJson.getData();
            consumeListView.setAdapter(new MyListViewAdapter(TradingCenterActivity.this, planDataList));
        }


    }

    private void initUI() {
        // tv_title and titlebg are looked up by the same id, so both fields refer to one TextView.
        tv_title = (TextView) findViewById(R.id.textView94);
        tv_cardNo = (TextView) findViewById(R.id.textView98);
        tv_issuingBank = (TextView) findViewById(R.id.textView100);
        tv_billDay = (TextView) findViewById(R.id.textView104);
        tv_repayDay = (TextView) findViewById(R.id.textView102);
        tv_huankuanJine = (TextView) findViewById(R.id.textView106);

        ll_xiaoFeiLL = (LinearLayout) findViewById(R.id.ll_xiaofeiLL);
        ll_huanKuanLL = (LinearLayout) findViewById(R.id.ll_huankuanLL);
        ll_xiaoFeiSeperator = (LinearLayout) findViewById(R.id.ll_xiaofeiSeperator);
        ll_huankuanSeperator = (LinearLayout) findViewById(R.id.ll_huankuanSeperator);

        fl_content = (FrameLayout) findViewById(R.id.frameLayoutTC);
        // These lists have no parent until setSelectPlan adds one of them to fl_content.
        consumeListView = new ListView(this);
        repayListView = new ListView(this);


        newJiHua = (Button) findViewById(R.id.button3);
        fanhui = (ImageView) findViewById(R.id.imageView29);
        sandian = (TextView) findViewById(R.id.textView96);

        back_icon = (ImageView) findViewById(R.id.imageView56);
        titlebg = (TextView) findViewById(R.id.textView94);//标题
        cenbg = (LinearLayout) findViewById(R.id.cenbg);//标题行背景
    }

    @Override
    public void onClick(View v) {
        // Only the two header ids are handled; taps on any other view that uses this listener are
        // ignored.
        switch (v.getId()) {
            case R.id.ll_xiaofeiLL:
                doConsumeLayout();
                break;
            case R.id.ll_huankuanLL:
                doRepayLayout();
                break;
            default:;
        }
    }

    /**
     * 点击 【还款计划】 标题时请求该方法
     */
    private void doRepayLayout() {
        setSelectPlan("2");
    }

    /**
     * 点击 【消费计划】 标题时请求该方法
     */
    private void doConsumeLayout() {
        setSelectPlan("1");
    }

    /**
     * 默认选中的是消费计划
     */
    public void setSelectPlan(String planType) {

        // "1" selects the consume list and "2" the repay list; any other value changes nothing.
        // The chosen separator turns opaque blue (0xFF0000FF) and the other white.
        if ("1".equals(planType)) {
            ll_xiaoFeiSeperator.setBackgroundColor(0xFF0000FF);
            ll_huankuanSeperator.setBackgroundColor(0xFFFFFFFF);
            // Removing the children first is required: a view that already has a parent cannot be
            // added again, so re-adding the same ListView without this step would throw.
            fl_content.removeAllViews();
            // Each header tap refetches its list, so switching tabs also refreshes the data.
            initConsumeRemoteData();
            fl_content.addView(consumeListView);
        } else if ("2".equals(planType)) {
            ll_xiaoFeiSeperator.setBackgroundColor(0xFFFFFFFF);
            ll_huankuanSeperator.setBackgroundColor(0xFF0000FF);
            fl_content.removeAllViews();
            initRepayRemoteData();
            fl_content.addView(repayListView);
        }

    }

    /**
     * 创建适配器
     */
    class MyListViewAdapter extends BaseAdapter {

        /**
         * Binds plan rows to a recycled row layout, translating each order type code into a label
         * through orderMap.
         */
        private List<ConsumRepayListJson.ConsumRepayDataBean> dataList;
        private Context context;
        private LayoutInflater layoutInflater;
        /**
         * Maps order type codes "10" to "50" to display labels; it is rebuilt in every adapter
         * instance.
         */
        private Map orderMap = new HashMap();

        MyListViewAdapter(Context context, List<ConsumRepayListJson.ConsumRepayDataBean> dataList) {

            this.context = context;
            this.dataList = dataList;
            layoutInflater = LayoutInflater.from(context);

            orderMap.put("10", "消费");
            orderMap.put("20", "还款");
            orderMap.put("30", "充值");
            orderMap.put("40", "提现");
            orderMap.put("50", "还款消费");

        }

        @Override
        public int getCount() {
            // dataList must be non-null; a successful reply without data makes this call throw.
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Items have no stable ids, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A row view is inflated only when ListView has none to recycle. Its four TextViews
            // are cached in a ViewHolder stored as the view's tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                // 如果参数二不为空,table视图就会被创建在table布局中
                viewHolder = new ViewHolder();
                // With a null parent, the row root's layout parameters from XML are not applied;
                // ListView supplies its own.
                convertView = layoutInflater.inflate(R.layout.activity_card_plan_list, null);
                viewHolder.tv_planDate = (TextView) convertView.findViewById(R.id.tv_planDate);
                viewHolder.tv_orderType = (TextView) convertView.findViewById(R.id.tv_orderType);
                viewHolder.tv_planAmount = (TextView) convertView.findViewById(R.id.tv_planAmount);
                viewHolder.tv_rstDesc = (TextView) convertView.findViewById(R.id.tv_rstDesc);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ConsumRepayListJson.ConsumRepayDataBean dataBean = dataList.get(position);
            viewHolder.tv_planDate.setText(dataBean.getPlanDate());
            // An order type outside the five mapped codes makes get return null, and toString then
            // throws.
            viewHolder.tv_orderType.setText(orderMap.get(dataBean.getOrderType()).toString());
            // The amount is wrapped in parentheses, so 100.00 is shown as "(100.00)".
            viewHolder.tv_planAmount.setText("(" + dataBean.getPlanAmount() + ")");

            String rstDesc = dataBean.getRstDesc();
            // Only the literal text "NULL" is replaced with the placeholder label; an actual null
            // rstDesc would throw at equals.
            if (rstDesc.equals("NULL")) {
                rstDesc = "未执行";
            }

            viewHolder.tv_rstDesc.setText(rstDesc);

            return convertView;
        }

        /**
         * Caches the four row TextViews so getView can rebind a recycled row directly.
         */
        private final class ViewHolder {

            public TextView tv_planDate;
            public TextView tv_orderType;
            public TextView tv_planAmount;
            public TextView tv_rstDesc;
        }

    }

    /**
     * popupwindow选择左 右
     */
    public enum Location {
        LEFT, RIGHT, TOP, BOTTOM
    }

    /**
     * 处理【三点】点击后的展现问题
     */
    protected void initSanDianPopupWindow() {
        // A new popup and view tree are built on every tap, and the field is overwritten with the
        // new instance.
        View popupWindowView = getLayoutInflater().inflate(R.layout.activity_sandian_pw, null);

        // The popup is full width with wrapped height and focusable; the non-null background
        // drawable lets outside touches and the back key close it.
        sanDianpopupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        sanDianpopupWindow.setBackgroundDrawable(dw);
        sanDianpopupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_main, null), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Halves the whole activity window's alpha while the popup is shown; popupDismissListener
        // sets it back to 1 on dismiss.
        backgroundAlpha(0.5f);//0.0-1.0
        sanDianpopupWindow.setOnDismissListener(new popupDismissListener());
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touch events unconsumed, so the child views still get
                // their clicks.
                return false;
            }
        });

        tv_delCard = (TextView) popupWindowView.findViewById(R.id.textView111);
        tv_delCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog's positive button runs the delete and then calls
                // canCloseDialog; the neutral button only calls canCloseDialog. Nothing is sent
                // until the user confirms.
                new AlertDialog.Builder(TradingCenterActivity.this)
                        .setMessage("您确认需要删除卡片么？")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                doDelCardAction();
                                canCloseDialog(dialogInterface, true);
                            }
                        })
                        .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                canCloseDialog(dialogInterface, true);
                            }
                        }).show();
                // The popup is dismissed as soon as the dialog appears, so the dismiss listener
                // restores full window alpha while the dialog is still open.
                sanDianpopupWindow.dismiss();
            }
        });

        // Same confirm-then-delete flow as the card entry, but it calls doDelConsumeAction.
        tv_delConsume = (TextView) popupWindowView.findViewById(R.id.textView149);
        tv_delConsume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(TradingCenterActivity.this)
                        .setMessage("您确认要删除该卡的消费计划么？")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                doDelConsumeAction();
                                canCloseDialog(dialogInterface, true);
                            }
                        })
                        .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                canCloseDialog(dialogInterface, true);
                            }
                        }).show();
                sanDianpopupWindow.dismiss();
            }
        });

        // Same flow again, calling doDelRepayAction.
        tv_delRepay = (TextView) popupWindowView.findViewById(R.id.textView159);
        tv_delRepay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(TradingCenterActivity.this)
                        .setMessage("您确认要删除该卡的还款计划么？")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                doDelRepayAction();
                                canCloseDialog(dialogInterface, true);
                            }
                        })
                        .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                canCloseDialog(dialogInterface, true);
                            }
                        }).show();
                sanDianpopupWindow.dismiss();
            }
        });

    }

    /**
     * 处理【删除还款计划】动作
     */
    private void doDelRepayAction() {

        // Posts form fields (token, mobile name, card number, card id) with a 4000 ms connect
        // timeout. The spinner is shown first and hidden by either callback.
        String cardNo = bankCardInfo.getCardNo();
        String bankCardId = bankCardInfo.getBankCardId();
        // 显示进度
        showProgressDialog();
        String uri = "http://203.0.113.10:8099/cardSec/orderFacade/delUnExecRepayPlanByCard";
        RequestParams reqParams = new RequestParams(uri);
        reqParams.setConnectTimeout(4000);
        reqParams.addBodyParameter("_token", Constants.USER_TOKEN);
        reqParams.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
        reqParams.addBodyParameter("bankCardNo", cardNo);
        reqParams.addBodyParameter("bankCardId", bankCardId);

        x.http().post(reqParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // processRtn_Delete also hides the spinner, so the success path needs no separate
                // dismiss.
                processRtn_Delete(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network failure the user gets no message: the device hour is re-read into
                // isAllow and the spinner is closed.
                processGetLocalSysTime();
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {}
        });
    }

    /**
     * 处理 删除动作（银行卡、消费计划、还款计划）
     *
     * @param json
     */
    private void processRtn_Delete(String json) {

        Gson gson = new Gson();
        ResultJson resultJson = gson.fromJson(json, ResultJson.class);
        // Codes "0", "2" and "1" each show the server's errMessage; any other code shows nothing.
        // The spinner is closed in every case, and neither list is refreshed after a delete.
        if (resultJson.getErrCode().equals("0")) {
            Toast.makeText(this, resultJson.getErrMessage(), Toast.LENGTH_SHORT).show();
        } else if (resultJson.getErrCode().equals("2")) {
            Toast.makeText(this, resultJson.getErrMessage(), Toast.LENGTH_SHORT).show();
        } else if (resultJson.getErrCode().equals("1")) {
            Toast.makeText(this, resultJson.getErrMessage(), Toast.LENGTH_SHORT).show();
        }

        dismissProgressDialog();

    }


    /**
     * 处理【删除消费计划】动作
     */
    private void doDelConsumeAction() {

        // Identical to the repay delete except for the endpoint; it shares processRtn_Delete and
        // the same error handling.
        String cardNo = bankCardInfo.getCardNo();
        String bankCardId = bankCardInfo.getBankCardId();
        // 显示进度
        showProgressDialog();
        String uri ="http://203.0.113.10:8099/cardSec/orderFacade/delUnExecConsumePlanByCard";
        RequestParams reqParams = new RequestParams(uri);
        reqParams.setConnectTimeout(4000);
        reqParams.addBodyParameter("_token", Constants.USER_TOKEN);
        reqParams.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
        reqParams.addBodyParameter("bankCardNo", cardNo);
        reqParams.addBodyParameter("bankCardId", bankCardId);

        x.http().post(reqParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                processRtn_Delete(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                processGetLocalSysTime();
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {}
        });

    }

    /**
     * 处理【删除卡片】动作
     */
    private void doDelCardAction() {

        // Same request shape as the plan deletes, sent to the card-deletion endpoint; the screen
        // stays open whatever the reply.
        String cardNo = bankCardInfo.getCardNo();
        String bankCardId = bankCardInfo.getBankCardId();
        // 显示进度
        showProgressDialog();
        String uri = "http://203.0.113.10:8099/cardSec/orderFacade/delCreditCardByCardNo";
        RequestParams reqParams = new RequestParams(uri);
        reqParams.setConnectTimeout(4000);
        reqParams.addBodyParameter("_token", Constants.USER_TOKEN);
        reqParams.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
        reqParams.addBodyParameter("bankCardNo", cardNo);
        reqParams.addBodyParameter("bankCardId", bankCardId);

        x.http().post(reqParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                processRtn_Delete(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                processGetLocalSysTime();
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {}
        });

    }

    /**
     * 改变Dialog状态
     *
     * @param dialogInterface
     * @param close
     */
    private void canCloseDialog(DialogInterface dialogInterface, boolean close) {
        try {
            // Looks up the private mShowing field on the dialog's superclass and writes the close
            // argument into it; every shown caller passes true.
            Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialogInterface, close);
        } catch (Exception e) {
            // If the field is missing or inaccessible on the running platform, the exception is
            // only printed and the dialog keeps its default behaviour.
            e.printStackTrace();
        }
    }

    /**
     * 初始化 添加计划 按钮 出现的 popupwindow
     */
    protected void initPopupWindow() {

        // 判断系统时间是否允许进行添加计划操作
        processGetLocalSysTime();

        Log.e(TAG, "isAllow="+isAllow);

        // Allowed hours are 9 through 17 on the device clock: 17:59 passes and 18:00 is refused
        // with the Toast.
        if (!isAllow) {
            Toast.makeText(this, "请于09:00 - 18:00 之间 添加 计划 ！", Toast.LENGTH_SHORT).show();
        } else if (isAllow) {
            View popupWindowView = getLayoutInflater().inflate(R.layout.activity_add_ji_hua_pw, null);
            // Overwrites the popupWindow field, which the three click handlers below use to
            // dismiss this instance.
            popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            ColorDrawable dw = new ColorDrawable(0xffffffff);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_main, null), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            backgroundAlpha(0.5f);//0.0-1.0
            popupWindow.setOnDismissListener(new popupDismissListener());
            popupWindowView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            // This entry starts HuanKuanJiHuaActivity with request code 20. onActivityResult
            // reacts to the result code, not the request code, so a refresh happens only if the
            // started activity sets result 20 or 10.
            TextView addHkjh = (TextView) popupWindowView.findViewById(R.id.textView111);
            addHkjh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(TradingCenterActivity.this, HuanKuanJiHuaActivity.class);

                    Bundle bundle = new Bundle();
                    // Uses the same extra key that onCreate reads, so the started activity gets
                    // the same card object.
                    bundle.putSerializable("bankCardInfo", bankCardInfo);

                    intent.putExtras(bundle);
                    startActivityForResult(intent, 20);
                    popupWindow.dismiss();
                }
            });

            // Starts XiaoFeiJiHuaActivity with request code 10 and the same card extra.
            TextView addXfjh = (TextView) popupWindowView.findViewById(R.id.textView109);
            addXfjh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(TradingCenterActivity.this, XiaoFeiJiHuaActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bankCardInfo", bankCardInfo);
                    intent.putExtras(bundle);

                    startActivityForResult(intent, 10);
                    popupWindow.dismiss();
                }
            });

            // Cancel only closes the popup; the dismiss listener restores the window alpha.
            TextView quxiao = (TextView) popupWindowView.findViewById(R.id.textView112);
            quxiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }

    }

    /**
     * 调用系统时间接口
     */
    private void invokeSystime() {
        // Asks the server whether plans may be added now; a success is parsed by
        // processReturn_getSysTime, and a failure falls back to the device hour.
        String uri = "http://203.0.113.10:8099/cardSec/orderFacade/getSystemTime";
        RequestParams reqParams = new RequestParams(uri);

        x.http().get(reqParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                processReturn_getSysTime(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                processGetLocalSysTime();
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
     * isAllow changes only when errCode is "0" and data is exactly "true" or "false"; any other
     * reply keeps its previous value.
     */
    private void processReturn_getSysTime(String json) {

        Log.e(TAG, "  processReturn_getSysTime  ... ");

        Gson gson = new Gson();
        BaseReturnJson resultJson = gson.fromJson(json, BaseReturnJson.class);
        if (resultJson.getErrCode().equals("0")) {
            String data = resultJson.getData();
            if (data.equals("true")) {
                isAllow = true;
            } else if (data.equals("false")) {
                isAllow = false;
            }
        }
        Log.e(TAG, "  processReturn_getSysTime  ... isAllow=" + isAllow);
    }

    private void processGetLocalSysTime () {

        Log.e(TAG, "  processGetLocalSysTime  ... ");

        // HOUR_OF_DAY gives 0 to 23 in the device's default time zone, so the window follows the
        // phone's clock setting.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // The end hour is exclusive: 9 gives true, 17 gives true, 18 gives false, and 8 gives
        // false.
        isAllow = hour >= 9 && hour < 18;
        Log.e(TAG, "  processGetLocalSysTime  ... isAllow=" + isAllow);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e(TAG, "resultCode=" + resultCode);
        if (resultCode == 10) {
            Log.e(TAG, "添加消费计划返回, 刷新数据开始   >>>>   ");
            initConsumeRemoteData();
            // setSelectPlan also calls initConsumeRemoteData, so the consume list is requested
            // twice here.
            setSelectPlan("1");
            Log.e(TAG, "添加消费计划返回, 刷新数据结束   <<<<   ");
        }

        if (resultCode == 20) {
            Log.e(TAG, "添加还款计划返回, 刷新数据开始   >>>>   ");
            initRepayRemoteData();
            setSelectPlan("2");
            Log.e(TAG, "添加还款计划返回, 刷新数据结束   <<<<   ");
        }

    }


    /**
     * 弹出进度条
     */
    private void showProgressDialog() {

        // One dialog is created lazily and reused. It cannot be cancelled, so it stays up until a
        // delete callback dismisses it.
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
     * 隐藏进度条
     */
    private void dismissProgressDialog() {
        // The null check keeps dismiss harmless if no delete has ever shown the dialog.
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    //设置添加屏幕的背景透明度
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window; both popups pass 0.5 to dim it, and
        // dismissal restores 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    //弹出的popWin关闭的事件，主要是为了将背景透明度改回来
    class popupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

}
