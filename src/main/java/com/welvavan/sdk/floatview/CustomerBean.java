package com.welvavan.sdk.floatview;

/**
 * One customer-service contact: what it is, and the number or address a user copies.
 */
public class CustomerBean {
    public String title;
    public String content;
}
