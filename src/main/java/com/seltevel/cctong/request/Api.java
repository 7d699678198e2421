/*
 * Central table of server addresses and request paths for the app. The system property
 * cctong.server, read once when the class loads, redirects every host-based constant to a single
 * host:port; when the property is absent, the built-in hosts are used. Constants built from DOMAIN
 * are complete URLs, while the many short app/ and admin/ strings carry neither scheme nor host.
 * The socket host and the fixed TCP port are kept separately for the Netty connection.
 */
package com.seltevel.cctong.request;

public class Api {

    /** 系统属性 cctong.server (host:port) 把下面的服务器都指向同一台(测试)服务器; 不设时用原地址 */
    private static final String SERVER = System.getProperty("cctong.server");

    /**
     * Because SERVER is static final, setting cctong.server after this class is loaded changes
     * nothing. When the property is set, its whole host:port value goes between the https scheme
     * and /idcard/query.
     */
    public static final String JUHE_URL = SERVER == null ? "https://op.juhe.cn/idcard/query" : "https://" + SERVER + "/idcard/query";



   /**
    * Uses the same switch as JUHE_URL; every DOMAIN-based constant below, such as BASE_URL, SHARE
    * and PLAT_PRO, follows it.
    */
   public static final String DOMAIN = SERVER == null ? "https://app-server.example/chengct" : "https://" + SERVER + "/chengct";

    public static final String BASE_URL = DOMAIN + "/rest/app.server";//网址头
    /**
     * Keeps only the text before the first colon, so for a property of host:9000 the socket host
     * is host and the 9000 is ignored; with no colon, the whole value is used.
     */
    public static final String SOCKET_URL = SERVER == null ? "app-server.example" : SERVER.split(":")[0]; //Netty连接地址

    /**
     * Fixed regardless of cctong.server, so a redirected socket still connects to port 8066.
     */
    public static final int PORT = 8066;//TCP端口

    public static final String SHARE = DOMAIN+"/rest/admin/protocolHtml";

    /**
     * Paths from here on have no leading slash and no host; they name only the endpoint.
     */
    public static final String GET_START_PAGE = "app/homepage/getStartPage";//获取首页数据(首页展示)
    public static final String GET_ORDER_DETAILS = "app/userOrder/getOrderDetails";//订单详情
    public static final String GET_USER_ORDER = "app/userOrder/getUserOrder";//查询全部订单
    public static final String GET_TYPE_LIST = "app/cartype/getTypeList";//获取车型列表
    public static final String GENERATE_ORDER = "app/generation/generateOrder";// 生成订单
    public static final String NO_DRIVER_REPLY = "app/generation/noDriverReply";//点击预约功能
    public static final String GET_MESS_LIST = "app/message/getMessList";//信息列表
    public static final String ADD_COMPLAINT = "app/complaint/addComplaint";//投诉
    public static final String ADD_EVALUATE = "app/evaluate/addEvaluate";//订单评价
    public static final String GET_USER_INFO = "app/user/getUserInfo";//根据用户ID得到用户实体
    public static final String GET_USER_INCOME = "app/user/getUserIncome";// User端-获取用户收入
    public static final String LOGIN = "app/user/login";//用户登录
    public static final String CALL_EXPRESS = "app/exprescarp/callExpress";//立即使用(叫车)
    public static final String PRICE_OK = "app/userDel/priceOk";//到达目的
    /**
     * Each order kind has its own cancel path: this one, CANCEL for express and
     * EXPERT_CANCEL_ORDER, which point at different segments.
     */
    public static final String CANCEL_ORDER = "app/generation/cancelOrder";//取消订单
    /**
     * Unlike its neighbours, this is an absolute URL built on DOMAIN with the /rest segment
     * included.
     */
    public static final String PLAT_PRO = DOMAIN+"/rest/admin/protocol/platpro";//平台协议
    public static final String RECHARGE_HANDLE = "app/recharge/rechargeHandle";//充值
    public static final String GET_ABOUT_WE = DOMAIN+"/rest/admin/protocol/getAboutWe";//关于我们
    public static final String SERVICE_AGREEMENT = DOMAIN+"/rest/admin/protocol/registerpro";//服务协议
    public static final String WAIT_ORDER = "app/sslUser/waitOrder";//等待订单
    public static final String ADD_FEEDBACK = "app/feedback/addFeedBack";//问题反馈
    public static final String CALL_DRIVER = "app/sslUser/call";//一键叫车
    public static final String DELIVERY_ORDER_DEL = "app/driverDel/del";//我的订单上的状态
    public static final String CARPOOLING_ORDER_DEL = "app/sslDriver/del";//司机首页的我的订单状态
    public static final String CARPOOLING_ORDER_INFO = "app/sslUser/orderInfo";//司机点击开始拼车分单接单然后进入页面后主动查询的信息
    public static final String DELETE_ORDER = "app/userOrder/deleteOrder";//User端-用户删除订单
    public static final String GET_USER_INTEGRAL = "app/integral/getUserIntegral";//User端-获取用户积分
    /**
     * Same path as the GET_CHARG_RULE_ constants, but relative and without the type query
     * parameter.
     */
    public static final String GET_CHARY_RULE = "app/commonApp/getChargRule";//User端-获取平台收费规则
    public static final String CALL_EXPERT_CAR = "app/expert/user/callExpertCar";//专家租车
    public static final String GET_RIDE_INCOME = "app/RideApp/getRideIncome";//司机收入信息
    public static final String GET_USER_VOUCHER = "app/uvoucher/getUserVoucher";//User端-获取用户优惠券
    public static final String EXPRESS_REPEAT_CALL = "app/express/repeatCall";//快车重新叫车
    public static final String EXPERT_REPEAT_CALL = "app/expert/repeatCall";//专家租车重新叫车
    /**
     * TWO_CHOOSE and CHOOSE share a comment but point at different paths.
     */
    public static final String TWO_CHOOSE = "app/sslUser/twoChoose";//拼车第几次订单
    public static final String CHOOSE = "app/sslUser/choose";//拼车第几次订单
    public static final String CALC_PRICE = "app/sslUser/stratEnd";//计算价格
    public static final String EXPERT_CANCEL_ORDER = "app/expert/cancelOrder";//专家租车取消取消
    public static final String CANCEL = "app/express/cancel";//快车取消
    public static final String CALC_EXPRESS = "app/exprescarp/calcExpress";//快车计算价格
    public static final String CALC_SPECLAL_PRICE = "app/expert/user/calcSpecialPrice";//专家租车计算价格
    public static final String MODIFY_USER_INFO = "app/user/modifyUserInfo";//修改用户信息--：circleImageUrl：头像
    public static final String WASH_CAR_CANCEL = "app/wash/cancel";//洗车取消计算费用
    public static final String SEND_CODE_SMS = "app/smscode/sendCodeSms";//发送注册验证码
    public static final String NUMBER = "app/sslUser/number";//查询用户的拼车卡
    public static final String CASH_PAY = "app/cash/cashPay";//现金支付
    public static final String ORDER_ALL = "app/sslUser/orderSLL";//查当前用户或者司机有没有拼车订单
    public static final String CHECK_SMS = "app/smscode/checkSms";//检查验证码
    public static final String CALL_WASH_ORDER = "app/washu/callWashOrder";//生成洗车订单
    public static final String GET_WASH_PRICE = "app/washu/getWashPrice";//根据订单获取价格
    public static final String CALC_WASH = "app/washu/calcWash";//根据订单获取取消费用
    public static final String GET_PAY_INFO = "app/pay/getPayInfo";
    public static final String GET_RECHARGE_RECORD = "app/recharge/getRechargeRecord";//获取user端-充值记录
    public static final String PERSONAL_CENTER = "app/driver/personal.center";//司机端—个人中心
    public static final String MODIFY_USER_PHONE = "app/user/modifyUserPhone";// User端-修改用户手机号
    public static final String CALC_GENERCTION_COST = "app/generation/calcGeneractionCost";//优惠卷价格
 /**
  * The type query value is baked in: 1, 3 and 4 select the rules named in each comment, all on
  * DOMAIN plus /rest/app/commonApp/getChargRule.
  */
 public static final String GET_CHARG_RULE_1 = DOMAIN + "/rest/app/commonApp/getChargRule?type=1";//快车收费规则
 public static final String GET_CHARG_RULE_3 = DOMAIN + "/rest/app/commonApp/getChargRule?type=3";//拼车收费规则
 public static final String GET_CHARG_RULE_4 = DOMAIN + "/rest/app/commonApp/getChargRule?type=4";//同城租车
 /**
  * Notice paths start with admin/ instead of app/; only GET_NOTICE_DATA is an absolute URL.
  */
 public static final String GET_NOTICE = "admin/notice/getNotice";
 public static final String GET_NOTICE_DATA = DOMAIN + "/rest/admin/notice/getNoticeDeta";
 public static final String UP_NOTICE_MSG = "admin/notice/upNoticeMsg";
 public static final String MY_ORDER = "app/userDel/myOrder";//我的订单
 public static final String ORDER_INFO = "app/userDel/orderInfo";//订单信息
 public static final String PRICE = "app/userDel/price";//订单价格
 public static final String APPLYWITHDRAWALS = "app/withdrawals/applyWithdrawals";//提现
 public static final String GET_WITHD_RECORD = "app/withdrawals/getWithdRecord";//提现记录
 public static final String USER_REAL_AUTH = "app/withdrawals/userRealAuth";//用户实名认证
 public static final String GET_ERROR_DATA_FOR_USER = "app/user/getErrorDataForUser";//用户日志上传
 /**
  * Also under admin/, like the notice paths.
  */
 public static final String APPOINTMENT = "admin/platOrder/appointment";//预约

 public static final String PULL_PAGE_DATA = "app/user/pullPageData";//首页订单状态
 public static final String UPLOAD_FILE = "app/upload/uploadFile";//上传文件
}
