/*
 * Plain data holder for a pending order's wait state: private fields exposed through getter and
 * setter pairs, with no logic, validation or defaults beyond Java's zero and null. Nothing here
 * links one field to another; for example, the remaining seconds are not computed from the two
 * timestamps, so callers must fill in each value themselves.
 */
package com.seltevel.cctong.netty.nettybean;

public class WaitForTheReply {

    //剩余秒数
    private  int waitTime;
    //状态 服务器
    private int state;
    /**
     * Stored as a long like currentTime; no unit or time zone is enforced here.
     */
    private  long ordertime;
    //当前系统时间
    private  long  currentTime;
    /**
     * Independent of orderType below: the two int fields have separate accessors, and setting one
     * never changes the other.
     */
    private int otype;
    //存储数据
    private  String startlat;
    /**
     * Coordinates are kept as strings and are neither parsed nor range-checked, so any text,
     * including null, is accepted.
     */
    private  String startlon;
    private  String endlat;
    private  String endlon;
    private  String startAdd;
    private  String endAdd;
    private  String ordernum;
    private  int orderType;

    public int getOtype() {
        return otype;
    }

    public void setOtype(int otype) {
        this.otype = otype;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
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

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getEndAdd() {
        return endAdd;
    }

    public void setEndAdd(String endAdd) {
        this.endAdd = endAdd;
    }

    public String getStartlon() {
        return startlon;
    }

    public void setStartlon(String startlon) {
        this.startlon = startlon;
    }

    public long getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(long ordertime) {
        this.ordertime = ordertime;
    }

    public String getEndlon() {
        return endlon;
    }

    public void setEndlon(String endlon) {
        this.endlon = endlon;
    }

    public String getStartlat() {
        return startlat;
    }

    public void setStartlat(String startlat) {
        this.startlat = startlat;
    }
}
