/*
 * Filled by MasterAPI.verificationLogin: status 1 when the server's state is 1, else 404;
 * resultStr is the raw reply, null after a network or parse failure.
 */
package com.sp.sdk.entity;

public class LoginResult {
    private int status;
    private String msg;
    private String resultStr;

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

    public String getResultStr() {
        return resultStr;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }
}
