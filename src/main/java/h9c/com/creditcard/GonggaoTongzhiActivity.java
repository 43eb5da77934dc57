/*
 * Reuses MsgActivity's list screen with its own layout and a notice-list request that carries no
 * token or mobile name.
 */
package h9c.com.creditcard;

import org.xutils.http.RequestParams;

/**
 * 公告通知: 与消息页同样的列表, 数据为公开的公告
 */
public class GonggaoTongzhiActivity extends MsgActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_gonggao_tongzhi;
    }

    @Override
    protected RequestParams listRequest() {
        return new RequestParams("http://203.0.113.1:8099/cardSec/mobileUserFacade/getNoticeList");
    }
}
