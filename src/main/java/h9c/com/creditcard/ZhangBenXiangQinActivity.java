/*
 * Shows the details of one bill entry passed in as string extras: type, time, order id, card,
 * result text and amount. onCreate reads the extras, fills the type-code label table, binds the
 * views, then writes the values and a computed fee into them, and finally wires the close icon.
 * The fee depends on the type code: some codes charge a percentage of the amount and others a flat
 * amount.
 */
package h9c.com.creditcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import h9c.com.json.BillListJson;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class ZhangBenXiangQinActivity extends AppCompatActivity {

    private static final String TAG = ZhangBenXiangQinActivity.class.getSimpleName();
    private String bankCard;
    private String orderItemId;
    private String tradeRst;
    private String tradeAmount;
    private String tradeType;
    private String tradeTimeString;
    private String setTradeTimeString;

    private ImageView imageView23;
    private TextView tv_tradeType;
    private TextView tv_tradTime;
    private TextView tv_orderItemId;
    private TextView tv_fee;
    private TextView tv_cardNo;
    private ImageView tishiimg;
    private TextView tv_jiaoyijieguo;
    private TextView tv_tradeAmt;

    private BillListJson.BillDataBean data;
    /**
     * Maps a type code to its display label. A code that is not in the table gives a null label.
     */
    private Map<String, String> ordertypeMap = new HashMap<String, String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "账单详情页初始化了...");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhang_ben_xiang_qin);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Every extra is read as a string. tradeAmount must parse as a number for the
        // percentage-fee codes.
        tradeType = bundle.getString("tradeType");
        tradeTimeString = bundle.getString("tradeTimeString");
        orderItemId = bundle.getString("orderItemId");
        bankCard = bundle.getString("bankCard");
        tradeRst = bundle.getString("tradeRst");
        tradeAmount = bundle.getString("tradeAmount");


        ordertypeMap.put("10", "消费");
        ordertypeMap.put("20", "还款");
        ordertypeMap.put("30", "充值");
        ordertypeMap.put("40", "提现");
        ordertypeMap.put("50", "还款消费");

        // initUI must run before initData, which writes into the views it binds.
        initUI();

        initData();

        imageView23 = (ImageView) findViewById(R.id.imageView23);
        imageView23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhangBenXiangQinActivity.this.finish();
            }
        });

    }

    private void initData() {
        tv_tradeType.setText(ordertypeMap.get(tradeType));
        tv_tradTime.setText(tradeTimeString);
        tv_orderItemId.setText(orderItemId);
        tv_cardNo.setText(bankCard);
        tv_tradeAmt.setText(tradeAmount);
        tv_jiaoyijieguo.setText(tradeRst);


        // The success icon is chosen whenever the result text contains the success word anywhere;
        // any other text gets the failure icon.
        if (tradeRst.contains("成功")) {
            tishiimg.setBackgroundResource(R.mipmap.chenggongtubiao);
        } else {
            tishiimg.setBackgroundResource(R.mipmap.shibaitubiao);
        }

        // Codes 10, 30 and 50 are charged 0.80 percent of the amount. Example: "1000" gives 1000 ×
        // 0.0080 = 8.0000, rounded to "8.00元".
        if (tradeType.equals("10") || tradeType.equals("50")||tradeType.equals("30")) {
            // The amount goes through a double first, so a value like 123.45 enters with binary
            // fraction digits. Its product, about 0.98760, still rounds to 0.99.
            BigDecimal bd = new BigDecimal(Double.parseDouble(tradeAmount));

            // Rounded half-up to two decimals, so 0.005 of a unit rounds up.
            bd = bd.multiply(new BigDecimal("0.0080")).setScale(2, BigDecimal.ROUND_HALF_UP);

            tv_fee.setText(bd.toPlainString() + "元");

        } else if (tradeType.equals("20") || tradeType.equals("40")) {
            // Codes 20 and 40 get a flat fee. Any other code leaves the fee view with whatever
            // text the layout gave it.
            tv_fee.setText("0.50元");
        }

    }

    private void initUI() {
        tv_tradeType = (TextView) findViewById(R.id.textView52);
        tv_tradTime = (TextView) findViewById(R.id.textView55);
        tv_orderItemId = (TextView) findViewById(R.id.textView58);
        tv_fee = (TextView) findViewById(R.id.textView61);
        tv_cardNo = (TextView) findViewById(R.id.textView64);
        tishiimg = (ImageView) findViewById(R.id.imageView24);
        tv_tradeAmt = (TextView) findViewById(R.id.textView48);
        tv_jiaoyijieguo = (TextView) findViewById(R.id.textView49);
    }
}
