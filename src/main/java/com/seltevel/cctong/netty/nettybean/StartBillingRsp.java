/*
 * Serializable holder for a ConBean with the same driver, car and start and end coordinate fields
 * as RobOrderSuccessRsp's ConBean. It adds the remaining distance, the estimated time, and two
 * long values: the billing start time and the current server time. Only the outer con field has a
 * setter.
 */
package com.seltevel.cctong.netty.nettybean;

import java.io.Serializable;

public class StartBillingRsp implements Serializable {
    private ConBean con;

    public ConBean getCon() {
        return con;
    }

    public void setCon(ConBean con) {
        this.con = con;
    }

    /**
     * Also Serializable, so the outer object can be serialized with this field.
     */
    public static class ConBean implements Serializable {
        private int driverId;
        private String headUrl;//头像地址
        private String dname;//司机名字
        private String dphone;//司机电话
        private String carnum;//车号
        private String cartypename;//车型
        private String mername;//商家名称
        private int orderType;
        private float score;//司机评分
        private int orderCount;//司机单数
        private double startlat;
        private double startlon;
        private double endlat;
        private double endlon;
        /**
         * Metres, per the field comment, paired with time in seconds; e.g. dur 1500 and time 300
         * mean 1.5 km and five minutes.
         */
        private int dur;//距终点距离(米)
        private int time;//预计时间(秒)
        /**
         * Both values come from the server, so currentTime minus startServerTime gives the elapsed
         * billing time without using the device clock; this class does not fix the unit.
         */
        private long startServerTime;//开始计费时间
        private long currentTime;//服务器当前时间

        public int getDriverId() {
            return driverId;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public String getDname() {
            return dname;
        }

        public String getDphone() {
            return dphone;
        }

        public String getCarnum() {
            return carnum;
        }

        public String getCartypename() {
            return cartypename;
        }

        public String getMername() {
            return mername;
        }

        public int getOrderType() {
            return orderType;
        }

        public float getScore() {
            return score;
        }

        public int getOrderCount() {
            return orderCount;
        }

        public double getStartlat() {
            return startlat;
        }

        public double getStartlon() {
            return startlon;
        }

        public double getEndlat() {
            return endlat;
        }

        public double getEndlon() {
            return endlon;
        }

        public int getDur() {
            return dur;
        }

        public int getTime() {
            return time;
        }

        public long getStartServerTime() {
            return startServerTime;
        }

        public long getCurrentTime() {
            return currentTime;
        }
    }
}
