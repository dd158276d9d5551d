/*
 * Mutable holder for one payment's id, price, name, description, trade id and user data, plus a
 * string map for extra values. No field is checked when it is set.
 */
package com.brilavan.pay.manager;

import java.util.HashMap;
import java.util.Map;

public class PayParams {
    private int payId;
    private int payPrice;
    private String payName;
    private String payDesc;
    private String tradeId;
    private String userdata;
    /**
     * Created with the object and never replaced. getMap returns this same instance, so callers
     * add extra entries through it.
     */
    private Map<String, String> map = new HashMap<>();

    public int getPayId() {
        return payId;
    }

    public void setPayId(int payId) {
        this.payId = payId;
    }

    public int getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(int payPrice) {
        this.payPrice = payPrice;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }

    public Map<String, String> getMap() {
        return map;
    }
}
