/*
 * Screen showing the user's saving card and the list of credit cards. onCreate wires the back
 * arrow, binds the views, then posts the session token and mobile name with xUtils. A successful
 * reply is parsed with Gson. Only an errCode of "0" fills the two card fields and triggers
 * processDisplayData. That method masks and draws the saving card, then gives the credit card list
 * to a HuanKuanCardList adapter. Failure only shows a toast and a log line, and the layout keeps
 * its defaults.
 */
package h9c.com.creditcard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import h9c.com.json.BankCardListJson;
import h9c.com.list.HuanKuanCardList;
import h9c.com.util.Constants;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AccountCardsActivity extends AppCompatActivity {

    private ImageView imageView;
    /**
     * Set only from a reply whose errCode is "0"; it stays null until then, so processDisplayData
     * checks it first.
     */
    private BankCardListJson.SavingCardBean savingCard;
    /**
     * Filled from the same reply's data list; null or empty means no adapter is attached.
     */
    private List<BankCardListJson.BankCardInfo> creditCardList;
    private static final String TAG = AccountCardsActivity.class.getSimpleName();

    private TextView tv_saving_issuingBank;
    private TextView tv_saving_cardNo;
    private TextView tv_saving_realName;
    private ListView listView;

    private ImageView yinhanglogo;
    private LinearLayout yhbg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_cards);

        // The back arrow just closes this screen.
        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Views are looked up before the request starts, so the reply handler finds every field it
        // writes to already bound.
        initView();
        initData();
    }

    private void initData() {
        initCardData();
    }

    private void initCardData(){
        // The form body carries the session token and the mobile name taken from Constants.
        String BankcardListRequestUrl = "http://203.0.113.10:8099/cardSec/mobileUserFacade/getMobileUserBankCardList";
        RequestParams params = new RequestParams(BankcardListRequestUrl);
        // Connect timeout in milliseconds: 4 * 1000 = 4000 ms.
        params.setConnectTimeout(4*1000);
        params.addBodyParameter("_token", Constants.USER_TOKEN);
        params.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                processRtnInfo(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request leaves both card fields unchanged and only informs the user;
                // nothing is retried.
                Toast.makeText(AccountCardsActivity.this,"获得用户银行卡信息失败, 稍后再试! ",Toast.LENGTH_SHORT).show();
                Log.e(TAG, "获得用户银行卡信息失败！:: onError()=" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {}

            @Override
            public void onFinished() {}
        });
    }

    /**
     * Any errCode other than "0" is dropped without a message, so the screen stays as laid out.
     */
    private void processRtnInfo(String json) {
        Gson gson = new Gson();
        BankCardListJson bankCardListJson = gson.fromJson(json, BankCardListJson.class);
        if (bankCardListJson.getErrCode().equals("0")) {
            creditCardList = bankCardListJson.getData();
            savingCard = bankCardListJson.getSavingCard();
            Log.e(TAG, "*****************************savingCard="+ savingCard);
            processDisplayData();
        }
    }

    private void processDisplayData(){
        // Card numbers of 12 characters or fewer skip all saving-card drawing, including logo and
        // background. The credit list below is still handled.
        if(savingCard != null && savingCard.getCardNo().length()>12) {
            String originalCardNo = savingCard.getCardNo();
            // Keeps only the last four characters. For example, "1234567890123456" (length 16)
            // gives substring(12, 16) = "3456", shown as " ******3456".
            String lastFour = originalCardNo.substring(originalCardNo.length() - 4, originalCardNo.length());
            String displayCardNo = " ******" + lastFour;
            tv_saving_issuingBank.setText(savingCard.getIssuingBank());
            tv_saving_cardNo.setText(displayCardNo);
            String oriName = savingCard.getRealName();
            String displayName = "";
            // Name masking: a two-character name "AB" becomes "*B", and "ABCD" becomes "**D". A
            // one-character or empty name shows as an empty string.
            if (oriName.length() == 2) {
                displayName = "*" + oriName.substring(1);
            } else if (oriName.length() >= 3) {
                displayName = "**" + oriName.substring(oriName.length() - 1, oriName.length());
            }
            tv_saving_realName.setText(displayName);

            // The issuer text chooses the logo and background. The generic card icon is set first,
            // so an issuer matching no keyword keeps it along with the layout's own background.
            String fkh = savingCard.getIssuingBank();
            int card = R.mipmap.icon_card;
            int b_zgyhicon = R.mipmap.b_zgyh;
            int b_jsyhicon = R.mipmap.b_jsyh;
            int b_gsyhicon = R.mipmap.b_gsyh;
            int b_nyyhicon = R.mipmap.b_nyyh;
            int b_jtyhicon = R.mipmap.b_jtyh;
            int b_zxyhicon = R.mipmap.b_zxyh;
            int b_gdyhicon = R.mipmap.b_gdyh;
            int b_pfyhicon = R.mipmap.b_pfyh;
            int b_msyhicon = R.mipmap.b_msyh;
            int b_hxyhicon = R.mipmap.b_hxyh;
            int b_zsyhicon = R.mipmap.b_zsyh;
            int b_xyyhicon = R.mipmap.b_xyyh;
            int b_payhicon = R.mipmap.b_payh;
            int b_gfyhicon = R.mipmap.b_gfyh;
            int b_yzyhicon = R.mipmap.b_yzyh;
            yinhanglogo.setImageResource(card);

            // Branches are tested in order, so an issuer name containing two keywords takes the
            // earlier branch's images.
            if (fkh.contains("中国银行")) {
                yhbg.setBackgroundResource(R.mipmap.zgyhbg);
                yinhanglogo.setImageResource(b_zgyhicon);
            } else if (fkh.contains("建设")) {
                yhbg.setBackgroundResource(R.mipmap.jsyhbg);
                yinhanglogo.setImageResource(b_jsyhicon);
            } else if (fkh.contains("工商")) {
                yhbg.setBackgroundResource(R.mipmap.gsyhbg);
                yinhanglogo.setImageResource(b_gsyhicon);
            } else if (fkh.contains("农业")) {
                yhbg.setBackgroundResource(R.mipmap.nyyhbg);
                yinhanglogo.setImageResource(b_nyyhicon);
            } else if (fkh.contains("交通")) {
                yhbg.setBackgroundResource(R.mipmap.jtyhbg);
                yinhanglogo.setImageResource(b_jtyhicon);
            } else if (fkh.contains("中信")) {
                yhbg.setBackgroundResource(R.mipmap.zxyhbg);
                yinhanglogo.setImageResource(b_zxyhicon);
            } else if (fkh.contains("光大")) {
                yhbg.setBackgroundResource(R.mipmap.gdyhbg);
                yinhanglogo.setImageResource(b_gdyhicon);
            } else if (fkh.contains("浦发")) {
                yhbg.setBackgroundResource(R.mipmap.pfyhbg);
                yinhanglogo.setImageResource(b_pfyhicon);
            } else if (fkh.contains("民生")) {
                yhbg.setBackgroundResource(R.mipmap.msyhbg);
                yinhanglogo.setImageResource(b_msyhicon);
            } else if (fkh.contains("华夏")) {
                yhbg.setBackgroundResource(R.mipmap.hxyhbg);
                yinhanglogo.setImageResource(b_hxyhicon);
            } else if (fkh.contains("招商")) {
                yinhanglogo.setImageResource(b_zsyhicon);
                yhbg.setBackgroundResource(R.mipmap.zsyhbg);
            } else if (fkh.contains("兴业")) {
                yhbg.setBackgroundResource(R.mipmap.xyyhbg);
                yinhanglogo.setImageResource(b_xyyhicon);
            } else if (fkh.contains("平安")) {
                yhbg.setBackgroundResource(R.mipmap.payhbg);
                yinhanglogo.setImageResource(b_payhicon);
            } else if (fkh.contains("广发")) {
                yhbg.setBackgroundResource(R.mipmap.gfyhbg);
                yinhanglogo.setImageResource(b_gfyhicon);
            } else if (fkh.contains("邮政")) {
                yhbg.setBackgroundResource(R.mipmap.yzyhbg);
                yinhanglogo.setImageResource(b_yzyhicon);
            }
        }

        // Runs even when the saving card was skipped, so the credit list can appear without a
        // saving card.
        if(creditCardList != null && creditCardList.size()>0){
            initListView();
        }
    }

    private void initListView(){
        // A new adapter is built on each successful reply, replacing any earlier one.
        listView.setAdapter(new HuanKuanCardList(this,creditCardList));
    }

    private void initView(){
        initSavingCardView();
    }

    /**
     * Binds the saving-card text views, logo, background container and card list from the activity
     * layout by id.
     */
    private void initSavingCardView(){
        tv_saving_issuingBank = (TextView) findViewById(R.id.textView4);
        tv_saving_cardNo = (TextView) findViewById(R.id.textView6);
        tv_saving_realName = (TextView) findViewById(R.id.textView8);
        yinhanglogo = (ImageView) findViewById(R.id.imageView4);
        yhbg = (LinearLayout) findViewById(R.id.linearLayout2);
        listView = (ListView) findViewById(R.id.listView);
    }

}
