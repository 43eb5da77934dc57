/*
 * Loads a list of messages from the server and shows them newest first in a ListView. onCreate
 * inflates the layout given by layoutId, wires the back image and calls initData. initData shows a
 * progress dialog and posts the request built by listRequest; subclasses change the screen by
 * overriding these two hooks. processRtnInfo parses the reply, sorts it by message time and binds
 * it through a SimpleAdapter, and the request's onFinished callback closes the dialog.
 */
package h9c.com.creditcard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import h9c.com.json.MsgListJson;
import h9c.com.util.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MsgActivity extends Activity {

    private ImageView iv_return;
    private ListView listView;
    private TextView tv_noData;
    private ProgressDialog progDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from the overridable layoutId, so a subclass layout must still contain
        // iv_return, lv_msg and tv_noData, which are looked up by id below.
        setContentView(layoutId());

        iv_return = (ImageView) findViewById(R.id.iv_return);
        listView = (ListView) findViewById(R.id.lv_msg);
        tv_noData = (TextView) findViewById(R.id.tv_noData);
        iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initData();
    }

    /**
     * Hook for subclasses; the default is the message page layout.
     */
    protected int layoutId() {
        return R.layout.activity_msg;
    }

    /**
     * Hook for subclasses; the default posts the user token and mobile name to the message list
     * endpoint.
     */
    protected RequestParams listRequest() {
        String uri = "http://203.0.113.1:8099/cardSec/mobileUserFacade/getMsgList";
        RequestParams reqParam = new RequestParams(uri);
        reqParam.addBodyParameter("_token", Constants.USER_TOKEN);
        reqParam.addBodyParameter("mobileName", Constants.UserInfo.getMobileName());
        return reqParam;
    }

    private void initData() {
        showProgressDialog();
        x.http().post(listRequest(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                processRtnInfo(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MsgActivity.this, "获取数据失败，稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closing the dialog here rather than in onSuccess and onError covers both paths
                // with one call.
                dismissProgressDialog();
            }
        });
    }

    private void processRtnInfo(String json) {
        Gson gson = new Gson();
        MsgListJson msgListJson = gson.fromJson(json, MsgListJson.class);
        String errCode = msgListJson.getErrCode();
        if ("0".equals(errCode)) {
            List<MsgListJson.DataBean> msgList = msgListJson.getData();
            // A missing or empty list returns early, leaving the list and no-data views as the
            // layout set them.
            if (msgList == null || msgList.isEmpty()) {
                return;
            }
            //最新的在前
            Collections.sort(msgList, new Comparator<MsgListJson.DataBean>() {
                @Override
                public int compare(MsgListJson.DataBean a, MsgListJson.DataBean b) {
                    // Compares the time strings in reverse order, so newest-first holds only when
                    // msgTime strings sort as text in time order, such as a fixed-width
                    // year-month-day-time format.
                    return b.getMsgTime().compareTo(a.getMsgTime());
                }
            });
            // Each message becomes a map whose keys match the adapter's from array, which binds
            // msgTime and msgContent to tv_msgTime and tv_msgContent in item_msg.
            List<Map<String, Object>> items = new ArrayList<>();
            for (MsgListJson.DataBean msg : msgList) {
                Map<String, Object> map = new HashMap<>();
                map.put("msgTime", msg.getMsgTime());
                map.put("msgContent", msg.getMsgContent());
                items.add(map);
            }
            listView.setAdapter(new SimpleAdapter(this, items, R.layout.item_msg,
                    new String[]{"msgTime", "msgContent"}, new int[]{R.id.tv_msgTime, R.id.tv_msgContent}));
            // The no-data text is hidden, and the list shown, only once at least one message is
            // bound.
            tv_noData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else if ("2".equals(errCode)) {
            Toast.makeText(this, "用户令牌错误，请重新登录！", Toast.LENGTH_SHORT).show();
            // On a token error the login screen opens over this one.
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            Toast.makeText(this, msgListJson.getErrMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showProgressDialog() {
        // The dialog is created once and reused; its settings are reapplied on each show.
        if (progDialog == null) {
            progDialog = new ProgressDialog(this);
        }
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage("正在加载 ... ");
        progDialog.show();
    }

    private void dismissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }
}
