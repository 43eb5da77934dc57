package h9c.com.json;

import java.util.List;

/**
 * 消息、公告列表: mobileUserFacade/getMsgList, getNoticeList
 */
public class MsgListJson {

    private String errCode;
    private String errMessage;
    private List<DataBean> data;

    public String getErrCode() {
        return errCode;
    }

    public String getErrMessage() {
        return errMessage;
    }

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
