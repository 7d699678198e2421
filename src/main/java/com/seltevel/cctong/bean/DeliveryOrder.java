/*
 * Holds one delivery order for a list row: the customer phone, the destination, a numeric state,
 * the order id, the add time and the item lines. The getters for time, items and state turn raw
 * fields into display strings, so a row can bind them directly. The same state code drives both
 * the status label and the action label.
 */
package com.seltevel.cctong.bean;

import com.seltevel.cctong.util.TimeUtils;

import java.util.List;

public class DeliveryOrder {

    private String phone;// 客户电话
    private String getLand;// 送达地
    /**
     * The known codes are 0, 1 and 2. Any other value makes getStateStr and getActionStr return an
     * empty string.
     */
    private int state;// 状态:0-添加后未确认,1-已确认,2-已执行
    private int orderId;// 订单号
    private long addTime;// 添加时间
    private List<ProListBean> proList;// 订单商品信息

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGetLand() {
        return getLand;
    }

    public void setGetLand(String getLand) {
        this.getLand = getLand;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    /**
     * Returns the stored epoch value already formatted by TimeUtils, not the raw long that
     * setAddTime takes.
     */
    public String getAddTime() {
        return TimeUtils.getCurrentTimeMillisecond(addTime);
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /**
     * setProList must have been called first, because the loop reads the list's size. Items are
     * joined as name, space, count and unit suffix, with a comma between entries but not after the
     * last one. Items A×2 and B×1 give the prefix plus "A 2件,B 1件", and an empty list gives only
     * the prefix.
     */
    public String getProList() {
        String pro = "配送物品：";
        for (int i = 0; i < proList.size(); i++) {
            pro += proList.get(i).getProname() + " " + proList.get(i).getNumber()
                    + "件";
            if (i != proList.size() - 1) {
                pro += ",";
            }
        }
        return pro;
    }

    public void setProList(List<ProListBean> proList) {
        this.proList = proList;
    }

    /**
     * 根据state返回不同状态字符串
     */
    public String getStateStr() {
        String stateStr = "";
        // States 0 and 1 share the pending label, so an unconfirmed order and a confirmed one look
        // the same here.
        switch (state) {
            case 0:
            case 1:
                stateStr = "待完成";
                break;
            case 2:
                stateStr = "已完成";
                break;
        }
        return stateStr;
    }

    /**
     * 根据state返回不同按钮字符串
     */
    public String getActionStr() {
        String actionStr = "";
        // State 0 falls through to an empty label, so only confirmed and executed orders get an
        // action text.
        switch (state) {
            case 1:
                actionStr = "联系派送员";
                break;
            case 2:
                actionStr = "删除订单";
                break;
        }
        return actionStr;
    }

    public static class ProListBean {
        /**
         * proname : 矿泉水
         * number : 5
         */

        private String proname;
        private int number;

        public String getProname() {
            return proname;
        }

        public void setProname(String proname) {
            this.proname = proname;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }
}
