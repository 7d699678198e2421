/*
 * Maps each backend operation onto one HttpUtils call, naming an Api constant and passing the
 * arguments as alternating name, value pairs, so the order in each call is the wire contract. Most
 * methods post a form under the /rest/ prefix; uploadFile sends multipart, and userRealAuthByJuHe
 * sends a GET to a full URL. No method returns a value, and each result arrives later on the main
 * thread through the caller's callback. Null arguments are dropped from POST forms, while
 * primitive arguments are always present.
 */
package com.seltevel.cctong.request;

import android.content.Context;

import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.network.HttpUtils.ResultCallback;
import com.seltevel.cctong.request.result.ResultData;

import java.io.File;

/**
 * 接口请求 (参数按 名称, 值 成对传给 HttpUtils)
 */
public class RequestManager {

    /**
     * Posts only the type field; a null type leaves the form empty instead of sending the text
     * null.
     */
    public static void getStartPage(String type, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.GET_START_PAGE, callback, "type", type);
    }

    /**
     * userId is a String here, while most other methods take an int and let String.valueOf format
     * it.
     */
    public static void getUserInfo(String userId, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.GET_USER_INFO, callback, "userId", userId);
    }

    /**
     * Fields go out as phone, role and type, and HttpUtils.post skips any null one.
     */
    public static void getCodeSms(String phone, String role, String type, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.SEND_CODE_SMS, callback, "phone", phone, "role", role, "type", type);
    }

    /**
     * Whether the code matched comes back through result_code, so a mismatch arrives in onError
     * with the server's message.
     */
    public static void checkSmsCode(String phone, String code, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.CHECK_SMS, callback, "phone", phone, "code", code);
    }

    /**
     * Sends only the phone field; the caller reads whatever the reply carries through
     * ResultData.getJsonObject or getJsonArray.
     */
    public static void login(String phone, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.LOGIN, callback, "phone", phone);
    }

    /**
     * The int userId is formatted with String.valueOf, so 42 is sent as userId=42.
     */
    public static void modifyUserPhone(int userId, String oldPhone, String newPhone, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.MODIFY_USER_PHONE, callback, "userId", userId, "oldPhone", oldPhone, "newPhone", newPhone);
    }

    // 上传文件, 返回的 message 为文件地址
    public static void uploadFile(Context context, File file, ResultCallback<ResultData> callback) {
        // HttpUtils.upload sends the file as one multipart part named file, with the file's name
        // as filename and the type application/octet-stream.
        HttpUtils.upload(Api.UPLOAD_FILE, file, callback);
    }

    /**
     * Only non-null fields are sent, so passing null for sex leaves that field out while the
     * others still go.
     */
    public static void modifyUserInfo(int userId, String headUrl, String nickname, String sex, String autograph, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.MODIFY_USER_INFO, callback, "userId", userId, "headUrl", headUrl, "nickname", nickname, "sex", sex, "autograph", autograph);
    }

    /**
     * role is a String here but an int in pullPageData; both produce the same text on the wire.
     */
    public static void addFeedBack(int userId, String role, String content, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.ADD_FEEDBACK, callback, "userId", userId, "role", role, "content", content);
    }

    /**
     * Single-field request keyed by the int userId.
     */
    public static void getErrorDataForUser(int userId, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.GET_ERROR_DATA_FOR_USER, callback, "userId", userId);
    }

    /**
     * Both ints are sent as decimal text, so userId 7 and role 1 become userId=7 and role=1.
     */
    public static void pullPageData(int userId, int role, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.PULL_PAGE_DATA, callback, "userId", userId, "role", role);
    }

    // start, end: "经度,纬度"
    public static void calcExpress(int userId, String start, String end, ResultCallback<ResultData> callback) {
        // The coordinate strings are posted exactly as given, so callers must build the text
        // themselves.
        HttpUtils.post(Api.CALC_EXPRESS, callback, "userId", userId, "start", start, "end", end);
    }

    /**
     * Thirteen name, value pairs. The doubles go through String.valueOf, so a price of 15.0 is
     * sent as 15.0 and a computed 0.1 + 0.2 as 0.30000000000000004.
     */
    public static void callExpress(int orderType, int userId, String phone, double startLon, double startLat, double endLon, double endLat,
                                   double voucher, double price, String startLocation, String endLocation, int deducId, double discount, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.CALL_EXPRESS, callback, "orderType", orderType, "userId", userId, "phone", phone, "startLon", startLon, "startLat", startLat,
                "endLon", endLon, "endLat", endLat, "voucher", voucher, "price", price, "startLocation", startLocation, "endLocation", endLocation,
                "deducId", deducId, "discount", discount);
    }

    /**
     * The order is identified by orderNum alone; no other field is sent.
     */
    public static void expressRepeatCall(String orderNum, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.EXPRESS_REPEAT_CALL, callback, "orderNum", orderNum);
    }

    /**
     * role, orderNum and otype are posted; otype is passed through as given.
     */
    public static void cancel(int role, String orderNum, int otype, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.CANCEL, callback, "role", role, "orderNum", orderNum, "otype", otype);
    }

    /**
     * start is a single String here, unlike callExpress, which takes separate longitude and
     * latitude doubles.
     */
    public static void appointment(int userId, String orderNum, String start, String startLocation, String phone, String name, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.APPOINTMENT, callback, "userId", userId, "orderNum", orderNum, "start", start, "startLocation", startLocation, "phone", phone, "name", name);
    }

    /**
     * Same fields as calcExpress, but userId arrives as a String and may be dropped when null.
     */
    public static void calcGeneractionCost(String userId, String start, String end, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.CALC_GENERCTION_COST, callback, "userId", userId, "start", start, "end", end);
    }

    /**
     * Nine name, value pairs; start and end are strings, while voucher and price are doubles
     * formatted by String.valueOf.
     */
    public static void generateOrder(int userId, String phone, String start, String end, double voucher, double price,
                                     String startLocation, String endLocation, int deducId, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.GENERATE_ORDER, callback, "userId", userId, "phone", phone, "start", start, "end", end, "voucher", voucher, "price", price,
                "startLocation", startLocation, "endLocation", endLocation, "deducId", deducId);
    }

    /**
     * Only orderNum is posted.
     */
    public static void noDriverReply(String orderNum, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.NO_DRIVER_REPLY, callback, "orderNum", orderNum);
    }

    /**
     * Same pairs as cancel without otype, posted to CANCEL_ORDER.
     */
    public static void cancelOrder(int role, String orderNum, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.CANCEL_ORDER, callback, "role", role, "orderNum", orderNum);
    }

    /**
     * The same fields as calcExpress plus carcataId, posted to CALC_SPECLAL_PRICE.
     */
    public static void calcSpecialPrice(int userId, String start, String end, int carcataId, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.CALC_SPECLAL_PRICE, callback, "userId", userId, "start", start, "end", end, "carcataId", carcataId);
    }

    /**
     * Twelve pairs: the fields of callExpress without orderType and discount, with carcataId added
     * before deducId.
     */
    public static void callExpertCar(int userId, String phone, double startLon, double startLat, double endLon, double endLat, double voucher, double price,
                                     String startLocation, String endLocation, int carcataId, int deducId, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.CALL_EXPERT_CAR, callback, "userId", userId, "phone", phone, "startLon", startLon, "startLat", startLat, "endLon", endLon,
                "endLat", endLat, "voucher", voucher, "price", price, "startLocation", startLocation, "endLocation", endLocation,
                "carcataId", carcataId, "deducId", deducId);
    }

    /**
     * Counterpart of expressRepeatCall, differing only in the Api path.
     */
    public static void expertRepeatCall(String orderNum, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.EXPERT_REPEAT_CALL, callback, "orderNum", orderNum);
    }

    /**
     * Same role and orderNum pairs as cancelOrder, on the EXPERT_CANCEL_ORDER path.
     */
    public static void expertCancelOrder(int role, String orderNum, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.EXPERT_CANCEL_ORDER, callback, "role", role, "orderNum", orderNum);
    }

    /**
     * Only orderNum is posted.
     */
    public static void cashPay(String orderNum, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.CASH_PAY, callback, "orderNum", orderNum);
    }

    // payType: "0" 支付宝, "1" 微信
    public static void getPayInfo(String payType, String orderNum, String subject, String body, double totalFee, ResultCallback<ResultData> callback) {
        // totalFee is a double, so 9.9 is sent as 9.9 and 10 as 10.0; payType and the texts pass
        // through unchanged.
        HttpUtils.post(Api.GET_PAY_INFO, callback, "payType", payType, "orderNum", orderNum, "subject", subject, "body", body, "totalFee", totalFee);
    }

    /**
     * orderType is a String here but an int in addComplaint and deleteOrder; the text sent is the
     * same either way.
     */
    public static void addEvaluate(int orderId, int userId, int driverId, String orderType, int score, String content, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.ADD_EVALUATE, callback, "orderId", orderId, "userId", userId, "driverId", driverId, "orderType", orderType, "score", score, "content", content);
    }

    /**
     * Both identifiers arrive as Strings and are posted unchanged, and a null one is omitted.
     */
    public static void getOrderDetails(String orderId, String orderType, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.GET_ORDER_DETAILS, callback, "orderId", orderId, "orderType", orderType);
    }

    /**
     * Paged query: page and rows are sent as decimal text alongside driverId and role.
     */
    public static void getPersonalCenter(int driverId, int role, int page, int rows, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.PERSONAL_CENTER, callback, "driverId", driverId, "role", role, "page", page, "rows", rows);
    }

    /**
     * No pairs are passed, so HttpUtils.post sends an empty form body.
     */
    public static void choose(ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.CHOOSE, callback);
    }

    /**
     * id is an int formatted by String.valueOf and is always sent; type is dropped only when null.
     */
    public static void twoChoose(int id, String type, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.TWO_CHOOSE, callback, "id", id, "type", type);
    }

    /**
     * Four String fields, a city and a district for each end of the trip.
     */
    public static void calcPrice(String startCity, String startDistrict, String endCity, String endDistrict, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.CALC_PRICE, callback, "startCity", startCity, "startDistrict", startDistrict, "endCity", endCity, "endDistrict", endDistrict);
    }

    // start, end: 线路起点/终点名称; startTime: 出发时间(毫秒)
    public static void callDriver(int userId, int startNum, long startTime, double price, String start, String end, double startLon, double startLat,
                                  double endLon, double endLat, String startLocation, String endLocation, ResultCallback<ResultData> callback) {
        // startTime is a long, so the millisecond value is sent as its full decimal digits with no
        // date formatting.
        HttpUtils.post(Api.CALL_DRIVER, callback, "userId", userId, "startNum", startNum, "startTime", startTime, "price", price, "start", start, "end", end,
                "startLon", startLon, "startLat", startLat, "endLon", endLon, "endLat", endLat, "startLocation", startLocation, "endLocation", endLocation);
    }

    /**
     * Posts only orderId.
     */
    public static void carpoolingOrderInfo(int orderId, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.CARPOOLING_ORDER_INFO, callback, "orderId", orderId);
    }

    // type: 0 快车, 1 代驾, 2 拼车
    public static void orderSLL(int userId, int type, int page, int rows, ResultCallback<ResultData> callback) {
        // type, page and rows are ints and are always present in the form.
        HttpUtils.post(Api.ORDER_ALL, callback, "userId", userId, "type", type, "page", page, "rows", rows);
    }

    /**
     * orderId and role are both ints; deliveryOrderDel uses the same pair shape.
     */
    public static void carpoolingOrderDel(int orderId, int role, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.CARPOOLING_ORDER_DEL, callback, "orderId", orderId, "role", role);
    }

    /**
     * Only userId is posted.
     */
    public static void waitOrder(int userId, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.WAIT_ORDER, callback, "userId", userId);
    }

    /**
     * Seven pairs; role is a String, while coverId, orderType and orderId are ints.
     */
    public static void addComplaint(int userId, String role, int coverId, String reason, String description, int orderType, int orderId, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.ADD_COMPLAINT, callback, "userId", userId, "role", role, "coverId", coverId, "reason", reason, "description", description,
                "orderType", orderType, "orderId", orderId);
    }

    /**
     * Like choose and getWashPrice, this sends an empty form.
     */
    public static void price(ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.PRICE, callback);
    }

    // projects: [{proname, id, number}] 的 JSON; payType: 0 支付宝, 1 微信
    public static void priceOk(int userId, String startLocation, double lon, double lat, String projects, double totalPrice, int payType,
                               String county, String city, ResultCallback<ResultData> callback) {
        // projects is posted as the raw JSON text the caller built, and lon and lat are doubles
        // formatted by String.valueOf.
        HttpUtils.post(Api.PRICE_OK, callback, "userId", userId, "startLocation", startLocation, "lon", lon, "lat", lat, "projects", projects,
                "totalPrice", totalPrice, "payType", payType, "county", county, "city", city);
    }

    /**
     * proPrice is a double, so 25 is posted as 25.0.
     */
    public static void calcWash(int userId, double proPrice, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.CALC_WASH, callback, "userId", userId, "proPrice", proPrice);
    }

    /**
     * Eleven pairs; money and proPrice are separate doubles and both are sent.
     */
    public static void callWashOrder(int userId, String phone, int deducId, double lon, double lat, double voucher, double money, String startLocation,
                                     double proPrice, int washId, String proName, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.CALL_WASH_ORDER, callback, "userId", userId, "phone", phone, "deducId", deducId, "lon", lon, "lat", lat, "voucher", voucher,
                "money", money, "startLocation", startLocation, "proPrice", proPrice, "washId", washId, "proName", proName);
    }

    /**
     * Same role and orderNum pairs as cancelOrder, posted to WASH_CAR_CANCEL.
     */
    public static void washCancel(int role, String orderNum, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.WASH_CAR_CANCEL, callback, "role", role, "orderNum", orderNum);
    }

    /**
     * No fields, so the form body is empty.
     */
    public static void getWashPrice(ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.GET_WASH_PRICE, callback);
    }

    // type: 0 全部, 1 待处理, 2 已完成
    public static void mOrder(int userId, int type, int page, int rows, ResultCallback<ResultData> callback) {
        // type is sent as its decimal digit, and page and rows are always included.
        HttpUtils.post(Api.MY_ORDER, callback, "userId", userId, "type", type, "page", page, "rows", rows);
    }

    /**
     * Posts orderId only.
     */
    public static void orderInfo(int orderId, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.ORDER_INFO, callback, "orderId", orderId);
    }

    /**
     * Same orderId and role pair as carpoolingOrderDel, on a different path.
     */
    public static void deliveryOrderDel(int orderId, int role, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.DELIVERY_ORDER_DEL, callback, "orderId", orderId, "role", role);
    }

    /**
     * state is a String and is skipped when null, leaving only userId, page and rows in the
     * request.
     */
    public static void getUserOrder(int userId, String state, int page, int rows, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.GET_USER_ORDER, callback, "userId", userId, "state", state, "page", page, "rows", rows);
    }

    /**
     * Both fields are ints, so both are always present.
     */
    public static void deleteOrder(int orderId, int orderType, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.DELETE_ORDER, callback, "orderId", orderId, "orderType", orderType);
    }

    /**
     * Only userId is posted.
     */
    public static void getUserIncome(int userId, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.GET_USER_INCOME, callback, "userId", userId);
    }

    /**
     * money is a double, so 50 is posted as 50.0.
     */
    public static void rechargeHandle(int userId, double money, String role, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.RECHARGE_HANDLE, callback, "userId", userId, "money", money, "role", role);
    }

    /**
     * money is a String here and is posted exactly as the caller formatted it; role is an int.
     */
    public static void applyWithdrawals(int userId, String username, String phone, int role, String money, String bankCardNumber, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.APPLYWITHDRAWALS, callback, "userId", userId, "username", username, "phone", phone, "role", role, "money", money,
                "bankCardNumber", bankCardNumber);
    }

    /**
     * userId and role are Strings and are dropped when null; page and rows are always sent.
     */
    public static void getRechargeRecord(String userId, String role, int page, int rows, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.GET_RECHARGE_RECORD, callback, "userId", userId, "role", role, "page", page, "rows", rows);
    }

    /**
     * Same paging pairs as getRechargeRecord, but userId is an int and so is always present.
     */
    public static void getWithdRecord(int userId, String role, int page, int rows, ResultCallback<ResultData> callback) {
        HttpUtils.post(Api.GET_WITHD_RECORD, callback, "userId", userId, "role", role, "page", page, "rows", rows);
    }

    // startTime, endTime: 毫秒, "" 为不限
    public static void getRideIncome(int userId, int page, int rows, String startTime, String endTime, ResultCallback<ResultData> callback) {
        // A null startTime or endTime is dropped from the form, while any non-null text is sent as
        // given.
        HttpUtils.post(Api.GET_RIDE_INCOME, callback, "userId", userId, "page", page, "rows", rows, "startTime", startTime, "endTime", endTime);
    }

    public static void getUserIntegral(int userId, int page, int rows, String startTime, String endTime, ResultCallback<ResultData> callback) {
        // Same fields and null handling as getRideIncome, posted to GET_USER_INTEGRAL.
        HttpUtils.post(Api.GET_USER_INTEGRAL, callback, "userId", userId, "page", page, "rows", rows, "startTime", startTime, "endTime", endTime);
    }

    // state: "1" 未使用, "0" 已使用
    public static void getUserVoucher(int userId, String state, int page, int rows, ResultCallback<ResultData> callback) {
        // state is posted as given, and a null state leaves the field out.
        HttpUtils.post(Api.GET_USER_VOUCHER, callback, "userId", userId, "state", state, "page", page, "rows", rows);
    }

    public static void userRealAuth(int userId, String realName, String idCard, ResultCallback<ResultData> callback) {
        // Posted under the /rest/ prefix, unlike userRealAuthByJuHe.
        HttpUtils.post(Api.USER_REAL_AUTH, callback, "userId", userId, "realName", realName, "idCard", idCard);
    }

    // 聚合数据身份证实名核验
    public static void userRealAuthByJuHe(String key, String idCard, String realName, ResultCallback<ResultData> callback) {
        // Goes through HttpUtils.get, so JUHE_URL must be a full URL and the three values become
        // query parameters. A reply that carries error_code is handled by that branch in
        // HttpUtils.
        HttpUtils.get(Api.JUHE_URL, callback, "key", key, "idcard", idCard, "realname", realName);
    }

    public static void getNotice(int userId, String role, int page, int rows, ResultCallback<ResultData> callback) {
        // Paged notice query keyed by userId and a String role.
        HttpUtils.post(Api.GET_NOTICE, callback, "userId", userId, "role", role, "page", page, "rows", rows);
    }

    public static void upNoticeMsg(int userId, String role, int noticeId, int type, ResultCallback<ResultData> callback) {
        // noticeId and type are ints and always sent; role is dropped only if it is null.
        HttpUtils.post(Api.UP_NOTICE_MSG, callback, "userId", userId, "role", role, "noticeId", noticeId, "type", type);
    }

    public static void getMessList(int userId, String role, int page, int rows, ResultCallback<ResultData> callback) {
        // Same paging pairs as getNotice, posted to GET_MESS_LIST.
        HttpUtils.post(Api.GET_MESS_LIST, callback, "userId", userId, "role", role, "page", page, "rows", rows);
    }
}
