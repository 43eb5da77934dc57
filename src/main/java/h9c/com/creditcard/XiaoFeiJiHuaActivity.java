/*
 * Screen for building a spending plan on one bank card: the user picks start and end dates, a
 * repeat type (monthly, weekly or every N days), matching repeat content and an amount. The
 * pickers store display text in TextViews and machine codes in the fields rptType and rptContent.
 * doPreview turns these into the list of plan days and shows them through MyListViewAdapter
 * without any network call. doSubmit posts the same choices to the server and processRtnInfo
 * handles the reply. Both paths run validInput first, and the repeat type has to be set before the
 * repeat content can be picked.
 */
package h9c.com.creditcard;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import h9c.com.json.BankCardListJson;
import h9c.com.json.ConsumRepayListJson;
import h9c.com.json.ResultJson;
import h9c.com.util.Constants;
import h9c.com.util.DateCalculateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XiaoFeiJiHuaActivity extends Activity implements View.OnClickListener {
    private static final String TAG = XiaoFeiJiHuaActivity.class.getSimpleName();
    private ImageView fanhui;
    private TextView tv_submit;
    private LinearLayout ll_xf_startDay;
    private TextView tv_xf_startDay;
    private LinearLayout ll_xf_endDay;
    private TextView tv_xf_endDay;
    private LinearLayout ll_repeatType;
    private TextView tv_xf_repeatType;
    private LinearLayout ll_repeatContent;
    private TextView tv_xf_repeatContent;
    private EditText et_planAmount;
    private Button btn_reviewPlan;
    private ListView listView;

    /**
     * Repeat type code sent to the server and used by doPreview: 10 monthly, 20 weekly, 30 every N
     * days; stays 0 until a type is picked.
     */
    private int rptType;
    /**
     * Repeat content code matching rptType: a zero-padded day of month such as "05", a weekday
     * index from "0" (Sunday) to "6", or a day interval from "1" to "5".
     */
    private String rptContent;

    /**
     * Scratch date fields; showDayDialog sets them to today before opening the picker, and the
     * picker callback overwrites them with the chosen date.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    private PopupWindow sanDianpopupWindow;
    private PopupWindow popWin_repeatType;

    /**
     * Card the plan belongs to, read from the launching intent; doSubmit dereferences it for
     * bankCardId, so it must be passed under the key "bankCardInfo".
     */
    private BankCardListJson.BankCardInfo bankCardInfo;
    /**
     * Repeat type display text as last read by doRepeatContent.
     */
    private String repeatTypeVal;

    private ProgressDialog progDialog;
    private PopupWindow popWin_week;
    private PopupWindow popWin_day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "新增消费计划页初始化了...");
        super.onCreate(savedInstanceState);
        // 获取传入的卡片对象信息
        Intent intent = getIntent();
        // getSerializableExtra returns null when the extra is missing, which leaves bankCardInfo
        // null.
        this.bankCardInfo = (BankCardListJson.BankCardInfo) intent.getSerializableExtra("bankCardInfo");

        setContentView(R.layout.activity_xiao_fei_ji_hua);

        // Views must be looked up before listeners are attached, because initListener uses the
        // fields set here.
        initUI();
        initListener();
    }

    private void initListener() {
        fanhui.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_xf_startDay.setOnClickListener(this);
        ll_xf_endDay.setOnClickListener(this);
        ll_repeatType.setOnClickListener(this);
        ll_repeatContent.setOnClickListener(this);
        btn_reviewPlan.setOnClickListener(this);
    }

    private void initUI() {
        fanhui = (ImageView) findViewById(R.id.imageView30);
        tv_submit = (TextView) findViewById(R.id.textView118);
        ll_xf_startDay = (LinearLayout) findViewById(R.id.ll_xf_startDay);
        tv_xf_startDay = (TextView) findViewById(R.id.tv_xf_startDay);
        ll_xf_endDay = (LinearLayout) findViewById(R.id.ll_xf_endDay);
        tv_xf_endDay = (TextView) findViewById(R.id.tv_xf_endDay);
        ll_repeatType = (LinearLayout) findViewById(R.id.ll_repeatType);
        tv_xf_repeatType = (TextView) findViewById(R.id.tv_xf_repeatType);
        ll_repeatContent = (LinearLayout) findViewById(R.id.ll_repeatContent);
        tv_xf_repeatContent = (TextView) findViewById(R.id.tv_xf_repeatContent);
        et_planAmount = (EditText) findViewById(R.id.editText6);
        btn_reviewPlan = (Button) findViewById(R.id.button4);
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    public void onClick(View v) {
        // The view id selects the action; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.imageView30: doReturn(); break;
            case R.id.textView118: doSubmit(); break;
            case R.id.ll_xf_startDay: doStartDay(); break;
            case R.id.ll_xf_endDay: doEndDay(); break;
            case R.id.ll_repeatType: doRepeatType(); break;
            case R.id.ll_repeatContent: doRepeatContent(); break;
            case R.id.button4: doPreview(); break;
        }
    }

    private void doSubmit() {
        // valid input
        if (!validInput()) {
            return;
        }

        String startDate = tv_xf_startDay.getText().toString();
        String endDate = tv_xf_endDay.getText().toString();
        String repeatType = tv_xf_repeatType.getText().toString();
        String repeatContent = tv_xf_repeatContent.getText().toString();
        String planAmountStr = et_planAmount.getText().toString();

        // post the form to API server
        showProgressDialog();
        String uri = "http://203.0.113.10:8099/cardSec/orderFacade/addConsumePlan";
        // The form goes in the POST body; rptType and rptContent send the codes, not the display
        // text.
        RequestParams reqParam = new RequestParams(uri);
        reqParam.addBodyParameter("_token", Constants.USER_TOKEN);
        reqParam.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
        reqParam.addBodyParameter("bankCardId", bankCardInfo.getBankCardId());
        reqParam.addBodyParameter("startDate", startDate);
        reqParam.addBodyParameter("endDate", endDate);
        // rptType is an int, so it is turned into text; if no type was ever picked it would be
        // "0", but validInput blocks that case by requiring type text.
        reqParam.addBodyParameter("rptType", ""+rptType);
        reqParam.addBodyParameter("rptContent", rptContent);
        reqParam.addBodyParameter("consumAmount", planAmountStr);

        // xUtils delivers these callbacks on the main thread, so the callbacks can show toasts and
        // touch views directly.
        x.http().post(reqParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The progress dialog opened before the post is closed inside processRtnInfo.
                processRtnInfo(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or HTTP failure: the user is told to retry later and the dialog is
                // closed; nothing else changes.
                Toast.makeText(XiaoFeiJiHuaActivity.this, "添加消费计划失败，稍后重试！", Toast.LENGTH_SHORT).show();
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
     * Parses the server reply into ResultJson and acts on errCode.
     */
    private void processRtnInfo(String json) {
        Gson gson = new Gson();

        ResultJson resultJson = gson.fromJson(json, ResultJson.class);
        String err_code = resultJson.getErrCode();
        // "0" means success: result code 10 goes back to the caller and the screen closes.
        if ("0".equals(err_code)) {
            Toast.makeText(XiaoFeiJiHuaActivity.this, "添加消费计划成功！", Toast.LENGTH_SHORT).show();
            setResult(10);
            finish();
        }else if ("2".equals(err_code)) {
            // "2" means the user token was rejected; the login screen is opened on top, and this
            // screen stays open underneath.
            Toast.makeText(XiaoFeiJiHuaActivity.this, "用户令牌无效！", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }else if ("1".equals(err_code)) {
            // "1" shows the server's own error message; any other code shows nothing.
            Toast.makeText(XiaoFeiJiHuaActivity.this, "错误信息：" + resultJson.getErrMessage(), Toast.LENGTH_SHORT).show();
        }

        // Runs for every errCode, so the dialog is closed whichever branch was taken.
        dismissProgressDialog();
    }

    private void doReturn() {
        finish();
    }

    /**
     * Builds a local preview of the plan days from the same inputs doSubmit would send; nothing is
     * sent to the server.
     */
    private void doPreview() {
        if (!validInput()) {
            return;
        }
        Log.e(TAG, "rptType="+rptType +" ; rptContent="+rptContent);
        String startDate = tv_xf_startDay.getText().toString();
        String endDate = tv_xf_endDay.getText().toString();
        String rptTypeStr = tv_xf_repeatType.getText().toString();
        String rptContentStr = tv_xf_repeatContent.getText().toString();
        String planAmountStr = et_planAmount.getText().toString();
        Log.e(TAG, "startDate="+startDate +" ; endDate="+endDate);
        Log.e(TAG, "rptTypeStr="+rptTypeStr +" ; rptContentStr="+rptContentStr);

        // 计算出 startDate, endDate 之间的所有日期
        List<String> allDay = DateCalculateUtil.cutDate("D", startDate, endDate);
        // 根据 rptType, rptContent 算出需要执行消费计划的day
        List<String> planDayList = new ArrayList<String>();
        // Monthly plan: keeps each date whose text from index 8 (the day part of yyyy-MM-dd)
        // equals rptContent. Because rptContent is zero-padded, picking day 5 gives "05" and
        // matches "...-05". A month with no such day, for example no day 31, gives no entry for
        // that month.
        if ("10".equals(""+rptType)) {
            String day;
            for(String date : allDay) {
                // substring(8, length) is the same as substring(8); it takes the two day digits.
                day = date.substring(8, date.length());
                if (rptContent.equals(day)) {
                    planDayList.add(date);
                }
            }
        }else if ("20".equals(""+rptType)) {
            // Weekly plan: the weekday index returned by getWeekOfDate is compared with the index
            // stored by showWeekPopWin, where 0 stands for Sunday and 6 for Saturday.
            int rptWeek = Integer.parseInt(rptContent);
            int weekIdx;
            for (String date : allDay) {
                Date dd = DateCalculateUtil.parseDate(date, "yyyy-MM-dd");
                weekIdx = Integer.parseInt(DateCalculateUtil.getWeekOfDate(dd));
                if (rptWeek == weekIdx) {
                    planDayList.add(date);
                }
            }
        }else if ("30".equals(""+rptType)) {
            // Every-N-days plan: starts with the first day of the range and then takes every
            // interval-th day. Example: 10 days and interval 3 give indexes 0, 3, 6 and 9, so 4
            // plan days. Interval comes from showDayPopWin and is 1 to 5, so the loop always moves
            // forward.
            int interval = Integer.parseInt(rptContent);
            // 跳天执行
            for(int i=0; i<allDay.size(); i+=interval) {
                planDayList.add(allDay.get(i));
            }
        }

        Log.e(TAG, "planDayList=" + planDayList);

        // An empty result, for example a monthly day that falls in no chosen month, is reported as
        // a bad plan instead of showing an empty list.
        if (planDayList.size() == 0) {
            Toast.makeText(XiaoFeiJiHuaActivity.this, "计划有误，请重新制定！", Toast.LENGTH_SHORT).show();
        }else {
            // dataList
            List<ConsumRepayListJson.ConsumRepayDataBean> datas = new ArrayList<ConsumRepayListJson.ConsumRepayDataBean>();
            for (String planDay : planDayList) {
                ConsumRepayListJson.ConsumRepayDataBean data = new ConsumRepayListJson.ConsumRepayDataBean();
                // Each preview row uses order type "10", the spending label in the adapter's
                // orderMap, and the same amount text the user typed.
                data.setOrderType("10");
                data.setPlanDate(planDay);
                data.setPlanAmount(planAmountStr);
                data.setRstDesc("未执行");
                datas.add(data);
            }
            // 创建 ListView 适配器
            listView.setAdapter(new MyListViewAdapter(this, datas));
        }
    }

    /**
     * 验证输入项是否合适
     */
    private boolean validInput() {
        // Checks run in a fixed order and the first failure shows its toast and returns false, so
        // the user sees only one problem at a time.
        String startDayStr = tv_xf_startDay.getText().toString();
        String endDayStr = tv_xf_endDay.getText().toString();
        String rptTypeStr = tv_xf_repeatType.getText().toString();
        String rptContentStr = tv_xf_repeatContent.getText().toString();
        String planAmountStr = et_planAmount.getText().toString();

        if (TextUtils.isEmpty(startDayStr)) {
            Toast.makeText(XiaoFeiJiHuaActivity.this, "请选择开始日期", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(endDayStr)) {
            Toast.makeText(XiaoFeiJiHuaActivity.this, "请选择结束日期", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Dates are zero-padded yyyy-MM-dd text, so comparing the strings gives the same order as
        // the calendar; an end date equal to the start date is rejected as well.
        if (endDayStr.compareTo(startDayStr) <= 0) {
            Toast.makeText(XiaoFeiJiHuaActivity.this, "结束日期要大于开始日期", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(rptTypeStr)) {
            Toast.makeText(XiaoFeiJiHuaActivity.this, "请选择重复类型", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(rptContentStr)) {
            Toast.makeText(XiaoFeiJiHuaActivity.this, "请选择重复内容", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 合适性检查
        if (!(TextUtils.isEmpty(rptTypeStr) || TextUtils.isEmpty(rptContentStr))) {
            // Checks that the content text fits the type text. A monthly type needs content
            // containing "日" and not "周" (for example "15日"); a weekly type needs content
            // containing "周" (for example "周三"); a daily type needs content containing "每" (for
            // example "每2天"). This catches stale content left over after the user changes the
            // type.
            if (rptTypeStr.indexOf("月") > -1) { if (!(rptContentStr.indexOf("日") > -1) || rptContentStr.indexOf("周") > -1) { Toast.makeText(XiaoFeiJiHuaActivity.this, "请重新选择重复内容", Toast.LENGTH_SHORT).show(); return false; }}
            else if (rptTypeStr.indexOf("周") > -1) { if (!(rptContentStr.indexOf("周") > -1)) { Toast.makeText(XiaoFeiJiHuaActivity.this, "请重新选择重复内容", Toast.LENGTH_SHORT).show(); return false; }}
            else if (rptTypeStr.indexOf("日") > -1) { if (!(rptContentStr.indexOf("每") > -1)) { Toast.makeText(XiaoFeiJiHuaActivity.this, "请重新选择重复内容", Toast.LENGTH_SHORT).show(); return false; }}
        }
        // Only emptiness is checked here; the amount text is sent and shown exactly as typed.
        if (TextUtils.isEmpty(planAmountStr)) {
            Toast.makeText(XiaoFeiJiHuaActivity.this, "请填写计划金额", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 重复内容：每月 --日期
     *          每周 --星期
     *          每天 --天数
     */
    private void doRepeatContent() {
        // The content picker depends on the type chosen, so the type text is read first; text that
        // matches none of the three types opens no picker.
        repeatTypeVal = tv_xf_repeatType.getText().toString();
        if (TextUtils.isEmpty(repeatTypeVal)) {
            Toast.makeText(XiaoFeiJiHuaActivity.this, "请先选择重复类型.", Toast.LENGTH_SHORT).show();
            return;
        }else if ("每月".equals(repeatTypeVal)) {
            // Monthly content reuses the date picker; only the chosen day of month is kept.
            showDayDialog("rpt_selectDay");
        }else if ("每周".equals(repeatTypeVal)) {
            showWeekPopWin();
        }else if ("每日".equals(repeatTypeVal)) {
            showDayPopWin();
        }
    }

    /**
     * 显示按天类型的popwindow
     */
    private void showDayPopWin() {
        // 一个自定义的布局，作为显示的内容
        final View popupWindowView = getLayoutInflater().inflate(R.layout.activity_popwin_day, null);
        // new PopupWindow
        popWin_day = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so the popup gets a visible white background.
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        popWin_day.setBackgroundDrawable(dw);

        // The popup is anchored to a freshly inflated layout and centered with Gravity.CENTER and
        // no offset.
        View parent = getLayoutInflater().inflate(R.layout.activity_main, null);
        popWin_day.showAtLocation(parent, Gravity.CENTER, 0, 0);
        // The window is dimmed while the popup is open; the dismiss listener below restores full
        // opacity.
        backgroundAlpha(0.5f); // 使背景变暗
        popWin_day.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f); // 使背景变亮
            }
        });
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // The five views, whose ids carry weekday names, stand here for intervals of 1 to 5 days.
        TextView tv_sunday = (TextView) popupWindowView.findViewById(R.id.tv_rpt_cnt_sunday);
        TextView tv_monay = (TextView) popupWindowView.findViewById(R.id.tv_rpt_cnt_monday);
        TextView tv_tuesday = (TextView) popupWindowView.findViewById(R.id.tv_rpt_cnt_tuesday);
        TextView tv_wednesday = (TextView) popupWindowView.findViewById(R.id.tv_rpt_cnt_wednesday);
        TextView tv_thursday = (TextView) popupWindowView.findViewById(R.id.tv_rpt_cnt_thursday);

        tv_sunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_xf_repeatContent.setVisibility(View.VISIBLE);
                tv_xf_repeatContent.setText("每1天");
                // Interval code for doPreview and the server; the text "每N天" is only for display
                // and for the check in validInput.
                rptContent = "1";
                popWin_day.dismiss();
            }
        });
        tv_monay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_xf_repeatContent.setVisibility(View.VISIBLE);
                tv_xf_repeatContent.setText("每2天");
                rptContent = "2";
                popWin_day.dismiss();
            }
        });
        tv_tuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_xf_repeatContent.setVisibility(View.VISIBLE);
                tv_xf_repeatContent.setText("每3天");
                rptContent = "3";
                popWin_day.dismiss();
            }
        });
        tv_wednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_xf_repeatContent.setVisibility(View.VISIBLE);
                tv_xf_repeatContent.setText("每4天");
                rptContent = "4";
                popWin_day.dismiss();
            }
        });
        tv_thursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_xf_repeatContent.setVisibility(View.VISIBLE);
                tv_xf_repeatContent.setText("每5天");
                rptContent = "5";
                popWin_day.dismiss();
            }
        });
    }

    /**
     * 显示按周类型的popwindow
     */
    private void showWeekPopWin() {
        // 一个自定义的布局，作为显示的内容
        final View popupWindowView = getLayoutInflater().inflate(R.layout.activity_popwin_week, null);
        // new PopupWindow
        popWin_week = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        popWin_week.setBackgroundDrawable(dw);

        View parent = getLayoutInflater().inflate(R.layout.activity_main, null);
        popWin_week.showAtLocation(parent, Gravity.CENTER, 0, 0);
        backgroundAlpha(0.5f); // 使背景变暗
        popWin_week.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f); // 使背景变亮
            }
        });
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        TextView tv_sunday = (TextView) popupWindowView.findViewById(R.id.tv_rpt_cnt_sunday);
        TextView tv_monay = (TextView) popupWindowView.findViewById(R.id.tv_rpt_cnt_monday);
        TextView tv_tuesday = (TextView) popupWindowView.findViewById(R.id.tv_rpt_cnt_tuesday);
        TextView tv_wednesday = (TextView) popupWindowView.findViewById(R.id.tv_rpt_cnt_wednesday);
        TextView tv_thursday = (TextView) popupWindowView.findViewById(R.id.tv_rpt_cnt_thursday);
        TextView tv_friday = (TextView) popupWindowView.findViewById(R.id.tv_rpt_cnt_friday);
        TextView tv_saturday = (TextView) popupWindowView.findViewById(R.id.tv_rpt_cnt_saturday);

        tv_sunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_xf_repeatContent.setVisibility(View.VISIBLE);
                tv_xf_repeatContent.setText("周日");
                // Weekday index codes run from "0" for Sunday to "6" for Saturday, which is the
                // range doPreview compares against getWeekOfDate.
                rptContent = "0";
                popWin_week.dismiss();
            }
        });
        tv_monay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_xf_repeatContent.setVisibility(View.VISIBLE);
                tv_xf_repeatContent.setText("周一");
                rptContent = "1";
                popWin_week.dismiss();
            }
        });
        tv_tuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_xf_repeatContent.setVisibility(View.VISIBLE);
                tv_xf_repeatContent.setText("周二");
                rptContent = "2";
                popWin_week.dismiss();
            }
        });
        tv_wednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_xf_repeatContent.setVisibility(View.VISIBLE);
                tv_xf_repeatContent.setText("周三");
                rptContent = "3";
                popWin_week.dismiss();
            }
        });
        tv_thursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_xf_repeatContent.setVisibility(View.VISIBLE);
                tv_xf_repeatContent.setText("周四");
                rptContent = "4";
                popWin_week.dismiss();
            }
        });
        tv_friday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_xf_repeatContent.setVisibility(View.VISIBLE);
                tv_xf_repeatContent.setText("周五");
                rptContent = "5";
                popWin_week.dismiss();
            }
        });
        tv_saturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_xf_repeatContent.setVisibility(View.VISIBLE);
                tv_xf_repeatContent.setText("周六");
                rptContent = "6";
                popWin_week.dismiss();
            }
        });
    }

    /**
     * 重复类型：按月，按周，按天
     */
    private void doRepeatType() {
        // A new popup is built and shown on each tap.
        popupDialog4Type();
    }

    /**
     * 显示重复类型选择列表
     */
    private void popupDialog4Type() {
        // 一个自定义的布局，作为显示的内容
        final View popupWindowView = getLayoutInflater().inflate(R.layout.activity_popwin_repeat_type, null);
        // new PopupWindow
        popWin_repeatType = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        popWin_repeatType.setBackgroundDrawable(dw);

        View parent = getLayoutInflater().inflate(R.layout.activity_main, null);
        popWin_repeatType.showAtLocation(parent, Gravity.CENTER, 0, 0);
        backgroundAlpha(0.5f); // 使背景变暗
        popWin_repeatType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f); // 使背景变亮
            }
        });
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Each option sets both the type text and the rptType code; existing repeat content is not
        // cleared, and validInput checks whether it still fits.
        TextView tv_month = (TextView) popupWindowView.findViewById(R.id.tv_rpt_type_month);
        tv_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_xf_repeatType.setVisibility(View.VISIBLE);
                tv_xf_repeatType.setText("每月");
                rptType = 10;
                popWin_repeatType.dismiss();
            }
        });
        TextView tv_week = (TextView) popupWindowView.findViewById(R.id.tv_rpt_type_week);
        tv_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_xf_repeatType.setVisibility(View.VISIBLE);
                tv_xf_repeatType.setText("每周");
                rptType = 20;
                popWin_repeatType.dismiss();
            }
        });
        TextView tv_day = (TextView) popupWindowView.findViewById(R.id.tv_rpt_type_day);
        tv_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_xf_repeatType.setVisibility(View.VISIBLE);
                tv_xf_repeatType.setText("每日");
                rptType = 30;
                popWin_repeatType.dismiss();
            }
        });
    }

    /**
     * 设置窗口背景透明度
     */
    public void backgroundAlpha(float bgAlpha)
    {
        // Changing the alpha in the window attributes fades the whole activity window; 1f makes it
        // fully opaque again.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    private void doEndDay() {
        // 选择结束日期
        showDayDialog("endDay");
    }

    private void doStartDay() {
        // 选择开始日期
        showDayDialog("startDay");
    }

    private void showDayDialog(String dayType) {
        // Copied into a final local so the anonymous listener can read it.
        final String final_dayType = dayType;

        // The picker opens on today's date in the Locale.CHINA calendar.
        final Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
        mYear = dateAndTime.get(Calendar.YEAR);
        mMonth = dateAndTime.get(Calendar.MONTH);
        mDay = dateAndTime.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dp = new DatePickerDialog(XiaoFeiJiHuaActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        mYear = year;
                        String mm;
                        String dd;
                        // DatePicker months start at 0, so 1 is added; months and days below 10
                        // get a leading zero. Example: monthOfYear 2, day 7 gives "03" and "07".
                        if ((monthOfYear + 1) < 10) {
                            mMonth = monthOfYear + 1;
                            mm = "0" + mMonth;
                        } else {
                            mMonth = monthOfYear + 1;
                            mm = String.valueOf(mMonth);
                        }
                        if ((dayOfMonth) <= 9) {
                            mDay = dayOfMonth;
                            dd = "0" + mDay;
                        } else {
                            mDay = dayOfMonth;
                            dd = String.valueOf(mDay);
                        }
                        mDay = dayOfMonth;

                        // dayType decides which field receives the result: "startDay", "endDay" or
                        // "rpt_selectDay".
                        if (final_dayType.equals("startDay")) {
                            tv_xf_startDay.setVisibility(View.VISIBLE);
                            tv_xf_startDay.setText(String.valueOf(mYear) + "-" + mm + "-" + dd);
                        }
                        if (final_dayType.equals("endDay")) {
                            tv_xf_endDay.setVisibility(View.VISIBLE);
                            tv_xf_endDay.setText(String.valueOf(mYear) + "-" + mm + "-" + dd);
                        }
                        if (final_dayType.equals("rpt_selectDay")) {
                            tv_xf_repeatContent.setVisibility(View.VISIBLE);
                            tv_xf_repeatContent.setText(String.valueOf(mDay)+"日");

                            // The stored code is zero-padded (for example "07") so it matches the
                            // day digits doPreview cuts from dates, while the display text shows
                            // the number without padding ("7日").
                            rptContent = dd;
                        }
                    }
                }, mYear, mMonth, mDay);
        dp.show();
    }

    /**
     * One dialog instance is created lazily and reused on later submits; it cannot be cancelled by
     * the user, so it closes only through dismissProgressDialog.
     */
    private void showProgressDialog(){
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage("正在处理 ... ");
        progDialog.show();
    }
    private void dismissProgressDialog(){
        // 关闭progressDialog
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    // 自定义的ListView的Adapter类
    class MyListViewAdapter extends BaseAdapter {
        private Context context;                         //运行上下文
        private List<ConsumRepayListJson.ConsumRepayDataBean> dataList;                   //信息集合
        private LayoutInflater layoutInflater;
        /**
         * Maps order type codes to the labels shown in each row; getView calls toString on the
         * lookup result, so every row needs a code that is a key in this map.
         */
        private Map orderMap = new HashMap();

        MyListViewAdapter(Context context, List<ConsumRepayListJson.ConsumRepayDataBean> objectList){
            this.context = context;
            this.dataList = objectList;
            //创建视图容器并设置上下文
            this.layoutInflater = LayoutInflater.from(context);
            orderMap.put("10", "消费");
            orderMap.put("20", "还款");
            orderMap.put("30", "充值");
            orderMap.put("40", "提现");
            orderMap.put("50", "还款消费");
        }
        @Override
        public int getCount() {
            // The list passed to the constructor is used directly, without a copy.
            return dataList.size();
        }
        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view recycling: a new row is inflated only when convertView is null, and
            // its child views are kept in a ViewHolder tag so later reuse skips the findViewById
            // calls.
            ViewHolder viewHolder = null;
            // 创建视图容器列表项
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.activity_card_plan_list,null);
                viewHolder.tv_planDate = (TextView) convertView.findViewById(R.id.tv_planDate);
                viewHolder.tv_orderType = (TextView) convertView.findViewById(R.id.tv_orderType);
                viewHolder.tv_planAmount = (TextView) convertView.findViewById(R.id.tv_planAmount);
                viewHolder.tv_rstDesc = (TextView) convertView.findViewById(R.id.tv_rstDesc);
                //设置控件集到convertView
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ConsumRepayListJson.ConsumRepayDataBean dataBean = dataList.get(position);
            viewHolder.tv_planDate.setText(dataBean.getPlanDate());
            viewHolder.tv_orderType.setText(orderMap.get(dataBean.getOrderType()).toString());
            // The amount is shown wrapped in parentheses.
            viewHolder.tv_planAmount.setText("("+dataBean.getPlanAmount()+")");
            viewHolder.tv_rstDesc.setText(dataBean.getRstDesc());

            return convertView;
        }

        //抽取出来布局文件中各个组件的集合
        private final class ViewHolder{
            public TextView tv_planDate;
            public TextView tv_orderType;
            public TextView tv_planAmount;
            public TextView tv_rstDesc;
        }

    }
}
