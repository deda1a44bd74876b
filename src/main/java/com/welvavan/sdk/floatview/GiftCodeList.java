package com.welvavan.sdk.floatview;

import com.welvavan.sdk.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's gift codes; start is the cursor after this page and more is 1 while more
 * remain.
 */
public class GiftCodeList extends BaseInfo {
    /**
     * A new instance starts with an empty list, not null.
     */
    public List<GiftCodeListBean> list = new ArrayList<GiftCodeListBean>();
    public int start;
    public int more;

    /**
     * A claimed gift and its code.
     */
    public static class GiftCodeListBean {
        public int giftId;
        public String title;
        public String cdkey;
    }
}
