/*
 * Read-only carpool order detail combining order fields with the assigned driver's profile and
 * car, the order amount and the rating content. It is Serializable so a whole instance can be put
 * into an Intent or Bundle; no serialVersionUID is declared, so the default computed one applies
 * and changes whenever the fields change.
 */
package com.seltevel.cctong.bean;

import java.io.Serializable;

public class CarpoolingOrderDetail implements Serializable {
    private int orderId;//订单号
    private int orderType;
    private int state;//订单状态
    private int driverId;
    private String dphone;//司机电话
    private String dname;//司机名字
    private String carnum;//车号
    private String cartypename;//车型
    private String headUrl;//头像地址
    /**
     * Score is a float, the same type RatingBar.setRating takes.
     */
    private float score;//司机评分
    private int orderCount;//司机单数
    private int gordernum;
    private long startTime;//出发时间
    private long curmilli;//服务器当前时间
    private int startNum;//人数
    private String areaname;//起点
    private String cityname;//终点
    private double ordermoney;//订单金额
    private String content;//评价内容

    public int getOrderId() {
        return orderId;
    }

    public int getOrderType() {
        return orderType;
    }

    public int getState() {
        return state;
    }

    public int getDriverId() {
        return driverId;
    }

    public String getDphone() {
        return dphone;
    }

    public String getDname() {
        return dname;
    }

    public String getCarnum() {
        return carnum;
    }

    public String getCartypename() {
        return cartypename;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public float getScore() {
        return score;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public int getGordernum() {
        return gordernum;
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

    public String getAreaname() {
        return areaname;
    }

    public String getCityname() {
        return cityname;
    }

    public double getOrdermoney() {
        return ordermoney;
    }

    public String getContent() {
        return content;
    }
}
