/*
 * Dispatches messages that CoreService received with code 0. It reads "method" and runs a chain of
 * independent ifs; no method name appears in two branches, so at most one typed handler runs. Each
 * handler either deserializes the whole message into a bean with Gson or builds one from "con",
 * then posts it on EventBus. Several service families (plain, EXP, SPE, WASH) are mapped onto the
 * same beans. Every message that gets through without an exception is also posted as its raw
 * string at the end. PING is answered by posting a MessageEvent, which CoreService.sendMsg writes
 * to the socket.
 */
package com.seltevel.cctong.netty;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevel.cctong.netty.nettybean.DriverCancelOrder;
import com.seltevel.cctong.netty.nettybean.DriverGrabLocation;
import com.seltevel.cctong.netty.nettybean.DriverLocation;
import com.seltevel.cctong.netty.nettybean.DriverPositionListRsp;
import com.seltevel.cctong.netty.nettybean.MessageEvent;
import com.seltevel.cctong.netty.nettybean.NoticeUserToPay;
import com.seltevel.cctong.netty.nettybean.OfflineNotice;
import com.seltevel.cctong.netty.nettybean.RobOrderSuccessRsp;
import com.seltevel.cctong.netty.nettybean.StartBillingRsp;
import com.seltevel.cctong.netty.nettybean.UserPing;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RxNettyClientController {


    /**
     * Any exception thrown inside is caught at the bottom, and this also skips the final
     * raw-string post.
     */
    public static void JudgeOperation(Context ctx, String msg) {

        try {
            JSONObject jobj = new JSONObject(msg);
            String method = jobj.optString("method");

            if (method.equals(Constant.USER_LOGIN)) {
                // optJSONObject returns null when "con" is missing. The next line then throws, and
                // the catch swallows it, so no OfflineNotice is posted.
                JSONObject jsonObject = jobj.optJSONObject("con");
                String message = jsonObject.optString("msg");
                OfflineNotice offlineNotice = new OfflineNotice();
                offlineNotice.setMessage(message);
                EventBus.getDefault().post(offlineNotice);
            }
            if (method.equals(Constant.PING)) {
                Log.e("-------ping----->", "ping");
                String userId = GlobalData.getInstance().getUserId();
                // Only an empty user id stops the reply here, and returning also skips the
                // raw-string post at the end. A null id goes on to build the reply.
                if( "".equals(userId)) return;
                UserPing userPing = new UserPing();
                userPing.setMethod(Constant.OK);
                userPing.setCode(0);
                userPing.setMsg("SUCCESS");
                UserPing.ConBean conBean = new UserPing.ConBean();
                conBean.setId(Utils.toInt(GlobalData.getInstance().getUserId()));
                conBean.setRole(0);//role：0代驾或洗车乘客   1代驾或洗车司机
                // The token comes from Utils.getUUID, called with the caller's context.
                conBean.setToken(Utils.getUUID(ctx));
                userPing.setCon(conBean);
                Gson gson = new Gson();
                String json = gson.toJson(userPing);
                Log.e("-------ping----->", "ok");
                // The reply goes out through EventBus. CoreService.sendMsg picks it up on the main
                // thread and drops it when no connection exists.
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setMsg(json);
                EventBus.getDefault().post(messageEvent);
            }
            //接到服务器的方法要根据method来分发
            if (method.equals(Constant.UN_DRIVER)||method.equals(Constant.EXP_UN_DRIVER)||method.equals(Constant.SPE_UN_DRIVER)||method.equals(Constant.WASH_USER_REQUEST_DRIVER)) {
                Log.e("UN_DRIVER", "UN_DRIVER");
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
                JSONObject con = jobj.getJSONObject("con");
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
                DriverCancelOrder driverCancelOrder = new DriverCancelOrder();
                EventBus.getDefault().post(driverCancelOrder);
            }
            //服务器通知乘客司机的坐标
            if (method.equals(Constant.GU_DRIVER_LOCATION)) {
                Log.e(Constant.GU_DRIVER_LOCATION, Constant.GU_DRIVER_LOCATION);
                DriverGrabLocation driverGrabLocation = new DriverGrabLocation();
                JSONObject con = jobj.getJSONObject("con");
                int driverId = con.optInt("driverId");
                double lon = con.getDouble("lon");
                double lat = con.getDouble("lat");
                driverGrabLocation.setDriverId(driverId);
                driverGrabLocation.setLat(lat);
                driverGrabLocation.setLon(lon);
                EventBus.getDefault().post(driverGrabLocation);
            }

            //拼车乘客抢单成功
            if (method.equals(Constant.EXP_USER_PLUSH) || method.equals(Constant.SPE_USER_PLUSH)) {
                Log.e(Constant.EXP_USER_PLUSH, Constant.EXP_USER_PLUSH);
                final RobOrderSuccessRsp robRsp = new Gson().fromJson(msg, new TypeToken<RobOrderSuccessRsp>() {
                }.getType());
                EventBus.getDefault().post(robRsp);
            }

            //拼车司机开始计费
            if (method.equals(Constant.EXP_USER_COST) || method.equals(Constant.SPE_USER_COST) || method.equals(Constant.WASH_DRIVER_START_SERVER)) {
                Log.e(Constant.EXP_USER_COST, Constant.EXP_USER_COST);
                final StartBillingRsp robRsp = new Gson().fromJson(msg, new TypeToken<StartBillingRsp>() {
                }.getType());
                EventBus.getDefault().post(robRsp);
            }
            //司机点击结束计费之后服务器根据司机 userId 通知乘客付款
            if (method.equals(Constant.EXP_DRIVER_ORDER) || method.equals(Constant.SPE_DRIVER_ORDER) || method.equals(Constant.WASH_DRIVER_STOP_SERVER)) {
                Log.e(Constant.EXP_DRIVER_ORDER, Constant.EXP_DRIVER_ORDER);
                final NoticeUserToPay pay = new Gson().fromJson(msg, new TypeToken<NoticeUserToPay>() {
                }.getType());
                EventBus.getDefault().post(pay);
            }
            //拼车订单取消
            if (method.equals(Constant.EXP_USER_PUSH_CANCEL_ORDER) || method.equals(Constant.SPE_USER_PUSH_CANCEL_ORDER) || method.equals(Constant.WASH_DRIVER_CANCEL_ORDER)) {
                Log.e("EXP_CANCEL_ORDER", Constant.EXP_USER_PUSH_CANCEL_ORDER);
                DriverCancelOrder driverCancelOrder = new DriverCancelOrder();
                EventBus.getDefault().post(driverCancelOrder);
            }
            //计费中司机给服务器发送所在位置 服务器收到根据 userId 通知乘客 alert 司机的定位
            if (method.equals(Constant.EXP_USER_LOCATION) || method.equals(Constant.SPE_USER_LOCATION)) {
                Log.e(Constant.EXP_USER_LOCATION, Constant.EXP_USER_LOCATION);
                JSONObject con = jobj.getJSONObject("con");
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
            // Every message that got this far is also posted as its raw string, whether or not a
            // branch matched, and after any typed event. String subscribers therefore see every
            // message, including PING and unknown methods.
            EventBus.getDefault().post(msg);
        } catch (Exception e) {
            // Exceptions, including Gson parse failures, end up here. They are only printed and
            // never rethrown to CoreService.
            e.printStackTrace();
        }
    }
}
