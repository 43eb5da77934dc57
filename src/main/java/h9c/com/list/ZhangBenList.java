/*
 * Adapter that shows bill entries (BillListJson.BillDataBean) as ListView rows. Each row maps its
 * trade-type code through a fixed code-to-label table to an icon and two type captions. It then
 * shows the label with the amount, the trade time with the card's last four digits, and the result
 * text, coloured by whether it contains the success word. Row views are recycled through the
 * Zujian holder.
 */
package h9c.com.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import h9c.com.creditcard.R;
import h9c.com.json.BillListJson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhangBenList extends BaseAdapter {

    private Context context;
    private List<BillListJson.BillDataBean> datas;
    private LayoutInflater layoutInflater;
    /**
     * Maps trade-type codes to display labels. Rows are expected to carry one of these five codes,
     * because getView looks up the label with no fallback.
     */
    private Map<String, String> ordertypeMap = new HashMap<String, String>();

    public ZhangBenList(Context context, List<BillListJson.BillDataBean> data) {
        super();
        this.context = context;
        this.datas = data;
        this.layoutInflater = LayoutInflater.from(context);

        ordertypeMap.put("10", "消费");
        ordertypeMap.put("20", "还款");
        ordertypeMap.put("30", "充值");
        ordertypeMap.put("40", "提现");
        ordertypeMap.put("50", "还款消费");
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Zujian zujian;
        if (convertView == null) {
            zujian = new Zujian();
            convertView = layoutInflater.inflate(R.layout.activity_zhang_ben_list, null);
            zujian.zzlx = (ImageView) convertView.findViewById(R.id.huankuanleixing);
            zujian.tv_type_1 = (TextView) convertView.findViewById(R.id.textView205);
            zujian.tv_type_2 = (TextView) convertView.findViewById(R.id.textView212);
            zujian.hkzj = (TextView) convertView.findViewById(R.id.huankuanjine);
            zujian.hkxx = (TextView) convertView.findViewById(R.id.huankuanxinxi);
            zujian.hkzt = (TextView) convertView.findViewById(R.id.huankuanzhuangtai);

            convertView.setTag(zujian);
        } else {
            zujian = (Zujian) convertView.getTag();
        }

        BillListJson.BillDataBean billDataBean = datas.get(position);
        String tradeType = billDataBean.getTradeType();
        String tradeAmt = billDataBean.getTradeAmount();//交易金额
        String tradeTimeString = billDataBean.getTradeTimeString();
        String bankCard = billDataBean.getBankCard();
        String tradeRst = billDataBean.getTradeRst();
        // The last four characters of the card number, shown as the tail in the info line.
        String bankCard_tail = bankCard.substring(bankCard.length() - 4, bankCard.length());
        int cz = R.mipmap.i_cz;
        int xf = R.mipmap.i_xfei;
        int hk = R.mipmap.i_kshk;
        int tx = R.mipmap.i_tx;
        // 显示账单类型图标
        zujian.zzlx.setBackgroundResource(tx);
        // These branches test the label, not the code. Code 50's label contains both the
        // consumption and the repayment words, so the consumption branch catches it. The repayment
        // branch also excludes consumption, which leaves only code 20 there. The icon is preset to
        // withdrawal so a recycled row always gets reset.
        if (ordertypeMap.get(tradeType).contains("充值")) {
            zujian.zzlx.setBackgroundResource(cz);
            zujian.tv_type_1.setText("充 值");
            zujian.tv_type_2.setText("充 值");
        } else if (ordertypeMap.get(tradeType).contains("消费")) {
            zujian.zzlx.setBackgroundResource(xf);
            // The consumption branch covers codes 10 and 50; they share the icon but get different
            // captions.
            if("10".equals(tradeType)){
                zujian.tv_type_1.setText("消 费");
                zujian.tv_type_2.setText("消 费");
            }
            if("50".equals(tradeType)){
                zujian.tv_type_1.setText("还款消费");
                zujian.tv_type_2.setText("还款消费");
            }

        } else if (ordertypeMap.get(tradeType).contains("还款")
                && !ordertypeMap.get(tradeType).contains("消费")) {
            zujian.zzlx.setBackgroundResource(hk);
            zujian.tv_type_1.setText("还 款");
            zujian.tv_type_2.setText("还 款");
        } else if (ordertypeMap.get(tradeType).contains("提现")) {
            zujian.zzlx.setBackgroundResource(tx);
            zujian.tv_type_1.setText("提 现");
            zujian.tv_type_2.setText("提 现");
        }
        // For example, code 20 with amount 100.00 shows the repayment label followed by "
        // ￥：100.00".
        zujian.hkzj.setText(ordertypeMap.get(tradeType) + " ￥：" + tradeAmt);
        zujian.hkxx.setText(tradeTimeString + " 尾号(" + bankCard_tail + ")");
        zujian.hkzt.setText(tradeRst);
        // Result text containing the success word is shown green; any other text is red.
        if (tradeRst.contains("成功")) {
            zujian.hkzt.setTextColor(Color.GREEN);
        } else {
            zujian.hkzt.setTextColor(Color.RED);
        }
        return convertView;
    }


    /**
     * Holder caching a row's child views; it is stored as the row's tag.
     */
    public final class Zujian {
        public ImageView zzlx;
        public TextView hkzj;
        public TextView hkxx;
        public TextView hkzt;
        public TextView tv_type_1;
        public TextView tv_type_2;
    }
}
