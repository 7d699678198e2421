/*
 * Carries what is shown for one trip order: shop and merchant names, driver identity and phone,
 * car details, ratings, the order number and amount, and a set of fare components. Every member is
 * a plain field accessor with no derived value. Nothing here sums the fare parts: totalFee and
 * ordermoney are stored exactly as given.
 */
package com.seltevel.cctong.bean;

public class OrderDetail {
    private String sname;//商店名
    private String cartypename;//车型
    private String content;//内容
    private int driverId;
    /**
     * escore is an int while score is a float, so the user score holds whole numbers only and the
     * driver rating can be fractional.
     */
    private int escore;//用户分数
    private double ordermoney;//订单金额
    private float score;//司机评分
    private String mername;//商家名称
    private String dname;//司机名字
    /**
     * Both orderState and otype carry order-status comments, but they are separate fields, each
     * set only through its own setter.
     */
    private int orderState;//订单状态
    private String carnum;//车号
    private String headUrl;//图片地址
    private String subject;
    private int otype;//订单状态
    private double totalFee;
    /**
     * The order number is a String while orderId is an int; the two fields are independent of each
     * other.
     */
    private String ordernum;//订单号
    private int orderType;
    private String dphone;
    private int orderId;

    //计价对象
    private double startmoney;//起步价

    /**
     * An int count whose unit this class does not fix, unlike the money fields, which are doubles.
     */
    private int waittime;//等待时间

    private double servermoney;//服务费

    private double seemoney;//远途费

    private double waitmoney;//等待费

    private double startmileage;//起步里程

    private double mileage;//计价里程

    private double mileagemoney;//里程费

    /**
     * Holds the review text as a String, separate from the numeric score and escore.
     */
    private String remark;//评论

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getMername() {
        return mername;
    }

    public void setMername(String mername) {
        this.mername = mername;
    }

    public int getOtype() {
        return otype;
    }

    public void setOtype(int otype) {
        this.otype = otype;
    }

    public String getCartypename() {
        return cartypename;
    }

    public void setCartypename(String cartypename) {
        this.cartypename = cartypename;
    }

    public String getCarnum() {
        return carnum;
    }

    public void setCarnum(String carnum) {
        this.carnum = carnum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getEscore() {
        return escore;
    }

    public void setEscore(int escore) {
        this.escore = escore;
    }

    public double getOrdermoney() {
        return ordermoney;
    }

    public void setOrdermoney(double ordermoney) {
        this.ordermoney = ordermoney;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    /**
     * gordernum is declared further down, below its accessors. Java allows this, and like the
     * other int fields it stays 0 until set.
     */
    public int getGordernum() {
        return gordernum;
    }

    public void setGordernum(int gordernum) {
        this.gordernum = gordernum;
    }

    private int gordernum;//乘客评论数

    public String getDphone() {
        return dphone;
    }

    public void setDphone(String dphone) {
        this.dphone = dphone;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(double totalFee) {
        this.totalFee = totalFee;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public double getStartmoney() {
        return startmoney;
    }

    public void setStartmoney(double startmoney) {
        this.startmoney = startmoney;
    }

    public int getWaittime() {
        return waittime;
    }

    public void setWaittime(int waittime) {
        this.waittime = waittime;
    }

    public double getServermoney() {
        return servermoney;
    }

    public void setServermoney(double servermoney) {
        this.servermoney = servermoney;
    }

    public double getSeemoney() {
        return seemoney;
    }

    public void setSeemoney(double seemoney) {
        this.seemoney = seemoney;
    }

    public double getWaitmoney() {
        return waitmoney;
    }

    public void setWaitmoney(double waitmoney) {
        this.waitmoney = waitmoney;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
