/*
 * Filled by MasterAPI.reqPayOrder: status 7 when the server's state is 1, else 404. orderid is ""
 * when the reply lacks it, and result is the raw reply, null after a network or parse failure.
 */
package com.sp.sdk.entity;

public class PayOrder {
    private int status;
    private String msg;
    private String orderid;
    private String result;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
