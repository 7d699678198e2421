/*
 * Holds one ConBean of driver and trip details. These are the driver id, photo URL, name, phone,
 * plate number, car type, merchant name, order type, rating and order count, the start and end
 * coordinates, and the distance to the passenger. Only the outer con field has a setter; ConBean
 * has getters only.
 */
package com.seltevel.cctong.netty.nettybean;

public class RobOrderSuccessRsp {
    private ConBean con;

    public ConBean getCon() {
        return con;
    }

    public void setCon(ConBean con) {
        this.con = con;
    }

    public static class ConBean {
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
         * A String, unlike the numeric coordinates, so it must be parsed before any arithmetic.
         */
        private String distance;//距离乘客公里数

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

        public String getDistance() {
            return distance;
        }
    }
}
