/*
 * One recharge: id, a whole-number amount, and the apply time kept as a ready-made string, unlike
 * the other records here, which store times as long.
 */
package com.seltevel.cctong.bean;

public class RechargeRecord {
    private int id;
    private int money;//充值金额
    private String applyTime;//充值时间

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }
}
