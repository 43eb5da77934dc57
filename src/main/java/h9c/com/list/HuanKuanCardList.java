/*
 * Adapter that turns a list of BankCardListJson.BankCardInfo into repayment-card rows for a
 * ListView. getView reuses row views through the Zujian holder and picks a logo and card
 * background from keywords in the issuing-bank name. It masks the holder's name and shows the last
 * four card digits. It also works out how many days remain until the card's repayment day, in this
 * month if that day hasn't passed and in next month otherwise, and shows the due date as
 * month-day.
 */
package h9c.com.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import h9c.com.creditcard.R;
import h9c.com.json.BankCardListJson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HuanKuanCardList extends BaseAdapter {
    private Context context;
    private List<BankCardListJson.BankCardInfo> data;
    private LayoutInflater layoutInflater;

    /**
     * The inflater is taken once from the context and reused for every new row.
     */
    public HuanKuanCardList(Context context, List<BankCardListJson.BankCardInfo> data) {
        this.context = context;
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id changes if the list is reordered.
        return position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Zujian zujian;
        // A null convertView means there is no recycled row to reuse. The child views looked up
        // here are stored as the view's tag, so later reuse skips findViewById.
        if (convertView == null) {
            zujian = new Zujian();
            convertView = layoutInflater.inflate(R.layout.activity_huan_kuan_card_list, null);
            zujian.yinhanglogo = (ImageView) convertView.findViewById(R.id.yinhanglogo);
            zujian.kapianmingcheng = (TextView) convertView.findViewById(R.id.kapianjiancheng);
            zujian.zhangdanri = (TextView) convertView.findViewById(R.id.zhangdanri);
            zujian.huankuanri = (TextView) convertView.findViewById(R.id.huankuangri);
            zujian.huankuanjine = (TextView) convertView.findViewById(R.id.huankuanjine);
            zujian.bgLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout36);//银行卡背景界面
            zujian.kpxx = (TextView) convertView.findViewById(R.id.textView206);
            zujian.hkts =(TextView)convertView.findViewById(R.id.textView208);
            zujian.drr = (TextView)convertView.findViewById(R.id.textView210);


            convertView.setTag(zujian);
        } else {
            zujian = (Zujian) convertView.getTag();
        }

        String fkh = data.get(position).getIssuingBank();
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
        // 显示银行Logo
        zujian.yinhanglogo.setBackgroundResource(def);
        // Resets to the default logo and no background before matching. Without this, a recycled
        // row would keep the previous card's bank images when no keyword matches.
        zujian.bgLayout.setBackgroundResource(0);
        // Each check is a substring test run in this fixed order, and the first match wins. A name
        // that matches none keeps the defaults.
        if (fkh.contains("中国银行")) {
            zujian.yinhanglogo.setBackgroundResource(zgyh);
            zujian.bgLayout.setBackgroundResource(R.mipmap.zgyhbg);
        } else if (fkh.contains("建设")) {
            zujian.yinhanglogo.setBackgroundResource(jsyh);
            zujian.bgLayout.setBackgroundResource(R.mipmap.jsyhbg);
        } else if (fkh.contains("工商")) {
            zujian.yinhanglogo.setBackgroundResource(gsyh);
            zujian.bgLayout.setBackgroundResource(R.mipmap.gsyhbg);
        } else if (fkh.contains("农业")) {
            zujian.yinhanglogo.setBackgroundResource(nyyh);
            zujian.bgLayout.setBackgroundResource(R.mipmap.nyyhbg);
        } else if (fkh.contains("交通")) {
            zujian.yinhanglogo.setBackgroundResource(jtyh);
            zujian.bgLayout.setBackgroundResource(R.mipmap.jtyhbg);
        } else if (fkh.contains("中信")) {
            zujian.yinhanglogo.setBackgroundResource(zxyh);
            zujian.bgLayout.setBackgroundResource(R.mipmap.zxyhbg);
        } else if (fkh.contains("光大")) {
            zujian.yinhanglogo.setBackgroundResource(gdyh);
            zujian.bgLayout.setBackgroundResource(R.mipmap.gdyhbg);
        } else if (fkh.contains("浦发")) {
            zujian.yinhanglogo.setBackgroundResource(pfyh);
            zujian.bgLayout.setBackgroundResource(R.mipmap.pfyhbg);
        } else if (fkh.contains("民生")) {
            zujian.yinhanglogo.setBackgroundResource(msyh);
            zujian.bgLayout.setBackgroundResource(R.mipmap.msyhbg);
        } else if (fkh.contains("华夏")) {
            zujian.yinhanglogo.setBackgroundResource(hxyh);
            zujian.bgLayout.setBackgroundResource(R.mipmap.hxyhbg);
        } else if (fkh.contains("招商")) {
            zujian.yinhanglogo.setBackgroundResource(zsyh);
            zujian.bgLayout.setBackgroundResource(R.mipmap.zsyhbg);
        } else if (fkh.contains("兴业")) {
            zujian.yinhanglogo.setBackgroundResource(xyyh);
            zujian.bgLayout.setBackgroundResource(R.mipmap.xyyhbg);
        } else if (fkh.contains("平安")) {
            zujian.yinhanglogo.setBackgroundResource(payh);
            zujian.bgLayout.setBackgroundResource(R.mipmap.payhbg);
        } else if (fkh.contains("广发")) {
            zujian.yinhanglogo.setBackgroundResource(gfyh);
            zujian.bgLayout.setBackgroundResource(R.mipmap.gfyhbg);
        } else if (fkh.contains("邮政")) {
            zujian.yinhanglogo.setBackgroundResource(yzyh);
            zujian.bgLayout.setBackgroundResource(R.mipmap.yzyhbg);
        }

        String name = data.get(position).getRealName();
        String displayName = "";
        // Masks the real name. Two characters become "*" plus the last one, and three or more
        // become "**" plus the last one (five characters give "**" plus the fifth). Shorter names
        // show nothing.
        if (name.length() == 2) {
            displayName = "*" + name.substring(1);
        } else if (name.length() >= 3) {
            displayName = "**"+name.substring(name.length() - 1, name.length());
        }

        String bankText = data.get(position).getIssuingBank();
        zujian.kapianmingcheng.setText(bankText);
        // Shows the last four characters of the card number, two spaces, then the masked name.
        zujian.kpxx.setText(data.get(position).getCardNo().substring(data.get(position).getCardNo().length() - 4)+"  "+displayName);
        zujian.zhangdanri.setText(data.get(position).getBillDay());
        String hkr = data.get(position).getRepayDay();
        zujian.huankuanri.setText(hkr);
        // The repay day arrives with a 日 suffix, e.g. "15日"; stripping it leaves the number used
        // for the day arithmetic.
        String hkrint = hkr.replace("日", "");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new java.util.Date());
        SimpleDateFormat f = new SimpleDateFormat("MM");
        int thisdd = calendar.get(Calendar.DATE);//今天日期
        // Handles a repayment day still ahead this month, or today. The gap is a plain day
        // difference: today the 10th and repay day 15 gives 5, padded to "05". The date shows as
        // the current two-digit month, a dash, and the original suffixed text.
        if (Integer.valueOf(hkrint) >= thisdd) {
            String syts = String.valueOf(Integer.valueOf(hkrint) - thisdd);//剩余天数
            String dqr =f.format(new java.util.Date())+"-"+hkr;//还款日期
            if(syts.length()==1){
                syts="0"+syts;
            }
            zujian.hkts.setText(syts);
            zujian.drr.setText(dqr);
        } else {
            Calendar calendar2 = Calendar.getInstance();
            SimpleDateFormat f2 = new SimpleDateFormat("MM");
            SimpleDateFormat f3 = new SimpleDateFormat("yyyy-MM-dd");
            // 下个月的还款日
            String s = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 2) + "-" + hkrint;
            // A parse failure is swallowed. If the first parse throws, calendar2 keeps the current
            // time and the count below comes out as 0.
            try {
                calendar2.setTime(f3.parse(s));
                // The round trip through the date-only format drops the time of day, so the
                // division below counts whole days between midnights.
                calendar.setTime(f3.parse(f3.format(calendar.getTime()))); // 从今天零点算起
            } catch (Exception e) {
            }
            long t1 = calendar.getTimeInMillis();
            long t2 = calendar2.getTimeInMillis();
            // For example, today the 20th of a 30-day month with repay day 5 gives next month's
            // 5th, 15 days away. Unlike the branch above, this count is not zero-padded.
            String syts = String.valueOf((t2 - t1) / (1000 * 60 * 60 * 24));//剩余天数
            // This date uses the stripped day number, so no 日 suffix appears here.
            String dqr =f2.format(calendar2.getTime())+"-"+hkrint;//还款日期
            zujian.hkts.setText(syts);
            zujian.drr.setText(dqr);

        }

        // The repayment amount always shows 0.00, whatever the card data holds.
        zujian.huankuanjine.setText("0.00");
        return convertView;
    }


    /**
     * Holder for one row's child views, kept as the row's tag so recycled rows reuse the lookups.
     */
    public final class Zujian {
        public ImageView yinhanglogo;
        public TextView kapianmingcheng;
        public TextView zhangdanri;
        public TextView huankuanri;
        public TextView huankuanjine;
        public LinearLayout bgLayout;
        private TextView kpxx;
        private TextView hkts;
        private TextView drr;
    }
}
