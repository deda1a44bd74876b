package com.welvavan.sdk.floatview;

import com.welvavan.sdk.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of notices or system messages, newest first; start is the cursor after this page and
 * more is 1 while more remain. The max ids are the newest notice of each NoticeType.
 */
public class NoticeList extends BaseInfo {
    public List<NoticeListBean> list = new ArrayList<NoticeListBean>();
    /**
     * The cursor for the next request: 0 plus 20 items gives 20.
     */
    public int start;
    public int more;
    public long globalMaxNoticeId;
    public long agentMaxNoticeId;
    public long gameMaxNoticeId;

    /**
     * One notice or message; a notice's type is its NoticeType's ordinal (0 global, 1 agent, 2 game).
     */
    public static class NoticeListBean {
        /**
         * Unread tracking assumes a larger id means a newer notice.
         */
        public long id;
        public int type;
        public String title;
        public String content;
        /**
         * Notices show updateTime; system messages show createTime.
         */
        public long updateTime;
        public long createTime;
    }
}
