/*
 * Collects a loan application (a credit-history choice, one or more asset checkboxes and four text
 * fields) and posts it to the server as form body fields. Listeners set up in onCreate keep
 * selectRadioVal and boxList in step with the widgets. doSubmit reads that state, checks the
 * inputs in a fixed order and requires a logged-in user from Constants.UserInfo. processRtnInfo
 * handles the reply and closes the page when the code is "0". One spinner dialog is shown before
 * the request and dismissed on error or after the reply is handled.
 */
package h9c.com.creditcard;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;

import h9c.com.json.ResultJson;
import h9c.com.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 金融贷款 页面
 *
 */

public class LoanActivity extends AppCompatActivity {
    private static final String TAG = LoanActivity.class.getSimpleName();

    private ImageView fanhui; // 返回按钮
    private Button btn_tijiao; // 提交申请

    private RadioGroup rg_credit; // 征信选项组
    /**
     * Becomes "1", "2" or "3" once a credit option is picked and stays null until then; doSubmit
     * treats null or empty as nothing selected.
     */
    private String selectRadioVal;  // 被选中RadioButton 的值
    private RadioButton rb_noOverdue; // 无逾期
    private RadioButton rb_slightOverdue;
    private RadioButton rb_3mthOverdue;

    private CheckBox ck_house; // 房产
    private CheckBox ck_vehicle; // 车辆
    private CheckBox ck_ip; // 知识产权

    // 已选中的资产项
    private List<String> boxList ;

    private EditText et_name; // 申请人姓名
    private EditText et_phone; //联系电话
    private EditText et_idcard; // 身份证
    private EditText et_area; // 申请区域


    /**
     * Created on the first submit and reused by later submits.
     */
    private ProgressDialog progDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);
        // The list must exist before initListener runs, because the checkbox listeners write into
        // it.
        boxList = new ArrayList<String>();
        // initView must run before initListener, since the listeners are attached to the views it
        // looks up.
        initView();
        initListener();

        // 返回按钮逻辑
        fanhui = (ImageView) findViewById(R.id.imageView51);
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the page without sending anything.
                finish();
            }
        });

        // 点击 "申请贷款" 按钮
        btn_tijiao = (Button) findViewById(R.id.btn_jinrongdaikuan);
        btn_tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSubmit();
            }
        });
    }

    /**
     * Checks run in this order: credit option, assets, name, ID number, phone, area, then login.
     * The first failing check shows a toast and returns before the dialog appears, so no request
     * is sent.
     */
    private void doSubmit(){
        // 非空校验
        if(selectRadioVal == null || TextUtils.isEmpty(selectRadioVal)){
            Toast.makeText(this, "请选择征信选项!", Toast.LENGTH_SHORT).show();
            return;
        }
        int len = boxList.size();
        // Zero means no asset box is ticked.
        if(len == 0){
            Toast.makeText(this, "请选择资产项!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Joins the asset codes in the order they were ticked, each followed by a comma, e.g.
        // ticking vehicle then house gives "vehicle,house,".
        StringBuffer sb = new StringBuffer();
        for (String checkVal : boxList) {
            sb.append(checkVal);
            sb.append(",");
        }
        // The list is non-empty here, so the string always ends in one comma for the next line to
        // cut, e.g. "vehicle,house," becomes "vehicle,house".
        String checkedVal = sb.toString();
        // 去除 尾部的 ,
        checkedVal = checkedVal.substring(0,checkedVal.length() - 1);

        String nameStr = et_name.getText().toString();
        // TextUtils.isEmpty tests only for length zero, so input made only of spaces passes.
        if(TextUtils.isEmpty(nameStr)){
            Toast.makeText(this, "请填写姓名!", Toast.LENGTH_SHORT).show();
            return;
        }
        String idcardStr = et_idcard.getText().toString();
        if(TextUtils.isEmpty(idcardStr)){
            Toast.makeText(this, "请填写身份证号!", Toast.LENGTH_SHORT).show();
            return;
        }
        String phoneStr = et_phone.getText().toString();
        if(TextUtils.isEmpty(phoneStr)){
            Toast.makeText(this, "请填写联系方式!", Toast.LENGTH_SHORT).show();
            return;
        }
        String areaStr = et_area.getText().toString();
        if(TextUtils.isEmpty(areaStr)){
            Toast.makeText(this, "请填写申请区域!", Toast.LENGTH_SHORT).show();
            return;
        }

        // 从登录用户信息中取值
        String mobileName = Constants.UserInfo.getMobileName();
        Log.e(TAG, "LoanActivity :: mobileName=" + mobileName);
        // The login check comes after all form checks. The name is the one LoginActivity stores on
        // a successful login.
        if(mobileName == null || TextUtils.isEmpty(mobileName)){
            Toast.makeText(this, "请先登录再申请贷款!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog cannot be cancelled, so it stays until onError or processRtnInfo dismisses
        // it.
        showProgressDialog();
        String uri = "http://203.0.113.10:8099/cardSec/mobileUserFacade/loanApply";
        // Every value is sent as a POST body field. The keys are the names the server reads.
        RequestParams reqParams = new RequestParams(uri);
        reqParams.addBodyParameter("mobileName", mobileName);
        reqParams.addBodyParameter("selectRadioVal", selectRadioVal);
        reqParams.addBodyParameter("checkedVal", checkedVal);
        reqParams.addBodyParameter("nameStr", nameStr);
        reqParams.addBodyParameter("idcardStr", idcardStr);
        reqParams.addBodyParameter("phoneStr", phoneStr);
        reqParams.addBodyParameter("areaStr", areaStr);

        x.http().post(reqParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A reply that arrives can still carry a failure code, so processRtnInfo decides
                // the outcome.
                processRtnInfo(result);
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The form keeps its input, so the user can submit again.
                Toast.makeText(LoanActivity.this, "贷款申请失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                dismissProgressDialog();
            }
            @Override
            public void onCancelled(CancelledException cex) { }
            @Override
            public void onFinished() { }
        });

    }

    // 处理服务端返回信息
    private void processRtnInfo(String json){
        // Code "0" shows the server message and closes the page. Code "1" shows the message and
        // keeps the form. Any other code shows nothing. The dialog is dismissed in all three
        // cases.
        Gson gson = new Gson();
        ResultJson resultJson = gson.fromJson(json, ResultJson.class);

        if(resultJson.getErrCode().equals("0")){
            Toast.makeText(this, resultJson.getErrMessage(), Toast.LENGTH_SHORT).show();
            // 关闭页面
            finish();
        }else if(resultJson.getErrCode().equals("1")){
            Toast.makeText(this, resultJson.getErrMessage(), Toast.LENGTH_SHORT).show();
        }
        dismissProgressDialog();
    }

    private void initListener(){
        // 征信选项监听（需要判断逾期几个月）
        rg_credit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked id is mapped to a server code by selectRadioBtn.
                selectRadioBtn(i);
            }
        });
        // Each checkbox adds or removes one fixed code. The contains checks keep each code in
        // boxList at most once.
        ck_house.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    if(!boxList.contains("house"))
                        boxList.add("house");
                }else{
                    if(boxList.contains("house"))
                        boxList.remove("house");
                }
            }
        });
        ck_vehicle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    if(!boxList.contains("vehicle"))
                        boxList.add("vehicle");
                }else{
                    if(boxList.contains("vehicle"))
                        boxList.remove("vehicle");
                }
            }
        });
        // The intellectual-property box sends the code "warranty".
        ck_ip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    if(!boxList.contains("warranty"))
                        boxList.add("warranty");
                }else{
                    if(boxList.contains("warranty"))
                        boxList.remove("warranty");
                }
            }
        });
    }

    /**
     * Maps the checked id to a code: no overdue gives "1", slight overdue "2", three-month overdue
     * "3". Any other id leaves the previous value. The button text is only logged.
     */
    private void selectRadioBtn(int checkId){
        RadioButton radioButton = (RadioButton) findViewById(rg_credit.getCheckedRadioButtonId());
        String selectText = radioButton.getText().toString();
        switch (checkId){
            case R.id.rb_noOverdue:
                selectRadioVal = "1";
                break;
            case R.id.rb_slightOverdue:
                selectRadioVal = "2";
                break;
            case R.id.rb_3mthOverdue:
                selectRadioVal = "3";
                break;
        }
        Log.e(TAG, "radio select text=" + selectText + ";  selectRadioVal=" + selectRadioVal);
    }
    private void initView(){
        // These ids must exist in activity_loan, or the later listener setup fails on a missing
        // view.
        rg_credit = (RadioGroup) findViewById(R.id.rg_credit);
        rb_noOverdue = (RadioButton) findViewById(R.id.rb_noOverdue);
        rb_slightOverdue = (RadioButton) findViewById(R.id.rb_slightOverdue);
        rb_3mthOverdue = (RadioButton) findViewById(R.id.rb_3mthOverdue);
        ck_house = (CheckBox) findViewById(R.id.ck_house);
        ck_vehicle = (CheckBox) findViewById(R.id.ck_vehicle);
        ck_ip = (CheckBox) findViewById(R.id.ck_ip);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_idcard = (EditText) findViewById(R.id.et_idcard);
        et_area = (EditText) findViewById(R.id.et_area);
    }

    /**
     * One dialog instance is reused, and its settings are applied again on each call before show.
     */
    private void showProgressDialog() {
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage("正在申请中 ... ");
        progDialog.show();
    }

    /**
     * 隐藏进度条
     */
    private void dismissProgressDialog() {
        // The null check lets this run even when no dialog has been created.
        if (progDialog != null)
            progDialog.dismiss();
    }
}
