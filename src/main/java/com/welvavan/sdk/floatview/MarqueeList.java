package com.welvavan.sdk.floatview;

import com.welvavan.sdk.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The marquee entries and the interval, in seconds, between showings of one entry.
 */
public class MarqueeList extends BaseInfo {
    public List<MarqueeBean> list = new ArrayList<MarqueeBean>();
    /**
     * In seconds. Multiply by 1000 before comparing with beginTime.
     */
    public long interval;
}
