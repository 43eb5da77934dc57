/*
 * Shows the signed-in user's bill list. On view creation it shows the empty-state text, then sends
 * an HTTP request with the stored token and mobile name. A successful response is parsed with Gson
 * into BillListJson; when its error code is "0" and it holds at least one entry, the list is shown
 * through a ZhangBenList adapter. Tapping a row opens ZhangBenXiangQinActivity with that bill's
 * fields as string extras. The adapter and the click handler share the same list, datas, so a row
 * position indexes both.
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import h9c.com.creditcard.R;
import h9c.com.creditcard.ZhangBenXiangQinActivity;
import h9c.com.json.BillListJson;
import h9c.com.list.ZhangBenList;
import h9c.com.util.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ZhangBenFragment_backup extends Fragment {
    private static final String TAG = ZhangBenFragment_backup.class.getSimpleName();
    /**
     * Filled only by getData; each call appends twenty more maps instead of replacing the earlier
     * ones.
     */
    private List<Map<String, Object>> OrderActivityMap = new ArrayList<>();
    private ListView listView = null;
    private TextView mTextView;
    private String context;
    /**
     * Bill entries from the last successful response. It stays null until then, and it is the same
     * list the adapter displays.
     */
    private List<BillListJson.BillDataBean> datas;
    private TextView tv_noData;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "账本初始化了...");
        View view = inflater.inflate(R.layout.fragment_zhang_ben, container, false);
        listView = (ListView) view.findViewById(R.id.zhangbenlist);
        tv_noData = (TextView) view.findViewById(R.id.tv_noData);
        // The empty state is shown before the request starts, so if the request fails or returns
        // no bills the screen stays on the no-data text.
        initDisplay();
        initRemoteData();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Removes the entry under the support library's fragment-state key, so the bundle
            // leaves this method without it.
            String FRAGMENTS_TAG = "android:support:fragments";
            outState.remove(FRAGMENTS_TAG);
        }
    }

    private void initRemoteData() {
        String uri = "http://203.0.113.31:8099/cardSec/orderFacade/listBillByMobileName";
        RequestParams reqParams = new RequestParams(uri);
        Log.e(TAG, "获得用户账单uri=" + uri);
        // Connection timeout in milliseconds. On failure onError only logs, which leaves the
        // no-data view in place.
        reqParams.setConnectTimeout(4000);
        reqParams.addBodyParameter("_token", Constants.USER_TOKEN);
        reqParams.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
        x.http().get(reqParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                processReturnJson(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "获得用户账单:: onError()=" + ex.getMessage());
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void processReturnJson(String json) {
        Gson gson = new Gson();
        BillListJson billListJson = gson.fromJson(json, BillListJson.class);
        // Only an error code of exactly "0" shows data; any other code leaves the current display
        // as it is.
        if (billListJson.getErrCode().equals("0")) {
            datas = billListJson.getData();
            processDisplay();
        }
    }

    private void processDisplay() {
        // A null or empty list keeps the no-data text and the hidden list that initDisplay set.
        if (datas != null && datas.size() > 0) {
            tv_noData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            initListView();

        }
    }

    private void initListView() {
        listView.setAdapter(new ZhangBenList(getActivity(), datas));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes datas directly because the adapter was built from this same
                // list.
                BillListJson.BillDataBean data = ZhangBenFragment_backup.this.datas.get(position);
                Intent intent = new Intent(getActivity(), ZhangBenXiangQinActivity.class);
                Bundle bundle = new Bundle();
                // The keys are the bill's field names, and every value is passed as a string.
                bundle.putString("tradeType", data.getTradeType());
                bundle.putString("tradeTimeString", data.getTradeTimeString());
                bundle.putString("orderItemId", data.getOrderItemId());
                bundle.putString("bankCard", data.getBankCard());
                bundle.putString("tradeRst", data.getTradeRst());
                bundle.putString("tradeAmount", data.getTradeAmount());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    private void initDisplay() {
        tv_noData.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    public List<Map<String, Object>> getData() {
        // Builds twenty sample rows. Even indexes get the fast-repayment icon and label, odd ones
        // the withdrawal icon and label. Each row has a random whole amount from 0 to 499 shown
        // with ".00", the current time with a fixed card tail, and a fixed status.
        for (int i = 0; i < 20; i++) {
            String priceRandom = String.valueOf(new Random().nextInt(500));
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", i);
            if (i % 2 == 0) {
                map.put("zzlx", R.mipmap.kuansuhuankuan);
                map.put("hkzj", "快速还款 ¥：" + priceRandom + ".00");
            } else {
                map.put("zzlx", R.mipmap.tixian);
                map.put("hkzj", "提现 ¥：" + priceRandom + ".00");
            }
            map.put("hkxx", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) + " 尾号（1234）");
            map.put("hkzt", "成功");
            OrderActivityMap.add(map);
        }

        return OrderActivityMap;
    }
}
