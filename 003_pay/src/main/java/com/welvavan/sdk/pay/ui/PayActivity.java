package com.welvavan.sdk.pay.ui;

import android.support.v4.app.FragmentActivity;

/**
 * 支付界面: the channels of an order.
 */
public class PayActivity extends FragmentActivity {
}
