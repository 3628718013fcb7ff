/*
 * Reply to the pay order and pay result requests. PritatixSdkUser reads pritatixNo from the order
 * reply and uses it to query the payment result; the other fields are only set here.
 */
package com.pritatix.sdk.bean;

/**
 * 支付结果回调
 */
public class PayBackBean extends BaseBean {
    private String pritatixNo;
    private String money;
    private String currency;
    private String resultMsg;

    public String getPritatixNo() {
        return pritatixNo;
    }

    public void setPritatixNo(String pritatixNo) {
        this.pritatixNo = pritatixNo;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
