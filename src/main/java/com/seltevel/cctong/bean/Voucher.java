/*
 * Voucher with an amount, an expiry time, an int state and a voucher type; id and type can be set
 * but have no getters.
 */
package com.seltevel.cctong.bean;

public class Voucher {
    private int id;
    /**
     * The amount is a String, so it must be parsed before any arithmetic.
     */
    private String money;//金额
    private long expireTime;//有效期
    private int state;//0未使用,1已使用
    private int type;
    private int vouchertype;//券类型

    public void setId(int id) {
        this.id = id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVouchertype() {
        return vouchertype;
    }

    public void setVouchertype(int vouchertype) {
        this.vouchertype = vouchertype;
    }
}
