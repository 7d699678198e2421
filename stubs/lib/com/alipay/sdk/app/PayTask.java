// Stand-in for the Alipay SDK's PayTask: the pay app counts as present; a payment answers "cancelled" (6001) unless a test sets paid.
package com.alipay.sdk.app;

public class PayTask {
    public static boolean paid;

    public boolean checkAccountIfExist() {
        return true;
    }

    public String pay(String orderInfo) {
        if (orderInfo.isEmpty()) {
            return "resultStatus={4000};memo={订单信息为空};result={}";
        }
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
