/*
 * Mutable record of one pay request's outcome, handed to PayCallback. Each field has a setter, and
 * every field except result also has a getter. Money is kept as a String; unset strings stay null,
 * status starts at 0 and processing at false.
 */
package com.sp.sdk.entity;

/**
 * 支付订单: status 7 已下单/启动支付, 404 失败
 */
public class PayOrder {
    private int status;
    private String msg;
    /**
     * Held as text, unlike LoginResult's int money, so no number conversion happens in this class.
     */
    private String money;
    private String extendInfo;
    private String account;
    private String accountname;
    /**
     * GameActivity prints this id together with status and msg in its pay callback.
     */
    private String orderid;
    private boolean processing;
    private String productid;
    private String productname;
    private String productdesc;
    /**
     * Write-only here: set through setResult but never read back by this class.
     */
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

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProductdesc() {
        return productdesc;
    }

    public void setProductdesc(String productdesc) {
        this.productdesc = productdesc;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
