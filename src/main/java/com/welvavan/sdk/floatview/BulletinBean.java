package com.welvavan.sdk.floatview;

import com.welvavan.sdk.module.BaseInfo;

/**
 * The bulletin shown when the float button starts; none is shown without a title.
 */
public class BulletinBean extends BaseInfo {
    /**
     * A bulletin without a title is not shown.
     */
    public String title;
    public String content;
}
