/*
 * Builds a new repayment plan for one bank card. The user picks days in a popup calendar, enters a
 * total amount and an installment count, previews a generated schedule, and then submits it to the
 * next screen. onCreate reads the card from the launching intent and derives the selectable day
 * range from the card's bill day and repayment day. It also starts an asynchronous load of the
 * days that already carry a plan this month into selectedDays. In the popup, each day cell toggles
 * its day in selList, and the confirm button joins that list into tv_repayDay. doPlanPreview turns
 * the inputs into voList and the fee figures and records previewedInput; doSubmit continues to
 * jumpPayPage only while those figures exist and previewedInput still matches the current inputs.
 */
package h9c.com.creditcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import h9c.com.domain.HuanKuanVo;
import h9c.com.json.BankCardListJson;
import h9c.com.json.BankcardRepayDayJson;
import h9c.com.json.ConsumRepayListJson;
import h9c.com.json.ResultJson;
import h9c.com.json.UserWalletJson;
import h9c.com.util.ActivityManagerUtils;
import h9c.com.util.Constants;
import h9c.com.util.DateCalculateUtil;
import h9c.com.util.GenRandom;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Handles the six screen controls through one onClick switch on view ids. The popup's day cells
 * get their own anonymous listeners, created again each time the popup opens.
 */
public class HuanKuanJiHuaActivity extends Activity implements View.OnClickListener {

    /**
     * Log tag for every Log.e call here; Log.e is used even for ordinary progress messages.
     */
    private static final String TAG = HuanKuanJiHuaActivity.class.getSimpleName();
    private ImageView fanhui;
    /**
     * Card being planned, read once in onCreate. Its bank card id goes into every request, and its
     * bill day and repayment day strings (digits followed by 日) drive the day range, so a null
     * value makes initHuanKuanDays throw.
     */
    private BankCardListJson.BankCardInfo bankCardInfo;
    private TextView tv_submit ;
    private LinearLayout ll_repayDay;
    private TextView tv_repayDay;
    /**
     * Date parts written only by showDayDialog. mMonth holds the 0-based Calendar month until a
     * date is picked, and the 1-based month after that.
     */
    private int mYear,mMonth,mDay;
    private TextView tv_sub;
    private EditText et_repaySplitTime;
    private TextView tv_add;
    private Button btn_preview;
    /**
     * Snapshots of the four form fields. validInput refreshes all four from the views, and
     * doPlanPreview refreshes amount and count again; doSubmit, jumpPayPage and doActionPayPlan
     * send these copies instead of reading the views.
     */
    private String repayDayStr;
    private String repayCategoryStr;
    private String repayTotalAmountStr;
    private String repaySplitTimeStr;
    private ListView listView;
    private LinearLayout ll_repayCategory;
    private TextView tv_repayCategory;
    /**
     * Recreated on every open of the day picker; the picker's confirm and back buttons dismiss the
     * current instance.
     */
    private PopupWindow daySelectPopupWindow;
    /**
     * The 28 day cells of the picker, bound afresh from each newly inflated popup view; textView14
     * shows days.get(0) and textView41 shows days.get(27).
     */
    private TextView textView14;
    private TextView textView15;
    private TextView textView16;
    private TextView textView17;
    private TextView textView18;
    private TextView textView19;
    private TextView textView20;
    private TextView textView21;
    private TextView textView22;
    private TextView textView23;
    private TextView textView24;
    private TextView textView25;
    private TextView textView26;
    private TextView textView27;
    private TextView textView28;
    private TextView textView29;
    private TextView textView30;
    private TextView textView31;
    private TextView textView32;
    private TextView textView33;
    private TextView textView34;
    private TextView textView35;
    private TextView textView36;
    private TextView textView37;
    private TextView textView38;
    private TextView textView39;
    private TextView textView40;
    private TextView textView41;
    /**
     * Candidate days from genDayPeriod for the card's bill day and repayment day. The first and
     * last entries serve as start and end of the range, and a start greater than end marks a range
     * that wraps past month end.
     */
    private List<Integer> days;
    /**
     * Map from day number to Date, built beside days; the picker looks up each cell's day in it.
     */
    private Map<Integer, Date> genRepayMap;
    /**
     * Days the user has switched on in the currently open picker, in click order. It holds no
     * duplicates because every add is guarded by contains; the confirm button turns it into the
     * repay day text.
     */
    private List<Integer> selList;
    /**
     * Comma-joined selList, rebuilt from scratch by the picker's confirm button.
     */
    private StringBuffer sb;
    /**
     * Day numbers, as strings, that already carry a plan this month, filled by
     * processRtn_repayDayList. A picker cell whose text matches one of them refuses selection.
     */
    private List<String> selectedDays;
    /**
     * Every amount of the last preview, flattened in voList order: each repayment amount followed
     * by its consumption amounts.
     */
    private List<Double> amtList;
    /**
     * Rows of the last preview: each repayment row (type 20) is followed by its one or two
     * consumption rows (type 50). jumpPayPage serializes this list for the next screen.
     */
    private List<HuanKuanVo> voList;
    /**
     * Day of month when the screen was created.
     */
    private int currentDay;
    /**
     * Amount of the first repayment row of the last preview, the base of db_chargeAmount.
     */
    private double firstAmt;
    /**
     * First repayment amount as a BigDecimal; it is passed on as payAmount.
     */
    private BigDecimal db_chargeAmount;
    /**
     * Fee of the last preview: 0.8% of the total plus 0.50 per installment, rounded half-up to
     * cents.
     */
    private BigDecimal fee_chargeAmount;
    private EditText et_repayTotalAmount;
    /**
     * db_chargeAmount plus the fee, rounded to cents. It stays null until the first successful
     * preview, which is how doSubmit tells that no preview has happened.
     */
    private BigDecimal real_chargeAmount;
    /**
     * Raw server list behind selectedDays; each entry may hold several comma-separated days.
     */
    private List<String> repayDayList;
    // 预览计划时的还款日期、总金额、分期次数
    private String previewedInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs setup in a fixed order: read the card, set the layout, create the shared
        // collections, bind the views, attach listeners, compute the day range, then start loading
        // this month's already planned days.
        super.onCreate(savedInstanceState);

        Log.e(TAG,"新增还款计划页初始化了...");

        //获得从列表页面传递过来的对象
        Intent intent = this.getIntent();
        // The caller must put a Serializable BankCardInfo under the key "bankCardInfo". Without it
        // this is null, and initHuanKuanDays fails on getBillDay.
        this.bankCardInfo = (BankCardListJson.BankCardInfo) intent.getSerializableExtra("bankCardInfo");
        Log.e(TAG,"bankCardInfo="+ this.bankCardInfo);

        // Must come before initView, because findViewById only finds views after the layout is
        // set.
        setContentView(R.layout.activity_huan_kuan_ji_hua);
        // These collections must exist before any listener or callback touches them. selectedDays
        // starts empty and is filled only when the server answers, so days picked before that are
        // not checked against existing plans.
        sb = new StringBuffer("");
        selList = new ArrayList<>();
        selectedDays = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Calendar.DATE is the day of the month, e.g. 17 on the seventeenth.
        currentDay = c.get(Calendar.DATE);

        // initView must run before initListener, which attaches listeners to the views that
        // initView finds.
        initView();
        initListener();
        // days and genRepayMap must be ready before the picker opens, because the picker reads
        // both.
        initHuanKuanDays();
        // Returns at once; the list arrives later through processRtn_repayDayList.
        initUsedDays4HuanKuan();
    }

    //获得当前月份已经执行的日期列表
    private void initUsedDays4HuanKuan() {
        String uri = "http://203.0.113.10:8099/cardSec/orderFacade/findRepayDayList";
        RequestParams reqParam = new RequestParams(uri);
        // Sends the card id and the current month string from DateCalculateUtil.getCurrentMonth.
        reqParam.addBodyParameter("bankCardId",bankCardInfo.getBankCardId());
        reqParam.addBodyParameter("repayDay", DateCalculateUtil.getCurrentMonth());

        // Asynchronous post: onSuccess hands the raw body to processRtn_repayDayList. On error
        // only a toast appears, and selectedDays keeps whatever it held.
        x.http().post(reqParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                processRtn_repayDayList(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The toast asks the user to retry later; no retry is scheduled here.
                Toast.makeText(HuanKuanJiHuaActivity.this, "获得用户当前月的还款日信息失败，稍后重试！", Toast.LENGTH_SHORT).show();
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
     * Parses the reply with Gson and copies each listed day into selectedDays only when errCode is
     * "0"; any other code leaves selectedDays unchanged.
     */
    private void processRtn_repayDayList(String json) {
        Gson gson = new Gson();
        BankcardRepayDayJson bankcardRepayDayJson = gson.fromJson(json, BankcardRepayDayJson.class);
        String errCode = bankcardRepayDayJson.getErrCode();
        if(errCode.equals("0")){
            this.repayDayList = bankcardRepayDayJson.getData();
            // Each entry may list several days. For example, data ["9,28", "15"] appends "9", "28"
            // and "15". Entries are appended, so earlier contents stay.
            for (Iterator iterator = repayDayList.iterator(); iterator.hasNext();) {
                String s = (String)iterator.next();
                String[] split = s.split(",");
                for(int i = 0;i < split.length;i++){
                    selectedDays.add(split[i]);
                }
            }
            Log.e(TAG, "selectedRepayDays=" + selectedDays);
        }
    }

    /**
     * Posts the user token and mobile name to fetch the wallet; the reply goes to callbackItf.
     */
    private void initUserAcctData() {
        String uri = "http://203.0.113.10:8099/cardSec/mobileUserFacade/getMobileUserWallet";
        RequestParams reqParam = new RequestParams(uri);
        reqParam.addBodyParameter("_token",Constants.USER_TOKEN);
        reqParam.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());

        x.http().post(reqParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callbackItf(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(HuanKuanJiHuaActivity.this, "获得用户钱包余额失败，稍后重试！", Toast.LENGTH_SHORT).show();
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
     * Parses the wallet reply; its only visible effect is a toast of errMessage.
     */
    private void callbackItf(String json) {
        Gson gson = new Gson();
        UserWalletJson userWalletJson = gson.fromJson(json, UserWalletJson.class);
        String errCode = userWalletJson.getErrCode();
        // The second test implies the first, so the toast appears exactly when errCode is "2".
        if(!errCode.equals("0") && errCode.equals("2")){
            Toast.makeText(this,userWalletJson.getErrMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    //初始化选择日期的数据
    private void initHuanKuanDays() {
        // Day strings look like "28日", and the digits before 日 are parsed: "28日" gives 28. A
        // string without 日 makes substring throw, because indexOf returns -1.
        String billDay = this.bankCardInfo.getBillDay();
        String card_repayDay = this.bankCardInfo.getRepayDay();

        int it_billDay = Integer.parseInt(billDay.substring(0,billDay.indexOf("日")));              // 账单日
        int it_cardRepayDay = Integer.parseInt(card_repayDay.substring(0,card_repayDay.indexOf("日")));   // 银行还款日

        // If genDayPeriod throws ParseException, days keeps this empty list and genRepayMap stays
        // null. If only genRepayMap throws, days keeps the computed list.
        days = new ArrayList<>();
        try {
            days = DateCalculateUtil.genDayPeriod(it_billDay, it_cardRepayDay);
            genRepayMap = DateCalculateUtil.genRepayMap(it_billDay, it_cardRepayDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes this activity the click handler of the back arrow, submit text, repay-day row, minus
     * and plus buttons and preview button.
     */
    private void initListener() {
        fanhui.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_repayDay.setOnClickListener(this);
        tv_sub.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        // Removing the key listener stops keyboard edits, so the count changes only through
        // addNumber and subNumber.
        et_repaySplitTime.setKeyListener(null);
        btn_preview.setOnClickListener(this);
    }

    /**
     * Binds the form views; the ids of the back arrow, submit text, minus and plus buttons and
     * preview button are the ones onClick switches on.
     */
    private void initView() {
        fanhui = (ImageView) findViewById(R.id.imageView31);
        tv_submit = (TextView) findViewById(R.id.textView117);
        ll_repayDay = (LinearLayout) findViewById(R.id.ll_repayDay);
        tv_repayDay = (TextView) findViewById(R.id.tv_repayDay);
        tv_repayCategory = (TextView) findViewById(R.id.tv_repayCategory);
        ll_repayCategory = (LinearLayout) findViewById(R.id.ll_repayCategory);
        et_repayTotalAmount = (EditText) findViewById(R.id.et_repayTotalAmount);
        tv_sub = (TextView) findViewById(R.id.textView140);
        et_repaySplitTime = (EditText) findViewById(R.id.et_repaySplitTime);
        tv_add = (TextView) findViewById(R.id.textView141);
        btn_preview = (Button) findViewById(R.id.button5);
        listView = (ListView) findViewById(R.id.listView2);
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id; ids not listed fall through and are ignored.
        switch(v.getId()){
            case R.id.ll_repayDay:
                doRepayDay();
                break;
            case R.id.imageView31:
                doReturn();
                break;
            case R.id.textView117:
                doSubmit();
                break;
            case R.id.textView140:
                subNumber();
                break;
            case R.id.textView141:
                addNumber();
                break;
            case R.id.button5:
                doPlanPreview();
                break;
        }
    }

    /**
     * Submit path: validInput refreshes the snapshots. The preview results must exist and match
     * the current inputs before the confirmation dialog appears.
     */
    private void doSubmit() {
        if(validInput()){
            // real_chargeAmount is set only by doPlanPreview, so null means no preview yet.
            if(this.real_chargeAmount == null){
                Toast.makeText(HuanKuanJiHuaActivity.this,"请先点击按钮：新增计划到列表",Toast.LENGTH_SHORT).show();
            }else if(!(repayDayStr + ";" + repayTotalAmountStr + ";" + repaySplitTimeStr).equals(previewedInput)){
                // Reached when the day;amount;count key differs from the one doPlanPreview stored.
                // Changing the days, amount or count after a preview forces a new one, while the
                // category is not part of the key.
                Toast.makeText(HuanKuanJiHuaActivity.this,"请先预览计划再提交！",Toast.LENGTH_SHORT).show();
            }else{
                // Shows the amount that must be spent first (real_chargeAmount), and continues to
                // the next screen only on OK.
                new AlertDialog.Builder(this)
                        .setMessage("您需要消费总金额："+ this.real_chargeAmount.doubleValue() +" 才能执行还款计划。")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // jumpPayPage starts the next screen; the dialog's flag is then
                                // written through canCloseDialog.
                                jumpPayPage();
                                canCloseDialog(dialogInterface,true);
                            }
                        }).setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    canCloseDialog(dialogInterface,true);
                                }
                        }).show();
            }
        }
    }

    /**
     * Packs the previewed plan into extras and opens SelectDataActivity. It reads the snapshots
     * and BigDecimal fields set by validInput and doPlanPreview, so it needs a completed preview.
     */
    private void jumpPayPage() {
        Intent intent = new Intent(this, SelectDataActivity.class);
        // FLAG_ACTIVITY_FORWARD_RESULT passes any result request made of this activity on to
        // SelectDataActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        // Registers this activity with ActivityManagerUtils before anything else, including the
        // early return below.
        ActivityManagerUtils.getInstance().addActivity(this);

        Bundle bundle = new Bundle();
        bundle.putString("bankCardId",bankCardInfo.getBankCardId());
        bundle.putString("repayDay",repayDayStr);
        bundle.putString("repayCategory",repayCategoryStr);
        bundle.putString("repayTotalAmount",repayTotalAmountStr);
        bundle.putString("repaySplitTime",repaySplitTimeStr);
        // Amounts travel as strings of their double values; a fee of 9.50 becomes "9.5".
        bundle.putString("fee", fee_chargeAmount.doubleValue() + "");
        bundle.putString("payAmount",db_chargeAmount.doubleValue() + "");
        bundle.putString("totalAmount",real_chargeAmount.doubleValue() + "");
        // Bill day and card repayment day are passed in their raw form, e.g. "28日".
        bundle.putString("billDay",bankCardInfo.getBillDay());
        bundle.putString("cardRepayDay",bankCardInfo.getRepayDay());

        StringBuffer huanKuanListSb = new StringBuffer();
        // Without preview rows nothing is started. This check runs after the bundle is built, so
        // that bundle is discarded.
        if(voList == null || voList.size() == 0){
            Toast.makeText(this, "请先预览计划再提交！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Serializes each row as type,amount,day, with rows joined by semicolons, e.g.
        // "20,350.27,15;50,200.1,15;50,150.17,15". The days are the ones rewritten by the sort
        // step in doPlanPreview.
        for(int i = 0;i < voList.size();i++){
            HuanKuanVo vo = voList.get(i);
            huanKuanListSb.append(vo.getOrderType()).append(",").append(vo.getAmt()).append(",").append(vo.getRepayDay());
            if(i < voList.size() -1){
                huanKuanListSb.append(";");
            }
        }
        String huanKuanList = huanKuanListSb.toString();
        bundle.putString("huanKuanList",huanKuanList);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Writes the private field mShowing, declared on the superclass of the dialog's runtime class,
     * through reflection. Any failure, such as the field not existing, is printed and ignored.
     */
    private void canCloseDialog(DialogInterface dialogInterface, boolean b) {
        try {
            Field mShowing = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            mShowing.setAccessible(true);
            mShowing.set(dialogInterface, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the plan fields straight to the server, using the snapshots from validInput; the reply
     * goes to processRtnInfo.
     */
    private void doActionPayPlan() {
        String uri = "http://203.0.113.10:8099/cardSec/orderFacade/addRepayPlan";
        RequestParams reqParam = new RequestParams(uri);
        reqParam.addBodyParameter("_token",Constants.USER_TOKEN);
        reqParam.addBodyParameter("mobileName",Constants.UserInfo.getMobileName());
        reqParam.addBodyParameter("bankCardId",bankCardInfo.getBankCardId());
        reqParam.addBodyParameter("repayDay",repayDayStr);
        reqParam.addBodyParameter("repayCategory",repayCategoryStr);
        reqParam.addBodyParameter("repayTotalAmount",repayTotalAmountStr);
        reqParam.addBodyParameter("repaySplitTime",repaySplitTimeStr);

        // On a network error only a toast appears, and no plan state changes.
        x.http().post(reqParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                processRtnInfo(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(HuanKuanJiHuaActivity.this, "添加还款计划失败，稍后重试！", Toast.LENGTH_SHORT).show();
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
     * Handles the add-plan reply by errCode. "0" closes the screen with result 20, "2" opens the
     * login screen, and "1" shows the server message. Any other code, or a null one, does nothing,
     * because each constant is on the left of equals.
     */
    private void processRtnInfo(String json) {
        Gson gson = new Gson();
        ResultJson resultJson = gson.fromJson(json, ResultJson.class);
        String errCode = resultJson.getErrCode();
        if("0".equals(errCode)){
            Toast.makeText(this,"添加还款计划成功！",Toast.LENGTH_SHORT).show();
            // Result code 20 tells the caller a plan was added; finish follows so the screen
            // closes with it.
            setResult(20);
            finish();
        }else if("2".equals(errCode)){
            Toast.makeText(this,"用户令牌无效！",Toast.LENGTH_SHORT).show();
            // This screen stays open beneath the login screen.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);

        }else if("1".equals(errCode)){
            Toast.makeText(this,"错误信息："+resultJson.getErrMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    private void doReturn() {
        // Closes the screen without setting a result code.
        finish();
    }

    /**
     * Builds the preview in several steps. It validates the form and checks that the chosen days
     * can hold the installments at two per day. It then generates the repayment amounts with one
     * or two consumption rows each, computes the fee and the total to spend, records
     * previewedInput and shows the rows in listView.
     */
    private void doPlanPreview() {
        if(validInput()){
            // Re-reads amount and count; the count comes from the read-only field kept by
            // addNumber and subNumber.
            repayTotalAmountStr = et_repayTotalAmount.getText().toString();
            repaySplitTimeStr = et_repaySplitTime.getText().toString();

            int splitTime = Integer.parseInt(repaySplitTimeStr);
            double totalAmt = Double.parseDouble(repayTotalAmountStr);

            // GenRandom supplies the repayment amounts. The loop below reads planDays at the same
            // positions as this list, so it must return no more than splitTime entries.
            List<Double> splitList = GenRandom.genRandomDouble(splitTime, totalAmt);
            // The comma-joined day text written by the picker.
            String repayDay = repayDayStr;    // like 9,28

            Log.e(TAG,"repayDay=" + repayDay);

            // start and end are the first and last candidate days, e.g. 28 and 7 for a range
            // wrapping past month end.
            int start = days.get(0);
            int end = days.get(days.size() - 1);
            // genRepayDays turns the selected days and the range into the plan's day strings; the
            // size of its result bounds how many installments fit.
            List<String> repayDays = DateCalculateUtil.genRepayDays(repayDay, start, end);
            int rangeInt = repayDays.size();

            // At most two installments per day: 2 days allow 4 installments, so a count of 5 shows
            // the toast and returns. The previous preview's fields are left as they were.
            int maxTimes = repayDays.size() * 2;
            if(maxTimes < splitTime){
                System.out.println("每天最多2笔");
                Toast.makeText(this,"每天再分最多2笔",Toast.LENGTH_SHORT).show();
                return;
            }


            List<String> planDays = new ArrayList<String>();
            // 分期次数超过可选日期数时，从头循环使用日期
            for(int i = 0;i < splitTime;i++){
                // Because splitTime is at most twice repayDays.size(), i - size stays in range.
                // Days ["9","28"] with a count of 3 give ["9","28","9"].
                if(i < repayDays.size()){
                    planDays.add(repayDays.get(i));
                }else{
                    planDays.add(repayDays.get(i - repayDays.size()));
                }
            }
            Log.e(TAG,"生成新还款日期over");

            // Both lists are replaced on every preview that gets this far.
            amtList = new ArrayList<>();

            voList = new ArrayList<>();
            for(int i = 0;i < splitList.size();i++){
                Double amt = splitList.get(i);
                String planDay = planDays.get(i);

                HuanKuanVo repayVo = new HuanKuanVo();
                // Type 20 marks a repayment row; the adapter maps 20 to its repayment label.
                repayVo.setOrderType("20");
                repayVo.setAmt(amt);
                repayVo.setRepayDay(planDay);

                voList.add(repayVo);
                amtList.add(amt);

                // Integer part of the amount, e.g. 2.8 gives 2.
                int totalInt = (int) amt.doubleValue();

                List<Double> consList;
                // Amounts whose integer part is above 2 are split by GenRandom into two
                // consumption amounts. Smaller ones, e.g. 2.8, become a single consumption row of
                // the whole amount.
                if(totalInt > 2){
                    // 把总额amt生成消费list
                    consList = GenRandom.genRandomDouble(2, amt);
                }else{
                    consList = new ArrayList<>();
                    consList.add(amt);
                }

                for (Double d:consList){
                    HuanKuanVo consumeVo = new HuanKuanVo();
                    // Type 50 marks the consumption rows, which follow their repayment row and
                    // share its day.
                    consumeVo.setOrderType("50");
                    consumeVo.setAmt(d);
                    consumeVo.setRepayDay(planDay);
                    voList.add(consumeVo);
                }
                // amtList mirrors voList: the repayment amount, then its consumption amounts.
                amtList.addAll(consList);
            }
            Log.e(TAG, "amtList=" + amtList);

            Log.e(TAG,"生成集合volist");

            // When splitList is not empty, index 0 is the first repayment row, since each
            // iteration adds the repayment before its consumption rows.
            firstAmt = voList.get(0).getAmt();
            // new BigDecimal(double) keeps the exact binary value (0.1 becomes
            // 0.1000000000000000055...). The setScale below rounds the sum back to cents.
            db_chargeAmount = new BigDecimal(firstAmt);
            // 0.0080 of the total: a total of 1000 gives 8.0000.
            fee_chargeAmount = new BigDecimal(totalAmt).multiply(new BigDecimal("0.0080"));
            //加上分期金额
            BigDecimal time_amt = new BigDecimal(splitTime * 0.50);
            fee_chargeAmount = fee_chargeAmount.add(time_amt).setScale(2,BigDecimal.ROUND_HALF_UP);
            //最后还需要扣除本金与费用
            real_chargeAmount = db_chargeAmount.add(fee_chargeAmount).setScale(2,BigDecimal.ROUND_HALF_UP);
            // Recorded only after the figures above are complete, in the same day;amount;count
            // form that doSubmit rebuilds, e.g. "9,28;1000;3".
            previewedInput = repayDayStr + ";" + repayTotalAmountStr + ";" + repaySplitTimeStr;
            Log.e(TAG,"设置首笔金额");

            // One display bean per voList row, in the same order, each with the status text 未执行.
            List<ConsumRepayListJson.ConsumRepayDataBean> datas = new ArrayList<>();
            for (HuanKuanVo vo : voList) {
                ConsumRepayListJson.ConsumRepayDataBean data = new ConsumRepayListJson.ConsumRepayDataBean();
                data.setOrderType(vo.getOrderType());
                data.setPlanDate(vo.getRepayDay());
                data.setPlanAmount(vo.getAmt()+"");
                data.setRstDesc("未执行");
                datas.add(data);
            }

            //对集合中的vo按day排序
            List<String> dayList = new ArrayList<>();
            // Collects the day of every row; Collections.sort then orders the strings by
            // character, e.g. "15" before "20".
            for (HuanKuanVo vo : voList) {
                dayList.add(vo.getRepayDay());
            }
            Collections.sort(dayList);
            System.out.println(dayList);

            List<HuanKuanVo> newList = new ArrayList<>();
            // Gives the k-th sorted day to the k-th row, while types and amounts keep their order.
            // With days ["20","15"] and two consumption rows per repayment, the rows dated
            // 20,20,20,15,15,15 become 15,15,15,20,20,20, so the first repayment group is
            // relabeled to day 15.
            for(int i = 0;i < dayList.size();i++){
                HuanKuanVo v = voList.get(i);
                v.setRepayDay(dayList.get(i));
                voList.set(i,v);
                newList.add(v);

                // The display beans get the same dates, so listView and voList stay aligned.
                ConsumRepayListJson.ConsumRepayDataBean data = datas.get(i);
                data.setPlanDate(dayList.get(i));
                datas.set(i,data);
            }

            // A new adapter for each preview replaces the previous list.
            listView.setAdapter(new MyListViewAdapter(this,datas));
        }
    }

    /**
     * Shows the preview beans, one per row: date, type label, amount in parentheses and status
     * text.
     */
    class MyListViewAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private Context context;
        /**
         * Maps order type codes to labels: 10 consumption (消费), 20 repayment (还款), 30 top-up (充值),
         * 40 withdrawal (提现), 50 repayment consumption (还款消费).
         */
        private Map orderMap = new HashMap();
        private List<ConsumRepayListJson.ConsumRepayDataBean> dataList;

        /**
         * Keeps a reference to the given list, not a copy.
         */
        MyListViewAdapter(Context context, List<ConsumRepayListJson.ConsumRepayDataBean> dataList) {
            this.context = context;
            this.dataList = dataList;
            this.layoutInflater = LayoutInflater.from(context);
            orderMap.put("10", "消费");
            orderMap.put("20", "还款");
            orderMap.put("30", "充值");
            orderMap.put("40", "提现");
            orderMap.put("50", "还款消费");
        }

        @Override
        public int getCount() {
            return this.dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return this.dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a row only when no recycled view is supplied, and caches its four text
            // views in a ViewHolder tag so recycled rows skip the lookups.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.activity_card_plan_list, null);
                holder.tv_planDate = (TextView) view.findViewById(R.id.tv_planDate);
                holder.tv_orderType = (TextView) view.findViewById(R.id.tv_orderType);
                holder.tv_planAmount = (TextView) view.findViewById(R.id.tv_planAmount);
                holder.tv_rstDesc = (TextView) view.findViewById(R.id.tv_rstDesc);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ConsumRepayListJson.ConsumRepayDataBean dataBean = dataList.get(i);
            holder.tv_planDate.setText(dataBean.getPlanDate());
            // The bean's type must be one of the five mapped codes; an unmapped code yields null,
            // and toString then throws.
            holder.tv_orderType.setText(orderMap.get(dataBean.getOrderType()).toString());

            // The amount is wrapped in parentheses, e.g. "(350.27)".
            holder.tv_planAmount.setText("("+dataBean.getPlanAmount()+")");
            holder.tv_rstDesc.setText(dataBean.getRstDesc());
            return view;
        }

        /**
         * Holder for one row's four text views, stored as the row's tag.
         */
        private final class ViewHolder {
            public TextView tv_planDate;
            public TextView tv_orderType;
            public TextView tv_planAmount;
            public TextView tv_rstDesc;
        }
    }

    /**
     * Copies the four form texts into the snapshot fields and logs them. It returns true only when
     * a day is chosen and the amount is present and not below 99.999. The checks run in that
     * order, and each failure shows one toast.
     */
    private boolean validInput() {
        boolean isValid = false;
        repayDayStr = tv_repayDay.getText().toString();
        repayCategoryStr = tv_repayCategory.getText().toString();
        repayTotalAmountStr = et_repayTotalAmount.getText().toString();
        repaySplitTimeStr = et_repaySplitTime.getText().toString();

        Log.e(TAG,"repayDayStr="+repayDayStr+";"+"repayCategoryStr="+repayCategoryStr+";"+"repayTotalAmountStr="+repayTotalAmountStr+";"+"repaySplitTimeStr="+repaySplitTimeStr);

        // Empty when the picker was never confirmed, or was confirmed with no day switched on.
        if(TextUtils.isEmpty(repayDayStr)){
            Log.e(TAG,"还款日期为空>>>");
            Toast.makeText(this,"请选择还款日期",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(repayTotalAmountStr)){
            Toast.makeText(this,"请输入还款总金额",Toast.LENGTH_SHORT).show();
        }else if(Double.parseDouble(repayTotalAmountStr) < 99.999){
            Toast.makeText(this,"还款总金额必须大于等于100元",Toast.LENGTH_SHORT).show();
        }else{
            isValid = true;
        }

        return isValid;
    }

    /**
     * Mirrors the count shown in et_repaySplitTime, starting at 1; the field shows its layout text
     * until the first plus or minus click.
     */
    private int defaultTimes = 1;
    private void addNumber() {
        // No upper limit here; doPlanPreview rejects counts above twice the number of plan days.
        defaultTimes = defaultTimes + 1;
        et_repaySplitTime.setText(""+defaultTimes);
    }

    private void subNumber() {
        // Keeps the count at 1 or more; at 1, a click changes nothing.
        if(defaultTimes > 1){
            defaultTimes = defaultTimes - 1;
            et_repaySplitTime.setText(""+defaultTimes);
        }
    }

    /**
     * Opens the day picker.
     */
    private void doRepayDay() {
        callPopDaySelectDialog();
    }

    /**
     * Builds a fresh day-picker popup each time it is called. It fills the 28 cells from days and
     * decides, per cell, whether that cell can be clicked given today's date and the card's bill
     * and repayment days. It also wires the confirm button to write selList into tv_repayDay.
     */
    private void callPopDaySelectDialog() {

        // 新弹出的日期都未选中，之前选的日期作废
        selList.clear();
        View popupWindowView = getLayoutInflater().inflate(R.layout.activity_select_data, null);
        // Full width, content height, and focusable, so the popup takes input while it is open.
        daySelectPopupWindow = new PopupWindow(popupWindowView, WindowManager.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);

        //对popupwindow的背景处理
        ColorDrawable dw  = new ColorDrawable(Color.WHITE);
        // Gives the popup a white background drawable.
        daySelectPopupWindow.setBackgroundDrawable(dw);

        // Centers the popup; the parent passed is a newly inflated copy of the main layout.
        daySelectPopupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_main, null), Gravity.CENTER, 0, 0);

        // Dims the activity to half opacity. The dismiss listener restores full opacity whichever
        // button closes the popup.
        backgroundAlpha(0.5f);
        daySelectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        // Returns false, so this listener consumes no touches on the popup content.
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Back button of the popup: it dismisses without touching tv_repayDay, so the previous
        // text stays.
        TextView tv_rtn = (TextView) popupWindowView.findViewById(R.id.textView11);
        tv_rtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                daySelectPopupWindow.dismiss();
            }
        });

        String billDay = bankCardInfo.getBillDay();   //"28日"
        String card_repayDay = bankCardInfo.getRepayDay();

        // Same parsing as in initHuanKuanDays: "28日" gives 28.
        int it_billDay = Integer.parseInt(billDay.substring(0,billDay.indexOf("日")));              // 账单日
        int it_cardRepayDay = Integer.parseInt(card_repayDay.substring(0,card_repayDay.indexOf("日")));   // 银行还款日

        boolean isBillDayGreaterThanRepayDay;
        // True when the bill day falls later in the month than the repayment day, e.g. bill 28 and
        // repayment 7, so the cycle crosses month end. Equal days count as false.
        if(it_billDay > it_cardRepayDay){
            isBillDayGreaterThanRepayDay = true;
        }else{
            isBillDayGreaterThanRepayDay = false;
        }


        // Cells are looked up in this popup's view, not in the activity's layout.
        textView14 = (TextView) popupWindowView.findViewById(R.id.textView14);
        textView15 = (TextView) popupWindowView.findViewById(R.id.textView15);
        textView16 = (TextView) popupWindowView.findViewById(R.id.textView16);
        textView17 = (TextView) popupWindowView.findViewById(R.id.textView17);
        textView18 = (TextView) popupWindowView.findViewById(R.id.textView18);
        textView19 = (TextView) popupWindowView.findViewById(R.id.textView19);
        textView20 = (TextView) popupWindowView.findViewById(R.id.textView20);
        textView21 = (TextView) popupWindowView.findViewById(R.id.textView21);
        textView22 = (TextView) popupWindowView.findViewById(R.id.textView22);
        textView23 = (TextView) popupWindowView.findViewById(R.id.textView23);
        textView24 = (TextView) popupWindowView.findViewById(R.id.textView24);
        textView25 = (TextView) popupWindowView.findViewById(R.id.textView25);
        textView26 = (TextView) popupWindowView.findViewById(R.id.textView26);
        textView27 = (TextView) popupWindowView.findViewById(R.id.textView27);
        textView28 = (TextView) popupWindowView.findViewById(R.id.textView28);
        textView29 = (TextView) popupWindowView.findViewById(R.id.textView29);
        textView30 = (TextView) popupWindowView.findViewById(R.id.textView30);
        textView31 = (TextView) popupWindowView.findViewById(R.id.textView31);
        textView32 = (TextView) popupWindowView.findViewById(R.id.textView32);
        textView33 = (TextView) popupWindowView.findViewById(R.id.textView33);
        textView34 = (TextView) popupWindowView.findViewById(R.id.textView34);
        textView35 = (TextView) popupWindowView.findViewById(R.id.textView35);
        textView36 = (TextView) popupWindowView.findViewById(R.id.textView36);
        textView37 = (TextView) popupWindowView.findViewById(R.id.textView37);
        textView38 = (TextView) popupWindowView.findViewById(R.id.textView38);
        textView39 = (TextView) popupWindowView.findViewById(R.id.textView39);
        textView40 = (TextView) popupWindowView.findViewById(R.id.textView40);
        textView41 = (TextView) popupWindowView.findViewById(R.id.textView41);

        // Writes days into the cells in order. With fewer than 28 days the remaining cells keep
        // their layout text, and days beyond the 28th are not shown.
        int validSize = days.size();
        for(int i = 0;i < validSize;i++){
            // Indices 0 to 6 go through this first chain.
            if(i == 0){
                textView14.setText(""+String.valueOf(days.get(i)));
            }else if(i == 1){
                textView15.setText(""+String.valueOf(days.get(i)));
            }else if(i == 2){
                textView16.setText(""+String.valueOf(days.get(i)));
            }else if(i == 3){
                textView17.setText(""+String.valueOf(days.get(i)));
            }else if(i == 4){
                textView18.setText(""+String.valueOf(days.get(i)));
            }else if(i == 5){
                textView19.setText(""+String.valueOf(days.get(i)));
            }else if(i == 6){
                textView20.setText(""+String.valueOf(days.get(i)));
            }

            // Indices 7 to 27 go through a second chain; each index still matches exactly one
            // branch.
            if(i == 7){
                textView21.setText(""+String.valueOf(days.get(i)));
            }else if(i == 8){
                textView22.setText(""+String.valueOf(days.get(i)));
            }else if(i == 9){
                textView23.setText(""+String.valueOf(days.get(i)));
            }else if(i == 10){
                textView24.setText(""+String.valueOf(days.get(i)));
            }else if(i == 11){
                textView25.setText(""+String.valueOf(days.get(i)));
            }else if(i == 12){
                textView26.setText(""+String.valueOf(days.get(i)));
            }else if(i == 13){
                textView27.setText(""+String.valueOf(days.get(i)));
            }else if(i == 14){
                textView28.setText(""+String.valueOf(days.get(i)));
            }else if(i == 15){
                textView29.setText(""+String.valueOf(days.get(i)));
            }else if(i == 16){
                textView30.setText(""+String.valueOf(days.get(i)));
            }else if(i == 17){
                textView31.setText(""+String.valueOf(days.get(i)));
            }else if(i == 18){
                textView32.setText(""+String.valueOf(days.get(i)));
            }else if(i == 19){
                textView33.setText(""+String.valueOf(days.get(i)));
            }else if(i == 20){
                textView34.setText(""+String.valueOf(days.get(i)));
            }else if(i == 21){
                textView35.setText(""+String.valueOf(days.get(i)));
            }else if(i == 22){
                textView36.setText(""+String.valueOf(days.get(i)));
            }else if(i == 23){
                textView37.setText(""+String.valueOf(days.get(i)));
            }else if(i == 24){
                textView38.setText(""+String.valueOf(days.get(i)));
            }else if(i == 25){
                textView39.setText(""+String.valueOf(days.get(i)));
            }else if(i == 26){
                textView40.setText(""+String.valueOf(days.get(i)));
            }else if(i == 27){
                textView41.setText(""+String.valueOf(days.get(i)));
            }

        }

        // Formatting today as yyyy-MM-dd and parsing it back drops the time of day.
        String nowStr = DateCalculateUtil.formatDate(new Date(), "yyyy-MM-dd");
        Date now = DateCalculateUtil.parseDate(nowStr, "yyyy-MM-dd");
        Log.e("----------------o===",nowStr);

        // 生成还款日期的区间范围
        int start = days.get(0);
        int end = days.get(days.size() - 1);
        // getDate is the day of the month of that date, e.g. 17.
        int nowDay = now.getDate();

        // Every cell below applies the same rule. When bill day ≤ repayment day, a day is
        // clickable if it is today or later. When bill day > repayment day, the result depends on
        // where today falls relative to both days. Cells that are not clickable get no listener.
        boolean canSelected;
        // Cell for days.get(0); it gets no listener when its text is empty.
        if(!TextUtils.isEmpty(textView14.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView14.getText().toString()));
            // Starts unclickable; each branch below can only turn it on.
            canSelected =false;

            // Non-wrapping cycle: a day is clickable if it is today or later. With bill 5,
            // repayment 25 and today 10, day 12 passes and day 8 does not.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView14.getText().toString()) >= nowDay){
                    canSelected = true;
                }

            }else if(isBillDayGreaterThanRepayDay){
                // Wrapping cycle, today on or after the bill day: a day passes if it is today or
                // later, or earlier than the bill day. With bill 28, repayment 7 and today 29, day
                // 30 passes the first test and day 3 the second.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView14.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView14.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Today between the repayment day and the bill day (bill 28, repayment 7,
                    // today 15) leaves every cell off. On or before the repayment day (today 4),
                    // days from 4 on pass.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        if(Integer.parseInt(textView14.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Only clickable cells get a listener. The anonymous listener keeps start, end and
            // nowDay as they were when the popup opened.
            if(canSelected){
                textView14.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // selectedDays holds strings, so the match is on the cell text, e.g. "9".
                        // A match only shows a toast and leaves the cell unchanged.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {

                            int int_day = Integer.parseInt(clickedDay);
                            // start greater than end means the range wraps past month end, like
                            // the 28~7 case in the comment below.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // With start 28, end 7 and today 3, clicking 30 lands here,
                                    // since 3 < 28 and 30 > 7; clicking 5 goes on to the toggle.
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // The text color is the selection state: white text means
                                    // selected. This flips it, to black on white for off and white
                                    // on the highlight color for on. The layout's initial text
                                    // color must not be white, or the first click reads as a
                                    // deselect.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    // Reads the color just set to decide whether the day joins or
                                    // leaves selList.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        Log.e(TAG,"......... slected ........");
                                        String dayText = textView14.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // The contains guard keeps selList free of duplicates.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView14.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // it is an Integer, so remove(Object) runs and deletes
                                            // that value rather than the element at that index;
                                            // removing 9 from [15, 9] leaves [15].
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // The range does not wrap, so there is no range check; the
                                // clickability test above already limits which cells listen.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                // Same bookkeeping as in the wrapping branch: white text adds the
                                // day, any other color removes it.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    Log.e(TAG,"......... slected ........");
                                    String dayText = textView14.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView14.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

            }
        }


        // Cell for days.get(1), judged by the same rules as the first cell.
        if(!TextUtils.isEmpty(textView15.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView15.getText().toString()));
            // Reset before the rules run, since each cell is judged on its own.
            canSelected =false;

            // Bill 1, repayment 20, today 20: day 20 passes because the test is ≥, and day 19 does
            // not.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView15.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 25, repayment 10, today 26: day 27 is after today and day 24 is before the
                // bill day, so both pass.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView15.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    // This test is independent of the one above; either one makes the cell
                    // clickable.
                    if(Integer.parseInt(textView15.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 25, repayment 10, today 12: today lies after the repayment day and
                    // before the bill day, so nothing is clickable.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 25, repayment 10, today 9: day 9 and later pass, and day 8 does
                        // not.
                        if(Integer.parseInt(textView15.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // A cell left unclickable has no listener, so tapping it runs no code here.
            if(canSelected){
                textView15.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String clickedDay = ((TextView) v).getText().toString();

                        // A day that already holds a plan this month cannot be selected, even
                        // though its cell listens.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrapping range, e.g. start 25 and end 10.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Start 25, end 10, today 9: clicking 26 is refused because 9
                                    // < 25 and 26 > 10. With today 27 the first test fails, and 26
                                    // toggles normally.
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Flips the highlight according to the current text color.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView15.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Adds the day in click order; the confirm button
                                            // keeps that order in the text.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView15.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Removal by value, because the argument is an Integer
                                            // object.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Non-wrapping range: the toggle runs directly.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView15.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView15.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

            }
        }


        // Cell for days.get(2).
        if(!TextUtils.isEmpty(textView16.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView16.getText().toString()));
            // Cleared for this cell before the rules are evaluated.
            canSelected =false;

            // Bill 10, repayment 28, today 3: days from 3 on are clickable, and days 1 and 2 are
            // not.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView16.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 20, repayment 5, today 20: day 20 passes the ≥ test, and day 19 passes the
                // earlier-than-bill-day test.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView16.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView16.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 20, repayment 5, today 6: just past the repayment day, so every cell
                    // stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 20, repayment 5, today 5: only the ≥ test applies, so day 5 passes
                        // and day 4 does not.
                        if(Integer.parseInt(textView16.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Attaches the toggle listener only to a clickable cell.
            if(canSelected){
                textView16.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Checked before any range test, so an already planned day gives the same
                        // toast whatever the range.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // The wrap check applies only when start exceeds end.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Start 20, end 5, today 2: clicking 22 is refused (2 < 20 and
                                    // 22 > 5), and clicking 4 toggles.
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // White text marks selection; each flip sets text and
                                    // background together.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    // The color after the flip decides between add and remove.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView16.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Added at most once.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView16.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Value removal through remove(Object).
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // No wrap: toggles without a range check.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                // Bookkeeping after the flip, as in the wrapping branch.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView16.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView16.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

            }
        }


        // Cell for days.get(3).
        if(!TextUtils.isEmpty(textView17.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView17.getText().toString()));
            canSelected =false;

            // Bill 8, repayment 26, today 14: day 14 passes and day 13 does not.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView17.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 27, repayment 6, today 28: day 31 passes as today or later, and day 26 as
                // earlier than the bill day.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView17.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView17.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 27, repayment 6, today 10: after the repayment day but before the bill
                    // day, so this cell stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 27, repayment 6, today 6: on the repayment day itself, days from 6
                        // on still pass.
                        if(Integer.parseInt(textView17.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Listener only for a clickable cell.
            if(canSelected){
                textView17.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // The existing-plan check comes first.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Start 27 and end 6 form a wrapping range.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Today 1: clicking 29 is refused (1 < 27 and 29 > 6), and
                                    // clicking 2 toggles.
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Flips the highlight by text color.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView17.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Add without duplicates.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView17.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Integer argument, so this is removal by value.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Non-wrapping range: direct toggle.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView17.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView17.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(4).
        if(!TextUtils.isEmpty(textView18.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView18.getText().toString()));
            canSelected =false;

            // Bill 3, repayment 23, today 23: only days 23 and later pass.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView18.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 22, repayment 9, today 25: day 26 and day 21 pass. Day 23 fails both tests,
                // since it is before today and not earlier than the bill day.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView18.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView18.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 22, repayment 9, today 15: nothing is clickable.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 22, repayment 9, today 8: day 8 passes and day 7 does not.
                        if(Integer.parseInt(textView18.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Without a listener, an unclickable cell also shows no existing-plan toast.
            if(canSelected){
                textView18.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked text is this cell's own text, because the listener belongs
                        // to this cell.
                        String clickedDay = ((TextView) v).getText().toString();

                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Start 22, end 9, today 5: clicking 24 is refused. With today
                                    // 23 the same click passes, as today is no longer below start.
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Flips between selected and unselected colors.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView18.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // The day joins selList once.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView18.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Removes the value, not an index.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Start ≤ end: no range check.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView18.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView18.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(5).
        if(!TextUtils.isEmpty(textView19.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView19.getText().toString()));
            canSelected =false;

            // Bill 12, repayment 30, today 1: every shown day from 1 on passes.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView19.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 26, repayment 12, today 26: day 26 passes as today and day 25 as earlier
                // than the bill day, so on the bill day itself every cell passes.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView19.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView19.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 26, repayment 12, today 20: every cell stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 26, repayment 12, today 12: day 12 and later pass.
                        if(Integer.parseInt(textView19.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Only a clickable cell gets the handler.
            if(canSelected){
                textView19.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Rejects days already planned this month, using the server list loaded at
                        // start-up.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrapping case: start 26, end 12.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Today 11: clicking 28 is refused (11 < 26 and 28 > 12), and
                                    // clicking 11 toggles.
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // The highlight toggles on each accepted click.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView19.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Guarded add keeps selList unique.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView19.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Value removal through the Integer overload.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Plain toggle for a non-wrapping range.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView19.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView19.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(6), the last one filled by the first chain.
        if(!TextUtils.isEmpty(textView20.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView20.getText().toString()));
            canSelected =false;

            // Bill 6, repayment 27, today 27: day 27 passes and day 26 does not.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView20.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 24, repayment 3, today 30: day 31 and day 2 pass, while day 27 fails both
                // tests.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView20.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView20.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 24, repayment 3, today 4: every cell stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 24, repayment 3, today 3: days from 3 on pass.
                        if(Integer.parseInt(textView20.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // A listener is attached only when canSelected is true.
            if(canSelected){
                textView20.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Toast only, with no state change, for an already planned day.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Range test for start > end.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Start 24, end 3, today 1: clicking 25 is refused, and
                                    // clicking 2 toggles.
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // The color flip is the selection toggle.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView20.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Add if absent.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView20.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Remove by value if present.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Range does not wrap: direct toggle.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView20.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView20.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(7), filled by the second chain.
        if(!TextUtils.isEmpty(textView21.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView21.getText().toString()));
            canSelected =false;

            // Bill 2, repayment 22, today 15: day 16 passes and day 14 does not.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView21.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 21, repayment 8, today 23: day 24 and day 20 pass, while day 22 fails both
                // tests.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView21.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView21.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 21, repayment 8, today 9: every cell stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 21, repayment 8, today 7: days from 7 on pass.
                        if(Integer.parseInt(textView21.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Attaches the handler to a clickable cell.
            if(canSelected){
                textView21.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Existing plans block selection.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Start 21 and end 8 would take this branch.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Today 6: clicking 22 is refused (6 < 21 and 22 > 8), and
                                    // clicking 8 toggles.
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Toggles the highlight colors.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView21.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Adds this day once.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView21.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Removes this day by value.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Non-wrapping: no range check.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView21.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView21.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(8).
        if(!TextUtils.isEmpty(textView22.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView22.getText().toString()));
            canSelected =false;

            // Bill 15, repayment 30, today 29: day 30 passes and day 28 does not.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView22.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 29, repayment 14, today 31: day 31 and day 28 pass, while day 30 fails both
                // tests.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView22.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView22.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 29, repayment 14: today 20 leaves every cell off, while today 14 lets
                    // days from 14 on pass.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        if(Integer.parseInt(textView22.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Handler only when clickable.
            if(canSelected){
                textView22.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();
                        // Same existing-plan check as the other cells.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrapping case, e.g. start 29 and end 14.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Today 13: clicking 30 is refused (13 < 29 and 30 > 14).
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Flips the colors.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView22.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Adds if not yet present.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView22.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Removes the value if present.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Non-wrapping range: toggle only.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView22.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView22.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(9).
        if(!TextUtils.isEmpty(textView23.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView23.getText().toString()));
            canSelected =false;

            // Bill 9, repayment 28, today 9: day 9 passes and day 8 does not.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView23.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 23, repayment 2, today 24: day 25 and day 22 pass, while day 23 fails both
                // tests.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView23.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView23.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 23, repayment 2: today 11 leaves every cell off, while today 1 lets
                    // days from 1 on pass.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        if(Integer.parseInt(textView23.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Handler for a clickable cell.
            if(canSelected){
                textView23.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Checks the server list of planned days first.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // start > end, e.g. start 23 and end 2.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Today 1: clicking 25 is refused, and clicking 2 toggles.
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Highlight toggle.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView23.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Duplicate-free add.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView23.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Value removal.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Start ≤ end: direct toggle.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView23.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView23.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(10).
        if(!TextUtils.isEmpty(textView24.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView24.getText().toString()));
            canSelected =false;

            // Bill 11, repayment 29, today 18: days from 18 on pass.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView24.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 30, repayment 15, today 30: today passes the ≥ test and every earlier day
                // is before the bill day, so every cell passes.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView24.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView24.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 30, repayment 15, today 16: every cell stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 30, repayment 15, today 15: days from 15 on pass.
                        if(Integer.parseInt(textView24.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Listener only for clickable cells.
            if(canSelected){
                textView24.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Already planned days only raise a toast.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrapping-range branch.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Start 30, end 15, today 10: clicking 31 is refused (10 < 30
                                    // and 31 > 15).
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Toggles the colors.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView24.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Adds the day once.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView24.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Removes the day by value.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // No wrap: toggle directly.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView24.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView24.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(11).
        if(!TextUtils.isEmpty(textView25.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView25.getText().toString()));
            canSelected =false;

            // Bill 7, repayment 21, today 21: day 21 and later pass.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView25.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 20, repayment 6, today 22: day 25 and day 19 pass, while day 21 fails both
                // tests.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView25.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView25.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 20, repayment 6, today 7: every cell stays off, just one day past the
                    // repayment day.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 20, repayment 6, today 6: days from 6 on pass.
                        if(Integer.parseInt(textView25.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Handler for a clickable cell.
            if(canSelected){
                textView25.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Existing-plan toast check.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrap check, e.g. start 20 and end 6.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Today 4: clicking 21 is refused, and clicking 5 toggles.
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Flips the highlight.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView25.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Adds if absent.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView25.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Removes if present.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Start ≤ end: toggle without a range test.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView25.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView25.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(12).
        if(!TextUtils.isEmpty(textView26.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView26.getText().toString()));
            canSelected =false;

            // Bill 10 and repayment 10 are equal, so this non-wrapping rule applies; with today
            // 12, day 12 and later pass.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView26.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 18, repayment 4, today 28: day 29 and day 17 pass, while day 20 fails both
                // tests.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView26.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView26.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 18, repayment 4, today 5: every cell stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 18, repayment 4, today 4: days from 4 on pass.
                        if(Integer.parseInt(textView26.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Listener for a clickable cell.
            if(canSelected){
                textView26.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Blocks days already planned.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrapping branch, e.g. start 18 and end 4.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Today 3: clicking 19 is refused (3 < 18 and 19 > 4).
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Highlight flip.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView26.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Unique add.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView26.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Removal by value.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Non-wrapping toggle.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView26.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView26.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(13).
        if(!TextUtils.isEmpty(textView27.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView27.getText().toString()));
            canSelected =false;

            // Bill 4, repayment 24, today 30: day 31 passes and day 29 does not.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView27.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 31, repayment 16, today 31: day 31 passes as today and every other day as
                // earlier than the bill day.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView27.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView27.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 31, repayment 16, today 17: every cell stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 31, repayment 16, today 16: days from 16 on pass.
                        if(Integer.parseInt(textView27.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Only clickable cells listen.
            if(canSelected){
                textView27.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Planned days produce only a toast.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrap test for start > end.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Start 31, end 16, today 14: clicking 31 is refused (14 < 31
                                    // and 31 > 16).
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Toggles the colors.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView27.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Adds the day once.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView27.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Removes by value.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Start ≤ end: direct toggle.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView27.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView27.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(14).
        if(!TextUtils.isEmpty(textView28.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView28.getText().toString()));
            canSelected =false;

            // Bill 13, repayment 27, today 13: day 13 and later pass.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView28.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 19, repayment 7, today 19: every cell passes on the bill day itself.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView28.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView28.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 19, repayment 7, today 8: every cell stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 19, repayment 7, today 7: days from 7 on pass.
                        if(Integer.parseInt(textView28.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Handler for a clickable cell only.
            if(canSelected){
                textView28.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Rejects already planned days.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrapping range, e.g. start 19 and end 7.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Today 7: clicking 20 is refused (7 < 19 and 20 > 7), and
                                    // clicking 7 toggles.
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Highlight toggle.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView28.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Adds once.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView28.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Removes by value.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // No-wrap toggle.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView28.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView28.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(15).
        if(!TextUtils.isEmpty(textView29.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView29.getText().toString()));
            canSelected =false;

            // Bill 16, repayment 31, today 2: days from 2 on pass.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView29.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 28, repayment 10, today 29: day 30 and day 27 pass, while day 28 fails both
                // tests.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView29.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView29.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 28, repayment 10, today 27: every cell stays off, one day before the
                    // bill day.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 28, repayment 10, today 10: days from 10 on pass.
                        if(Integer.parseInt(textView29.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Attaches the handler when clickable.
            if(canSelected){
                textView29.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Existing-plan check.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrap test.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Start 28, end 10, today 9: clicking 29 is refused, and
                                    // clicking 10 toggles.
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Flips the colors.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView29.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Unique add.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView29.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Value removal.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Non-wrapping range.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView29.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView29.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(16).
        if(!TextUtils.isEmpty(textView30.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView30.getText().toString()));
            canSelected =false;

            // Bill 1, repayment 28, today 28: day 28 passes.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView30.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 25, repayment 5, today 27: day 24 passes, while day 26 fails both tests.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView30.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView30.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 25, repayment 5, today 24: every cell stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 25, repayment 5, today 5: days from 5 on pass.
                        if(Integer.parseInt(textView30.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Listener only when clickable.
            if(canSelected){
                textView30.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Planned-day check.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrapping case.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Start 25, end 5, today 3: clicking 26 is refused (3 < 25 and
                                    // 26 > 5).
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Highlight toggle.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView30.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Adds once.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView30.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Removes by value.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Start ≤ end: direct toggle.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView30.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView30.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(17).
        if(!TextUtils.isEmpty(textView31.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView31.getText().toString()));
            canSelected =false;

            // Bill 5, repayment 15, today 6: days from 6 on pass.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView31.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 21, repayment 11, today 30: day 31 and day 20 pass, while day 25 fails both
                // tests.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView31.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView31.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 21, repayment 11, today 12: every cell stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 21, repayment 11, today 11: days from 11 on pass.
                        if(Integer.parseInt(textView31.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Handler for a clickable cell.
            if(canSelected){
                textView31.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Server-listed days only toast.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // start > end branch.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Start 21, end 11, today 11: clicking 22 is refused (11 < 21
                                    // and 22 > 11).
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Color flip.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView31.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Adds the day once.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView31.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Removes the day by value.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // No wrap.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView31.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView31.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(18).
        if(!TextUtils.isEmpty(textView32.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView32.getText().toString()));
            canSelected =false;

            // Bill 8, repayment 20, today 19: day 19 and later pass.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView32.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 24, repayment 9, today 24: every cell passes on the bill day.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView32.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView32.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 24, repayment 9, today 23: every cell stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 24, repayment 9, today 2: days from 2 on pass.
                        if(Integer.parseInt(textView32.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Listener when clickable.
            if(canSelected){
                textView32.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();
                        // Planned-day toast.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrap test.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Start 24, end 9, today 2: clicking 27 is refused, and
                                    // clicking 8 toggles.
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Flips the colors.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView32.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Unique add.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView32.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Value removal.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Non-wrapping toggle.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView32.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView32.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(19).
        if(!TextUtils.isEmpty(textView33.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView33.getText().toString()));
            canSelected =false;

            // Bill 3, repayment 17, today 25: day 25 and later pass.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView33.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 27, repayment 13, today 28: day 29 and day 26 pass, while day 27 fails both
                // tests.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView33.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView33.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 27, repayment 13, today 14: every cell stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 27, repayment 13, today 13: days from 13 on pass.
                        if(Integer.parseInt(textView33.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Handler only for a clickable cell.
            if(canSelected){
                textView33.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Existing-plan check.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrapping branch.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Start 27, end 13, today 12: clicking 28 is refused (12 < 27
                                    // and 28 > 13).
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Highlight flip.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView33.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Adds once.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView33.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Removes by value.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Start ≤ end: direct toggle.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView33.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView33.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(20).
        if(!TextUtils.isEmpty(textView34.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView34.getText().toString()));
            canSelected =false;

            // Bill 14, repayment 29, today 29: day 29 and later pass.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView34.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 26, repayment 1, today 31: day 25 passes, while day 27 fails both tests.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView34.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView34.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 26, repayment 1, today 2: every cell stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 26, repayment 1, today 1: days from 1 on pass.
                        if(Integer.parseInt(textView34.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Listener for a clickable cell.
            if(canSelected){
                textView34.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Planned days only toast.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrap test.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Start 26, end 1, today 1: clicking 27 is refused, and
                                    // clicking 1 toggles.
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Color toggle.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView34.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Adds once.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView34.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Removes by value.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // No wrap: direct toggle.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView34.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView34.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(21).
        if(!TextUtils.isEmpty(textView35.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView35.getText().toString()));
            canSelected =false;

            // Bill 6, repayment 18, today 9: day 9 and later pass.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView35.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 23, repayment 8, today 23: every cell passes on the bill day.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView35.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView35.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 23, repayment 8, today 22: every cell stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 23, repayment 8, today 8: days from 8 on pass.
                        if(Integer.parseInt(textView35.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Handler when clickable.
            if(canSelected){
                textView35.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Existing-plan check.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrapping case.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Start 23, end 8, today 8: clicking 24 is refused (8 < 23 and
                                    // 24 > 8).
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Flips the highlight.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView35.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Unique add.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView35.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Value removal.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Non-wrapping toggle.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView35.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView35.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(22).
        if(!TextUtils.isEmpty(textView36.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView36.getText().toString()));
            canSelected =false;

            // Bill 2, repayment 25, today 24: day 24 and later pass.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView36.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 30, repayment 12, today 31: day 31 and day 29 pass, while day 30 fails both
                // tests.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView36.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView36.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 30, repayment 12, today 29: every cell stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 30, repayment 12, today 12: days from 12 on pass.
                        if(Integer.parseInt(textView36.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Listener only for a clickable cell.
            if(canSelected){
                textView36.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Planned-day toast.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrap test.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Start 30, end 12, today 11: clicking 31 is refused.
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Color flip.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView36.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Adds once.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView36.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Removes by value.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Start ≤ end: toggle.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView36.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView36.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(23).
        if(!TextUtils.isEmpty(textView37.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView37.getText().toString()));
            canSelected =false;

            // Bill 9, repayment 24, today 16: day 16 and later pass.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView37.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 22, repayment 5, today 26: day 27 and day 21 pass, while day 24 fails both
                // tests.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView37.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView37.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 22, repayment 5, today 21: every cell stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 22, repayment 5, today 5: days from 5 on pass.
                        if(Integer.parseInt(textView37.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Handler for a clickable cell.
            if(canSelected){
                textView37.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Existing-plan check.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrapping branch.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Start 22, end 5, today 4: clicking 23 is refused, and
                                    // clicking 5 toggles.
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Highlight toggle.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView37.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Unique add.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView37.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Value removal.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // No wrap.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView37.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView37.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(24).
        if(!TextUtils.isEmpty(textView38.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView38.getText().toString()));
            canSelected =false;

            // Bill 11, repayment 26, today 11: day 11 and later pass.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView38.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 28, repayment 3, today 28: every cell passes on the bill day.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView38.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView38.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 28, repayment 3, today 4: every cell stays off; with today 3, days from
                    // 3 on pass.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        if(Integer.parseInt(textView38.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Listener when clickable.
            if(canSelected){
                textView38.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Planned-day toast.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrap test.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Start 28, end 3, today 3: clicking 29 is refused (3 < 28 and
                                    // 29 > 3).
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Color flip.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView38.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Adds once.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView38.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Removes by value.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Non-wrapping toggle.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView38.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView38.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(25).
        if(!TextUtils.isEmpty(textView39.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView39.getText().toString()));
            canSelected =false;

            // Bill 5, repayment 25, today 31: only day 31 passes.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView39.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 25, repayment 9, today 30: day 31 and day 24 pass, while day 27 fails both
                // tests.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView39.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView39.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 25, repayment 9, today 10: every cell stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 25, repayment 9, today 9: days from 9 on pass.
                        if(Integer.parseInt(textView39.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Handler only when clickable.
            if(canSelected){
                textView39.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Existing-plan check.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrapping case.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Start 25, end 9, today 8: clicking 26 is refused (8 < 25 and
                                    // 26 > 9).
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Highlight flip.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView39.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Unique add.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView39.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Value removal.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Start ≤ end: direct toggle.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView39.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView39.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(26).
        if(!TextUtils.isEmpty(textView40.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView40.getText().toString()));
            canSelected =false;

            // Bill 7, repayment 22, today 20: day 20 and later pass.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView40.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 20, repayment 2, today 20: every cell passes on the bill day.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView40.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView40.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 20, repayment 2, today 19: every cell stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 20, repayment 2, today 2: days from 2 on pass.
                        if(Integer.parseInt(textView40.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Listener for a clickable cell.
            if(canSelected){
                textView40.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Planned-day toast.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrap test.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Start 20, end 2, today 1: clicking 21 is refused, and
                                    // clicking 2 toggles.
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Color toggle.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView40.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Adds once.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView40.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Removes by value.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // No-wrap toggle.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView40.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView40.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Cell for days.get(27), the last cell; days beyond index 27 have no cell.
        if(!TextUtils.isEmpty(textView41.getText().toString())){
            Date date = genRepayMap.get(Integer.parseInt(textView41.getText().toString()));
            canSelected =false;

            // Bill 12, repayment 27, today 27: day 27 and later pass.
            if(!isBillDayGreaterThanRepayDay){
                if(Integer.parseInt(textView41.getText().toString()) >= nowDay){
                    canSelected = true;
                }
            }else if(isBillDayGreaterThanRepayDay){
                // Bill 24, repayment 10, today 29: day 30 and day 23 pass, while day 26 fails both
                // tests.
                if(nowDay >= it_billDay){
                    if(Integer.parseInt(textView41.getText().toString()) >= nowDay){
                        canSelected = true;
                    }

                    if(Integer.parseInt(textView41.getText().toString()) < it_billDay){
                        canSelected = true;
                    }
                }else if(nowDay < it_billDay){
                    // Bill 24, repayment 10, today 11: every cell stays off.
                    if(nowDay > it_cardRepayDay){
                        canSelected = false;
                    }else if(nowDay <= it_cardRepayDay){
                        // Bill 24, repayment 10, today 10: days from 10 on pass.
                        if(Integer.parseInt(textView41.getText().toString()) >= nowDay){
                            canSelected = true;
                        }
                    }
                }
            }

            // Handler only when clickable.
            if(canSelected){
                textView41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedDay = ((TextView) v).getText().toString();

                        // Existing-plan check.
                        if (selectedDays.contains(clickedDay)) {
                            Toast.makeText(HuanKuanJiHuaActivity.this, "该日期已存在执行计划", Toast.LENGTH_SHORT).show();
                        } else {
                            int int_day = Integer.parseInt(clickedDay);
                            // Wrapping branch.
                            if(start > end) {
                                //9的范围 28~7
                                if(nowDay < start && int_day > end){
                                    // Start 24, end 10, today 9: clicking 26 is refused (9 < 24
                                    // and 26 > 10), and clicking 10 toggles.
                                    Toast.makeText(HuanKuanJiHuaActivity.this, "选择日期不能大于还款日", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Highlight flip.
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        ((TextView) v).setTextColor(Color.BLACK);
                                        ((TextView) v).setBackgroundColor(Color.WHITE);
                                    } else {
                                        ((TextView) v).setTextColor(Color.WHITE);
                                        ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                    }
                                    if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                        String dayText = textView41.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Unique add.
                                            if(!selList.contains(it)) {
                                                selList.add(it);
                                            }
                                        }
                                    } else {
                                        String dayText = textView41.getText().toString();
                                        if(!TextUtils.isEmpty(dayText)) {
                                            Integer it = Integer.parseInt(dayText);
                                            // Value removal.
                                            if(selList.contains(it)) {
                                                selList.remove(it);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Start ≤ end: direct toggle.
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    ((TextView) v).setTextColor(Color.BLACK);
                                    ((TextView) v).setBackgroundColor(Color.WHITE);
                                } else {
                                    ((TextView) v).setTextColor(Color.WHITE);
                                    ((TextView) v).setBackgroundColor(Color.parseColor("#f36229"));
                                }
                                if(((TextView) v).getCurrentTextColor() == Color.WHITE) {
                                    String dayText = textView41.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(!selList.contains(it)) {
                                            selList.add(it);
                                        }
                                    }
                                } else {
                                    String dayText = textView41.getText().toString();
                                    if(!TextUtils.isEmpty(dayText)) {
                                        Integer it = Integer.parseInt(dayText);
                                        if(selList.contains(it)) {
                                            selList.remove(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        // Confirm button: turns selList into the comma-joined text of tv_repayDay and closes the
        // popup.
        Button btn_select = (Button)popupWindowView.findViewById(R.id.button);
        btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tv_repayDay.setVisibility(View.VISIBLE);
                // Rebuilt from empty each time, so repeated confirms do not accumulate.
                sb = new StringBuffer("");
                // Days keep click order: clicking 15 then 9 gives "15,9". An empty selList gives
                // "", which validInput then rejects.
                for(int i = 0;i < selList.size();i++) {
                    sb.append(selList.get(i));
                    if(i < selList.size() - 1) {
                        sb.append(",");
                    }
                }
                // Only the text changes here. previewedInput still holds the old days, so doSubmit
                // demands a new preview.
                tv_repayDay.setText(sb.toString());
                // Dismissing runs the dismiss listener, which restores full opacity.
                daySelectPopupWindow.dismiss();
            }
        });
    }

    /**
     * Sets the activity window's alpha: 0.5 while the picker is open, 1 after it closes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Single-date alternative to the picker. It opens a DatePickerDialog on today and writes the
     * picked day of month, e.g. "5日", into tv_repayDay.
     */
    private void showDayDialog() {
        Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
        // Calendar.MONTH is 0-based, which is also the form DatePickerDialog expects for its
        // initial month.
        mYear = dateAndTime.get(Calendar.YEAR);
        mMonth = dateAndTime.get(Calendar.MONTH);
        mDay = dateAndTime.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dp = new DatePickerDialog(HuanKuanJiHuaActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                String mMonthOfYear, mDayOfMonth;

                // monthOfYear is 0-based, so 1 is added to get the calendar month.
                if(monthOfYear <= 9) {
                    mMonth = monthOfYear + 1;
                    mMonthOfYear = "0" + mMonth;
                } else {
                    mMonth = monthOfYear + 1;
                    mMonthOfYear = String.valueOf(mMonth);
                }
                if(dayOfMonth<=9) {
                    mDay = dayOfMonth;
                    mDayOfMonth = "0" + mDay;
                } else {
                    mDay = dayOfMonth;
                    mDayOfMonth = String.valueOf(mDay);
                }
                mDay = dayOfMonth;

                tv_repayDay.setVisibility(View.VISIBLE);
                // Only the day of month reaches the screen, with the 日 suffix, e.g. 5 becomes
                // "5日". This is a different form from the picker's comma-joined list.
                tv_repayDay.setText(mDay + "日");
            }
        }, mYear, mMonth, mDay);

        // Shows the dialog; the listener above runs only when the user sets a date.
        dp.show();
    }
}
