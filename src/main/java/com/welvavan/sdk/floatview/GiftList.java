package com.welvavan.sdk.floatview;

import com.welvavan.sdk.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts of the game; maxId is the newest gift's id, which tells whether there is a new one.
 */
public class GiftList extends BaseInfo {
    public List<GiftListBean> list = new ArrayList<GiftListBean>();
    /**
     * This is a long, while each gift's id is an int.
     */
    public long maxId;
    public String emptyTips;

    /**
     * One gift; got is 1 once the logged-in user has claimed it.
     */
    public static class GiftListBean {
        public int id;
        public String title;
        public String content;
        /**
         * 0 means unclaimed. GiftAdapter enables the claim button only at 0.
         */
        public int got;
    }
}
