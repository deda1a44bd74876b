package com.welvavan.sdk.floatview;

import com.welvavan.sdk.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer-service contacts.
 */
public class CustomerList extends BaseInfo {
    /**
     * A new instance starts with an empty list, not null.
     */
    public List<CustomerBean> list = new ArrayList<CustomerBean>();
}
