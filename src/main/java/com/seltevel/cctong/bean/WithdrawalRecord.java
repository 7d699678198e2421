/*
 * One withdrawal: id, double amount, int state and a long apply time; WithdrawlAdapter titles
 * states 0, 1 and 2 separately and any other value with a plain title.
 */
package com.seltevel.cctong.bean;

public class WithdrawalRecord {
    private int id;
    private double money;//提现金额
    private int state;//状态
    private long applyTime;//申请时间

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }
}
