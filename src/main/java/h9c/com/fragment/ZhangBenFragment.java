/*
 * Shows the user's bill list in a pull-to-refresh list: the list stays hidden behind a no-data
 * label until a page of bills arrives. Each request sends the current pageNumber, and a successful
 * reply is written into datas, which was handed to the adapter at creation and is then changed in
 * place and followed by notifyDataSetChanged. A pull-down resets pageNumber to 1 so the reply
 * replaces the list, while loading more increments it so the reply is appended. Both paths wait in
 * an AsyncTask, issue the request, then notify the adapter and hide the header or footer. Tapping
 * a row opens the detail screen with that bill's fields.
 */
package h9c.com.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;

import h9c.com.creditcard.R;
import h9c.com.creditcard.ZhangBenXiangQinActivity;
import h9c.com.json.BillListJson;
import h9c.com.list.ZhangBenList;
import h9c.com.refresh.OnRefreshListener;
import h9c.com.refresh.RefreshListView;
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

public class ZhangBenFragment extends Fragment implements OnRefreshListener{
    private static final String TAG = ZhangBenFragment.class.getSimpleName();
    private TextView mTextView;
    /**
     * Filled only by getData.
     */
    private List<Map<String, Object>> OrderActivityMap = new ArrayList<>();
    private RefreshListView listView = null;
    /**
     * 1-based page index sent with every request; reset to 1 by a pull-down and advanced by
     * loading more.
     */
    private int pageNumber = 1;
    private TextView tv_noData;
    private List<BillListJson.BillDataBean> datas;//将要使用的数据
    private List<BillListJson.BillDataBean> pageDatas;//当前分页加载的数据
    private ZhangBenList adapter;
    private String context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "账本初始化了...");
        View view = inflater.inflate(R.layout.fragment_zhang_ben, container, false);
        listView = (RefreshListView) view.findViewById(R.id.zhangbenlist);
        tv_noData = (TextView) view.findViewById(R.id.tv_noData);
        // Reset on each view creation so a recreated view starts again from page 1 with an empty
        // list.
        pageNumber = 1;
        datas = new ArrayList<BillListJson.BillDataBean>();
        initDisplay();

        // The reply comes back through a callback after onCreateView returns, by which time
        // initListView below has created the adapter that processReturnJson notifies.
        initRemoteData();
        initListView();
        // datas is still empty here, so the no-data label stays shown.
        processDisplay();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After the superclass has written its state, the entry under the support library's
        // fragment-state key is dropped so it is not restored from this bundle.
        if (outState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            outState.remove(FRAGMENTS_TAG);//调用父类的保存然后从中bundle移除
        }
    }

    private void initRemoteData() {
        String uri = "http://203.0.113.1:8099/cardSec/orderFacade/listBillByMobileName";
        RequestParams reqParams = new RequestParams(uri);
        Log.e(TAG, "获得用户账单uri=" + uri);
        reqParams.setConnectTimeout(4000);

        reqParams.addBodyParameter("_token", Constants.USER_TOKEN);
        reqParams.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
        // pageNumber is read when the request is built, so its value at that moment decides which
        // page is fetched.
        reqParams.addBodyParameter("pageNumber", "" + pageNumber);// pageNumber
        /**
         *参数1：RequestParams,用来封装请求的url地址
         * 参数2:CommonCallBack<String> String表示期望服务器返回的数据类型
         */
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
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 处理json
     *
     * @param json
     */
    private void processReturnJson(String json) {
        Gson gson = new Gson();
        BillListJson billListJson = gson.fromJson(json, BillListJson.class);
        // Only errCode "0" changes datas. On page 1 the old rows are cleared first, so 10 old rows
        // and 5 new gives 5; on later pages rows are appended, so 10 plus 5 gives 15.
        if (billListJson.getErrCode().equals("0")) {
            pageDatas = billListJson.getData();
            if (pageNumber == 1) datas.clear(); // 下拉刷新：第一页换掉旧数据
            datas.addAll(pageDatas);
            adapter.notifyDataSetChanged();
        }
        // Runs for every reply, but it only ever switches to showing the list and never brings
        // back the no-data label.
        processDisplay();
    }

    /**
     * 处理数据显示或者隐藏
     * 数组中没得到数据之前，显示暂无数据
     * 当得到数据的时侯，让暂无数据隐藏
     */
    private void processDisplay() {
        if (datas != null && datas.size() > 0) {
            tv_noData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 初始化列表
     */
    private void initListView() {
        adapter = new ZhangBenList(getActivity(), datas);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is reduced by one before indexing, so list position 1 reads
                // datas.get(0).
                BillListJson.BillDataBean data = datas.get(position - 1);
                Intent intent = new Intent(getActivity(), ZhangBenXiangQinActivity.class);
                Bundle bundle = new Bundle();//用来存储数据信息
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
        // Pull-down and load-more events from the list arrive in the two OnRefreshListener methods
        // below.
        listView.setOnRefreshListener(this);
    }

    /**
     * 初始化显示状态
     */
    private void initDisplay() {
        tv_noData.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    public List<Map<String, Object>> getData() {
        // Appends 20 generated rows on each call: the amounts are random from 0 to 499, shown with
        // ".00", and each row carries the current time. Even ids use the fast-repayment icon and
        // text, and odd ids use the withdrawal ones.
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

    //ListView滚动监听刷新
    @Override
    public void onDownPullRefresh() {
        // Page 1 makes processReturnJson replace the list rather than append to it.
        pageNumber = 1;
        Log.e(TAG, " 刷新的页码是： pageNumber = "+pageNumber);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The 2000 ms pause runs on the background thread before the request is issued.
                SystemClock.sleep(2000);
                //联网数据更新，获取数据
                initRemoteData();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // This runs when the background step ends, which can be before the reply arrives;
                // processReturnJson notifies again once the data is in.
                adapter.notifyDataSetChanged();//新的数据集的展示
                listView.hideHeaderView();//要求把头隐藏
            }
        }.execute();
    }

    @Override
    public void onLoadingMore() {
        // Incremented before the request so the next page is fetched, for example from 1 to 2, and
        // its reply is appended to datas.
        pageNumber++;
        Log.e(TAG, " 刷新的页码是： pageNumber = "+pageNumber);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The 5000 ms pause runs on the background thread before the request is issued.
                SystemClock.sleep(5000);
                //联网数据更新，获取数据
                initRemoteData();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                adapter.notifyDataSetChanged();//新的数据集的展示
                // Hides the load-more footer once the background step ends.
                listView.hideFooterView();//要求把尾隐藏
            }
        }.execute();
    }
}
