/*
 * Shows the signed-in user's credit cards for repayment and lets them add a card or open one.
 * onCreateView first puts the screen in its no-data state, then starts an asynchronous GET request
 * for the card list. A successful reply is parsed with Gson, and processDisplay swaps in the list
 * only when it holds at least one card. Tapping a row passes that card to TradingCenterActivity.
 * Returning from AddCardActivity with result code 12 runs the same fetch again.
 */
package h9c.com.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import h9c.com.creditcard.AddCardActivity;
import h9c.com.creditcard.R;
import h9c.com.creditcard.TradingCenterActivity;
import h9c.com.json.BankCardListJson;
import h9c.com.list.HuanKuanCardList;
import h9c.com.util.CacheUtils;
import h9c.com.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HuanKuangFragment extends Fragment {
    private static final String TAG = HuanKuangFragment.class.getSimpleName();

    private TextView mTextView;

    private String context;

    private ListView listView = null;

    /**
     * Only getData fills this list, and it is never cleared, so each call appends another 20 rows.
     */
    private List<Map<String, Object>> OrderActivityMap = new ArrayList<Map<String, Object>>();

    private  TextView tv_noData;
    /**
     * Stays null until a reply with error code "0" arrives; the row click handler reads it by
     * position, so it must be the same list given to the adapter.
     */
    private List<BankCardListJson.BankCardInfo> cardList;

    private ImageView imageView2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "还款页初始化了...");
        View view = inflater.inflate(R.layout.fragment_huan_kuang, container, false);

        listView = (ListView) view.findViewById(R.id.huankuanlistview);
        tv_noData = (TextView) view.findViewById(R.id.tv_noData);
        // The no-data state is set before the request starts because the reply arrives later, and
        // the screen must show something until then.
        initDisplay();
        initRemoteData();

        imageView2 = (ImageView) view.findViewById(R.id.imageView2);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheUtils.getString(getContext(), "isCertified");
                Intent intent = new Intent();
                intent.setClass(getActivity(), AddCardActivity.class);
                intent.putExtra("fromPage", "huankuan");
                // onActivityResult checks only the result code, so AddCardActivity has to finish
                // with result 12 for the list to refresh.
                startActivityForResult(intent, 12);
            }
        });

        return view;
    }

    //添加信用卡成功后刷新数据
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "resultCode=" + resultCode);
        // Any other result, including a cancelled add, leaves the current list on screen.
        if(resultCode==12){
            Log.e(TAG, "添加信用卡成功返回, 刷新数据开始   >>>>   ");
            initRemoteData();
            Log.e(TAG, "添加信用卡成功返回, 刷新数据结束   <<<<   ");
        }
    }





    /**
     *   获取用户信用卡列表....
     */
    private void initRemoteData(){
        String uri = "http://203.0.113.10:8099/cardSec/mobileUserFacade/getMobileUserBankCardList";
        // Token and mobile name are appended to the query string as they are, without URL
        // encoding.
        uri +=  "?_token=" + Constants.USER_TOKEN;
        uri +=  "&mobileName=" + Constants.UserInfo.getMobileName();

        RequestParams reqParams = new RequestParams(uri);

        // 不把token写进日志
        Log.e(TAG, "获得用户银行卡uri=" +  uri.substring(0, uri.indexOf('?')));

        x.http().get(reqParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                processReturnJson(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request is only logged, so the no-data label or the earlier list stays
                // visible.
                Log.e(TAG, "获得用户银行卡:: onError()=" + ex.getMessage());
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
     *  解析Json字符串，并显示银行卡列表
     *
     * @param json
     */
    private void processReturnJson(String json) {
         Gson gson = new Gson();
         BankCardListJson bankCardListJson = gson.fromJson(json, BankCardListJson.class);
         // Any other error code is dropped silently and leaves cardList and the views as they
         // were.
         if(bankCardListJson.getErrCode().equals("0")){
             cardList = bankCardListJson.getData();
             processDisplay();
         }
    }


    private void processDisplay() {
        // Only a non-empty list switches the views; a null or empty list leaves the no-data label
        // showing.
        if (cardList == null){
            return;
        }
        if (cardList.size() > 0) {
            tv_noData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            initListView();
        }
    }


    private void initListView() {
        // Each refresh builds a new adapter and a new click listener over the latest cardList.
        HuanKuanCardList huanKuanCardList = new HuanKuanCardList(getActivity(), cardList);
        listView.setAdapter(huanKuanCardList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // i is the adapter position, and it matches cardList because that same list backs
                // the adapter.
                BankCardListJson.BankCardInfo bankCardInfo = cardList.get(i);

                Intent intent = new Intent(getActivity(), TradingCenterActivity.class);
                Bundle bundle = new Bundle();
                // putSerializable accepts BankCardInfo, so that type is Serializable and travels
                // whole inside the Intent.
                bundle.putSerializable("bankCardInfo", bankCardInfo);
                intent.putExtras(bundle);

                startActivity(intent);

            }
        });
    }

    private void initDisplay() {
        //无数据情况,默认
        tv_noData.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }




    public List<Map<String, Object>> getData() {
        // For i = 3, a row gets bill day "3日", repay day "13日" and an amount of 0 to 499 followed
        // by ".00".
        for (int i = 0; i < 20; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", i);
            map.put("yinhanglogo", R.mipmap.icon_card);
            map.put("kapianmingcheng","中信银行信用卡...1234李*四");
            map.put("zhangdanri",i + "日");
            map.put("huankuanri",(i + 10) + "日");
            String priceRandom = String.valueOf(new Random().nextInt(500));
            map.put("huankuanjine",priceRandom + ".00");
            OrderActivityMap.add(map);
        }
        return OrderActivityMap;
    }
}
