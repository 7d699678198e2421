/*
 * Serializable payment notice made of a nested ConBean. It holds the order identifiers, type and
 * state; the driver and car details with rating and order count; and the fare breakdown. The fare
 * parts are start fee, start mileage, charged mileage, mileage fee, waiting fee and other fees,
 * plus the amount payable. Accessors are uneven: ordermoney and waitmoney have setters but no
 * getters, othermoney and most driver fields have getters only, and paymoney, the start fee, the
 * mileage fields and remark have both.
 */
package com.seltevel.cctong.netty.nettybean;

import java.io.Serializable;

public class NoticeUserToPay implements Serializable {
    private ConBean con;

    public ConBean getCon() {
        return con;
    }

    public void setCon(ConBean con) {
        this.con = con;
    }

    /**
     * Also Serializable, because serializing the outer object requires every non-transient field
     * type to be serializable.
     */
    public static class ConBean implements Serializable {
        private int orderId;//订单号
        private String ordernum;
        private int orderType;
        private int otype;
        private int state;//订单状态
        private int isblance;
        private int driverId;
        private String headUrl;
        private String dname;
        private String dphone;
        private String carnum;
        private String cartypename;
        private String mername;
        private float score;
        private int orderCount;
        /**
         * Fees are doubles, so adding parts can show binary rounding, e.g. 0.1 + 0.2 is not
         * exactly 0.3.
         */
        private double paymoney;//应付金额
        private double ordermoney;
        private double startmoney;//起步价
        private double startmileage;//起步里程
        private double mileage;//计价里程
        private double mileagemoney;//里程费
        private double waitmoney;//等待费
        private double othermoney;//其他费用
        private String remark;

        public int getOrderId() {
            return orderId;
        }

        public String getOrdernum() {
            return ordernum;
        }

        public int getOrderType() {
            return orderType;
        }

        public int getOtype() {
            return otype;
        }

        public int getState() {
            return state;
        }

        public int getIsblance() {
            return isblance;
        }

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

        public float getScore() {
            return score;
        }

        public int getOrderCount() {
            return orderCount;
        }

        public double getPaymoney() {
            return paymoney;
        }

        public void setPaymoney(double paymoney) {
            this.paymoney = paymoney;
        }

        /**
         * Written here but never read back through this class.
         */
        public void setOrdermoney(double ordermoney) {
            this.ordermoney = ordermoney;
        }

        public double getStartmoney() {
            return startmoney;
        }

        public void setStartmoney(double startmoney) {
            this.startmoney = startmoney;
        }

        public double getStartmileage() {
            return startmileage;
        }

        public void setStartmileage(double startmileage) {
            this.startmileage = startmileage;
        }

        public double getMileage() {
            return mileage;
        }

        public void setMileage(double mileage) {
            this.mileage = mileage;
        }

        public double getMileagemoney() {
            return mileagemoney;
        }

        public void setMileagemoney(double mileagemoney) {
            this.mileagemoney = mileagemoney;
        }

        public void setWaitmoney(double waitmoney) {
            this.waitmoney = waitmoney;
        }

        public double getOthermoney() {
            return othermoney;
        }

        /**
         * The only String field that can be both read and replaced.
         */
        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
