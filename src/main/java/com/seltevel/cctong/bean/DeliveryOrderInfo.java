/*
 * Detailed form of a delivery order. It adds the customer name, order number, amount and confirm
 * time to the fields of the list-row bean. Both time getters return strings formatted by
 * TimeUtils, and the item getter flattens the list into one line. The state maps to a status label
 * the same way as in the list bean, but there is no action label.
 */
package com.seltevel.cctong.bean;

import com.seltevel.cctong.util.TimeUtils;

import java.util.List;

public class DeliveryOrderInfo {

    private String phone;// 客户电话
    private String name;// 客户姓名
    private String getLand;// 送达地
    private int state;// 状态:0-添加后未确认,1-已确认,2-已执行
    /**
     * Set as a raw long and read back through getCofirmTime as a formatted string.
     */
    private long cofirmTime;// 确认时间
    private String orderNum;// 订单编号
    private double orderMoney;// 订单金额
    private long addTime;// 添加时间
    private List<ProListBean> proList;// 订单商品信息

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getCofirmTime() {
        return TimeUtils.getCurrentTimeMillisecond(cofirmTime);
    }

    public void setCofirmTime(long cofirmTime) {
        this.cofirmTime = cofirmTime;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public double getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(double orderMoney) {
        this.orderMoney = orderMoney;
    }

    public String getAddTime() {
        return TimeUtils.getCurrentTimeMillisecond(addTime);
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /**
     * Unlike the list bean, no prefix is added: one item "A" with number "3" gives "A 3件", and an
     * empty list gives an empty string. The list must be set before this is called, since the loop
     * reads its size.
     */
    public String getProList() {
        String pro = "";
        for (int i = 0; i < proList.size(); i++) {
            pro += proList.get(i).getProname() + " " + proList.get(i).getNumber()
                    + "件";
            if (i != proList.size() - 1) {
                pro += ",";
            }
        }
        return pro;
    }

    /**
     * 根据state返回不同状态字符串
     */
    public String getStateStr() {
        String stateStr = "";
        // Codes 0 and 1 both map to the pending label and 2 maps to the done label. Anything else
        // returns an empty string.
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

    public void setProList(List<ProListBean> proList) {
        this.proList = proList;
    }

    public static class ProListBean {
        /**
         * proname : 矿泉水
         * number : 5
         */

        private String proname;
        /**
         * Kept as a String here, while the list bean uses an int. Concatenation in getProList
         * prints either form unchanged.
         */
        private String number;

        public String getProname() {
            return proname;
        }

        public void setProname(String proname) {
            this.proname = proname;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }
}
