/*
 * Defines the protocol vocabulary for the socket code: string method names carried in the "method"
 * field of JSON messages, and integer order status codes. CoreService and both controllers test
 * incoming "method" values against these strings with equals, so each value must match exactly
 * what the server sends. Service families (plain, EXP, SPE, WASH) have parallel names, and the
 * controllers map several of them onto the same event bean.
 */
package com.seltevel.cctong.netty;

public class Constant {

    /**
     * The server sends PING as a keep-alive, and both controllers answer with a message whose
     * method is OK and whose con object carries the user id.
     */
    public static final String PING = "PING";

    public static final String OK = "OK";

    //客户端通过用户id登陆通道
    public static final String USER_LOGIN = "USER_LOGIN";

    //客户端下单完成之后报告服务器
    public static final String CP_U_PLUSH = "CP_U_PLUSH";

    //代驾司机报告司机所在位置
    public static final String UN_DRIVER = "UN_DRIVER";

    /**
     * The controllers deserialize the whole message into RobOrderSuccessRsp.
     * RxNettyClientController sends EXP_USER_PLUSH and SPE_USER_PLUSH down the same path.
     */
    public static final String GU_PLUSH = "GU_PLUSH";

    //代驾司机告诉服务器已经抢单成功
    public static final String GD_PLUSH = "GD_PLUSH";

    //登陆司机上报自己位置
    public static final String GD_LOCATION = "GD_LOCATION";

    //司机点击开始计费之后将用户位置发送给服务器
    public static final String GU_COST = "GU_COST";

    /**
     * Its con object carries dlat and dlon as strings and duration and distance as ints, which are
     * copied into a DriverLocation. EXP_USER_LOCATION and SPE_USER_LOCATION are read the same way.
     */
    public static final String GU_LOCATION = "GU_LOCATION";

    //司机点击到达之后服务器根据司机 userId 通知乘客车到
    public static final String SLL_USER_PUSH_ARREVR = "SLL_USER_PUSH_ARREVR";

    //司机点击结束计费之后服务器根据司机 userId 通知乘客付款
    public static final String GD_ORDER = "GD_ORDER";

    //司机计费中经过坐标点服务器根据司机 userId 通知乘客等客户端画出行轨迹
    public static final String GU_DRIVER_LOCATION = "GU_DRIVER_LOCATION";

    /**
     * The controllers read no payload for this method; a match only posts a new DriverCancelOrder.
     */
    public static final String GU_PUSH_CANCEL_ORDER = "GU_PUSH_CANCEL_ORDER";


    public static final String WASH_DRIVER_ARREVR_ADDRESS = "WASH_DRIVER_ARREVR_ADDRESS";

    /**
     * Grouped with UN_DRIVER, EXP_UN_DRIVER and SPE_UN_DRIVER: all four become a
     * DriverPositionListRsp, and CoreService posts one built without frame data when any of them
     * arrives with code -1.
     */
    public static final String WASH_USER_REQUEST_DRIVER = "WASH_USER_REQUEST_DRIVER";

    //洗车下单之后广播给所有洗车工
    public static final String WASH_USER_PLUSH_ORDER = "WASH_USER_PLUSH_ORDER";

    public static final String WASH_DRIVER_CANCEL_ORDER = "WASH_DRIVER_CANCEL_ORDER";

    public static final String WASH_DRIVER_START_SERVER = "WASH_DRIVER_START_SERVER";

    public static final String WASH_DRIVER_STOP_SERVER = "WASH_DRIVER_STOP_SERVER";

    /**
     * Handled together with SPE_USER_COST and WASH_DRIVER_START_SERVER, like GU_COST, as a
     * StartBillingRsp.
     */
    public static final String EXP_USER_COST = "EXP_USER_COST";

    public static final String EXP_USER_PUSH_ARREVR = "EXP_USER_PUSH_ARREVR";

    public static final String EXP_USER_LOCATION = "EXP_USER_LOCATION";

    public static final String EXP_USER_PLUSH = "EXP_USER_PLUSH";

    public static final String EXP_UN_DRIVER = "EXP_UN_DRIVER";

    public static final String EXP_USER_PUSH_CANCEL_ORDER = "EXP_USER_PUSH_CANCEL_ORDER";

    //拼车订单
    public static final String EXP_DRIVER_ORDER = "EXP_DRIVER_ORDER";

    //拼车乘客付款通知
    public static final String EXP_USER_PUSH_PAY_SUCCESSD = "EXP_USER_PUSH_PAY_SUCCESSD";

    public static final String SPE_USER_PUSH_PAY_SUCCESSD = "SPE_USER_PUSH_PAY_SUCCESSD";

    /**
     * The order status codes form a gapless sequence from 0 to 8.
     */
    public final static int WAIT_PAY = 0;                //等待付款
    public final static int WAIT_DRIVING = 1;            //等待指派
    public final static int ARRIVE_LOCATION = 2;         //到达目的地
    public final static int START_BILLING = 3;           //开始计费
    public final static int END_BILLING = 4;             //结束计费
    public final static int UNHPAY = 5;                  //未支付
    public final static int WAITING_EVALUATION = 6;      //未评价
    public final static int HAVE_EVALUATION = 7;         //已评价
    public final static int CANCELED = 8;                //已取消


    public static final String SPE_UN_DRIVER = "SPE_UN_DRIVER";

    public static final String SPE_DRIVER_ORDER = "SPE_DRIVER_ORDER";

    public static final String SPE_USER_COST = "SPE_USER_COST";

    public static final String SPE_USER_PUSH_ARREVR = "SPE_USER_PUSH_ARREVR";

    public static final String SPE_USER_LOCATION = "SPE_USER_LOCATION";

    public static final String SPE_USER_PLUSH = "SPE_USER_PLUSH";


    public static final String SPE_USER_PUSH_CANCEL_ORDER = "SPE_USER_PUSH_CANCEL_ORDER";

}
