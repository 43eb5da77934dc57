/*
 * Adds a list of rows, each a time and a content string, to ResultJson's error code and message.
 */
package h9c.com.json;

import java.util.List;

/**
 * 消息、公告列表: mobileUserFacade/getMsgList, getNoticeList
 */
public class MsgListJson extends ResultJson {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String msgTime;
        private String msgContent;

        public String getMsgTime() {
            return msgTime;
        }

        public String getMsgContent() {
            return msgContent;
        }
    }
}
