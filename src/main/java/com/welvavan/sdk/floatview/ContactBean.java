package com.welvavan.sdk.floatview;

import com.welvavan.sdk.module.BaseInfo;

/**
 * The customer-service contact line the bind screen shows.
 */
public class ContactBean extends BaseInfo {
    public String text;
}
