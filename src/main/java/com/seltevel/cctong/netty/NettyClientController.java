/*
 * Parses one JSON text message from a plain Netty channel and turns it into an EventBus post, or
 * into a reply on that channel. It reads "method" and tests it against a chain of independent ifs;
 * each method name appears in one branch only. A match either deserializes the whole message into
 * a bean with Gson or builds a bean from fields of the "con" object, then posts it. PING is the
 * only branch that writes back, directly on ctx. Unlike RxNettyClientController, it ignores "code"
 * and does not handle the EXP, SPE or WASH methods.
 */
package com.seltevel.cctong.netty;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevel.cctong.netty.nettybean.DriverCancelOrder;
import com.seltevel.cctong.netty.nettybean.DriverGrabLocation;
import com.seltevel.cctong.netty.nettybean.DriverLocation;
import com.seltevel.cctong.netty.nettybean.DriverPositionListRsp;
import com.seltevel.cctong.netty.nettybean.NoticeUserToPay;
import com.seltevel.cctong.netty.nettybean.RobOrderSuccessRsp;
import com.seltevel.cctong.netty.nettybean.StartBillingRsp;
import com.seltevel.cctong.netty.nettybean.UserPing;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.Utils;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理服务器过来的消息
 */
public class NettyClientController {

    /**
     * 判断服务器返回的方法
     */
    public static void JudgeOperation(ChannelHandlerContext ctx, String msg) {

        // Only JSONException is caught. A Gson parse failure is a runtime exception, so it reaches
        // the caller instead.
        try {
            JSONObject jobj = new JSONObject(msg);
            // optString yields "" when "method" is missing, and then no branch matches.
            String method = jobj.optString("method");

            //接到服务器的方法要根据method来分发
            if (method.equals(Constant.UN_DRIVER)) {
                Log.e("UN_DRIVER", "UN_DRIVER");
                // A TypeToken of a non-generic class is the same as passing the class. The whole
                // message, not just con, is mapped onto the bean's fields.
                final DriverPositionListRsp posListRsp = new Gson().fromJson(msg, new TypeToken<DriverPositionListRsp>() {
                }.getType());
                EventBus.getDefault().post(posListRsp);
            }
            if (method.equals(Constant.GU_PLUSH)) {
                Log.e("GU_PLUSH", "GU_PLUSH");
                final RobOrderSuccessRsp robRsp = new Gson().fromJson(msg, new TypeToken<RobOrderSuccessRsp>() {
                }.getType());
                EventBus.getDefault().post(robRsp);

            }
            //司机开始计费
            if (method.equals(Constant.GU_COST)) {
                Log.e(Constant.GU_COST, Constant.GU_COST);
                final StartBillingRsp robRsp = new Gson().fromJson(msg, new TypeToken<StartBillingRsp>() {
                }.getType());
                EventBus.getDefault().post(robRsp);

            }
            //司机点击结束计费之后服务器根据司机 userId 通知乘客付款
            if (method.equals(Constant.GD_ORDER)) {
                Log.e(Constant.GD_ORDER, Constant.GD_ORDER);
                final NoticeUserToPay pay = new Gson().fromJson(msg, new TypeToken<NoticeUserToPay>() {
                }.getType());
                EventBus.getDefault().post(pay);

            }
            //计费中司机给服务器发送所在位置 服务器收到根据 userId 通知乘客 alert 司机的定位
            if (method.equals(Constant.GU_LOCATION)) {
                Log.e(Constant.GU_LOCATION, Constant.GU_LOCATION);
                // getJSONObject throws when "con" is missing, which jumps to the catch block, so
                // no DriverLocation is posted.
                JSONObject con = jobj.getJSONObject("con");
                // Missing fields here fall back to "" for the coordinates and 0 for duration and
                // distance, instead of failing.
                String dlat = con.optString("dlat");
                String dlon = con.optString("dlon");
                int duration = con.optInt("duration");
                int distance = con.optInt("distance");
                DriverLocation location = new DriverLocation();
                location.setDlat(dlat);
                location.setDlon(dlon);
                location.setDistance(distance);
                location.setDuration(duration);
                EventBus.getDefault().post(location);

            }
            //取消订单 服务器收到 根据 userId 通知乘客订单取消
            if (method.equals(Constant.GU_PUSH_CANCEL_ORDER)) {
                Log.e(Constant.GU_PUSH_CANCEL_ORDER, Constant.GU_PUSH_CANCEL_ORDER);
                // Nothing is read from the message; subscribers learn only that a cancellation
                // arrived.
                DriverCancelOrder driverCancelOrder = new DriverCancelOrder();
                EventBus.getDefault().post(driverCancelOrder);
            }
            if (method.equals(Constant.PING)) {
                Log.e("-------ping----->", "ping");
                UserPing userPing = new UserPing();
                userPing.setMethod(Constant.OK);
                userPing.setCode(0);
                userPing.setMsg("SUCCESS");
                UserPing.ConBean conBean = new UserPing.ConBean();
                // The reply carries the user id held in GlobalData, converted with Utils.toInt.
                conBean.setId(Utils.toInt(GlobalData.getInstance().getUserId()));
                userPing.setCon(conBean);
                Gson gson = new Gson();
                String json = gson.toJson(userPing);
                Log.e("-------ping----->", "ok");
                // The reply is written straight to the channel the PING came on, not through
                // EventBus.
                ctx.writeAndFlush(Unpooled.copiedBuffer(json.getBytes()));
            }
            //服务器通知乘客司机的坐标
            if (method.equals(Constant.GU_DRIVER_LOCATION)) {
                Log.e(Constant.GU_DRIVER_LOCATION, Constant.GU_DRIVER_LOCATION);
                DriverGrabLocation driverGrabLocation = new DriverGrabLocation();
                JSONObject con = jobj.getJSONObject("con");
                int driverId = con.optInt("driverId");
                // Here a missing lon or lat throws and aborts the post, while a missing driverId
                // just becomes 0.
                double lon = con.getDouble("lon");
                double lat = con.getDouble("lat");
                driverGrabLocation.setDriverId(driverId);
                driverGrabLocation.setLat(lat);
                driverGrabLocation.setLon(lon);
                EventBus.getDefault().post(driverGrabLocation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
