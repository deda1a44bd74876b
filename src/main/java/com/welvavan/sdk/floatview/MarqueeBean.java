package com.welvavan.sdk.floatview;

/**
 * One marquee entry: shown count more times, speed seconds each, at most once an interval since
 * beginTime, its last showing in milliseconds.
 */
public class MarqueeBean {
    public int id;
    public String content;
    public int count;
    /**
     * Seconds per showing, while beginTime is in milliseconds.
     */
    public float speed;
    public long beginTime;
}
