/*
 * Holds one order-result query reply: status says whether the query itself succeeded, and code
 * gives the payment outcome.
 */
package com.welvavan.sdk.pay;

public class PayWeChatPayCallbackInfo {
    public int status; //1 成功 其他 失败
    public int code; //1支付成功 2支付取消 3支付结果确认中
    public String orderNo;
    public String msg;
    public int currentRequestCount;

    /**
     * Becomes true once the caller has set the count to 4 or more; nothing here increments it.
     */
    public boolean isAccessMaxRequestCount(){
        return currentRequestCount >= 4;
    }

    public boolean isSucc(){
        return 1 == status;
    }

    public boolean isPaySuccess(){
        return 1 == code;
    }

    public boolean isPayCancel(){
        return 2 == code;
    }

    public boolean isPayUnconfirm(){
        return 3 == code;
    }
}
