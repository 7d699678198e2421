/*
 * One income entry: a time value, a double amount that IncomeAdapter shows with two decimals, and
 * an sId whose accessors are named getsId and setsId.
 */
package com.seltevel.cctong.bean;

public class IncomeDetail {
    private long dateTime;//时间
    private double money;//金额
    private int sId;

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getsId() {
        return sId;
    }

    public void setsId(int sId) {
        this.sId = sId;
    }
}
