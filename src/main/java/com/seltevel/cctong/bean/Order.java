/*
 * Plain data holder for a trip order: start and end addresses with their coordinates, an order
 * type, the time it was added, an id and a state. There is no logic; each accessor reads or writes
 * one field directly.
 */
package com.seltevel.cctong.bean;

public class Order {
    private String endAdd;//终点地址
    private String orderType;//订单类型
    /**
     * Coordinates are held as strings, so callers must parse them before any arithmetic.
     */
    private String startlat;//起点纬度
    private String endlat;//终点纬度
    private String startAdd;//起点地址
    /**
     * Kept as a raw long and returned unformatted, unlike the delivery beans, which format their
     * times in the getter.
     */
    private long addTime;//订单时间
    private String startlng;//起点经度
    private String endlng;//终点经度

    public String getEndAdd() {
        return endAdd;
    }

    public void setEndAdd(String endAdd) {
        this.endAdd = endAdd;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getStartlat() {
        return startlat;
    }

    public void setStartlat(String startlat) {
        this.startlat = startlat;
    }

    public String getEndlat() {
        return endlat;
    }

    public void setEndlat(String endlat) {
        this.endlat = endlat;
    }

    public String getStartAdd() {
        return startAdd;
    }

    public void setStartAdd(String startAdd) {
        this.startAdd = startAdd;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /**
     * Declared after earlier accessors; where a field sits in the class has no effect on
     * behaviour.
     */
    private int orderId;//订单号

    private int state;//订单状态

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getEndlng() {
        return endlng;
    }

    public void setEndlng(String endlng) {
        this.endlng = endlng;
    }

    public String getStartlng() {
        return startlng;
    }

    public void setStartlng(String startlng) {
        this.startlng = startlng;
    }
}
