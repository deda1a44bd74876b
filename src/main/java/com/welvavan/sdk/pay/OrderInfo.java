/*
 * Plain serializable holder for one order's title, description, amount, order number, app id,
 * channel, notify address and pass-through parameter; amount stays a String and nothing here
 * parses or validates it.
 */
package com.welvavan.sdk.pay;

import java.io.Serializable;

public class OrderInfo implements Serializable {
    public String subject; // 标题
    public String body; // 描述
    public String amount; // 金额
    public String orderNo; // 订单号
    public String apkid; // 应用程序唯一编号
    public String channel; // 支付渠道
    public String notifyUrl; // 通知地址
    public String extraParam; //透传参数

    public OrderInfo() {
    }

    /**
     * Arguments map one to one onto the fields in their declaration order.
     */
    public OrderInfo(String subject, String body, String amount,
                     String orderNo, String apkid, String channel, String notifyUrl, String extraParam) {
        this.subject = subject;
        this.body = body;
        this.amount = amount;
        this.orderNo = orderNo;
        this.apkid = apkid;
        this.channel = channel;
        this.notifyUrl = notifyUrl;
        this.extraParam = extraParam;
    }
}
