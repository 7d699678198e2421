/*
 * Carpool order record whose int state drives both the status label and the action button label:
 * states 0 to 4 map to status texts and 1 to 3 to button texts.
 */
package com.seltevel.cctong.bean;

public class CarpoolingOrder {
    private int orderId;//订单号
    private int state;//状态
    private long addTime;//下单时间
    private String startaddress;//起点
    private String endaddress;//终点
    private long startTime;//出发时间
    private long curmilli;//服务器当前时间
    private int startNum;//人数
    private String phone;//司机电话

    public int getOrderId() {
        return orderId;
    }

    public int getState() {
        return state;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getStartaddress() {
        return startaddress;
    }

    public String getEndaddress() {
        return endaddress;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getCurmilli() {
        return curmilli;
    }

    public int getStartNum() {
        return startNum;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * 根据state返回不同状态字符串
     */
    public String getStatuStr() {
        switch (state) {
            case 0:
                return "等待应答";
            case 1:
                return "待送达";
            case 2:
                return "待评价";
            case 3:
                return "已完成";
            case 4:
                return "已取消";
        }
        // Any state outside 0 to 4 gives an empty string rather than null.
        return "";
    }

    /**
     * 根据state返回不同按钮字符串
     */
    public String getActionStr() {
        switch (state) {
            case 1:
                return "联系司机";
            case 2:
                return "查看详情";
            case 3:
                return "删除订单";
        }
        // States 0 and 4, and any unknown state, give an empty string, so callers get no action
        // text for them.
        return "";
    }
}
