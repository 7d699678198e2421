/*
 * Runs the passenger's designated-driver booking screen on an AMap map, through choosing a route,
 * waiting, pickup, the trip and payment. The start comes from reverse geocoding the map centre
 * under a fixed pin after each camera stop, or from a search screen; the end comes only from the
 * search screen, and once both exist the server prices the trip. Server pushes arrive as EventBus
 * events between onStart and onStop and move the UI on. Driver markers are titled with the driver
 * id and start and end markers are untitled, so cleanup can tell them apart. Cancel, a driver
 * cancel and a finished evaluation reset the screen.
 */
package com.seltevel.cctong.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.seltevel.cctong.R;
import com.seltevel.cctong.activity.DriverHomeActivity;
import com.seltevel.cctong.activity.LoginActivity;
import com.seltevel.cctong.activity.OrderDetailActivity;
import com.seltevel.cctong.activity.OrderDetailExceptionActivity;
import com.seltevel.cctong.activity.SearchActivity;
import com.seltevel.cctong.base.BaseFragment;
import com.seltevel.cctong.custom.RoundedImageView;
import com.seltevel.cctong.dialog.MessageDialog;
import com.seltevel.cctong.eventbus.CancelOrderEvent;
import com.seltevel.cctong.eventbus.GoBackEvent;
import com.seltevel.cctong.eventbus.HiddenOrShowTabEvent;
import com.seltevel.cctong.eventbus.JumpTabSuccess;
import com.seltevel.cctong.netty.nettybean.ConnectSuccessful;
import com.seltevel.cctong.netty.nettybean.DriverCancelOrder;
import com.seltevel.cctong.netty.nettybean.DriverGrabLocation;
import com.seltevel.cctong.netty.nettybean.DriverLocation;
import com.seltevel.cctong.netty.nettybean.DriverPositionListReq;
import com.seltevel.cctong.netty.nettybean.DriverPositionListRsp;
import com.seltevel.cctong.netty.nettybean.MessageEvent;
import com.seltevel.cctong.netty.nettybean.NoticeUserToPay;
import com.seltevel.cctong.netty.nettybean.RobOrderSuccessRsp;
import com.seltevel.cctong.netty.nettybean.StartBillingRsp;
import com.seltevel.cctong.netty.nettybean.WaitForTheReply;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.AnimationUtil;
import com.seltevel.cctong.util.DensityUtil;
import com.seltevel.cctong.util.GaodeLocationUtil;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.ImgTools;
import com.seltevel.cctong.util.StringUtils;
import com.seltevel.cctong.util.TimeUtils;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Description:指定代驾fragment
 */
public class DesignatedDriverFragment extends BaseFragment implements LocationSource, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * The map view gets the fragment's create, resume, pause, save and destroy calls passed on to
     * it, which the AMap MapView needs in order to draw and release its resources.
     */
    @ViewID(id = R.id.map)
    private MapView mMapView;
    @ViewID(id = R.id.tv_start_location)
    private TextView tv_start_location;
    @ViewID(id = R.id.tv_end_location)
    private TextView tv_end_location;
    /**
     * The pin stays fixed over the map centre, and the point under it becomes the start after
     * every camera stop. It bounces each time a new start is looked up.
     */
    @ViewID(id = R.id.iv_pin)
    private ImageView iv_pin;
    @ViewID(id = R.id.iv_shrinkage) //司机信息收缩箭头
    private ImageView iv_shrinkage;
    /**
     * This row holds the start and end address fields. It is hidden once an order is waiting and
     * shown again by cancel or reset.
     */
    @ViewID(id = R.id.ll_location)
    private LinearLayout ll_location;
    /**
     * The message bubble above the pin is hidden while the camera moves and shown again when it
     * stops.
     */
    @ViewID(id = R.id.ll_msg)
    private LinearLayout ll_msg;
    @ViewID(id = R.id.ll_driver) // 司机信息
    private LinearLayout ll_driver;
    @ViewID(id = R.id.ll_driver_info) // 司机信息
    private LinearLayout ll_driver_info;
    @ViewID(id = R.id.ll_bottom) // 底部呼叫提示
    private LinearLayout ll_bottom;
    @ViewID(id = R.id.headportrait)// 头像
    private RoundedImageView headportrait;
    @ViewID(id = R.id.divider) //分界线
    private View divider;
    @ViewID(id = R.id.btn_appointment) // 预约
    private Button btn_appointment;
    @ViewID(id = R.id.btn_call) // 呼叫代驾
    private Button btn_call;
    @ViewID(id = R.id.ib_location) // 当前位置
    private ImageButton ib_location;
    @ViewID(id = R.id.ib_call) //打电话
    private ImageButton ib_call;
    @ViewID(id = R.id.tv_order_num) // 订单数量
    private TextView tv_order_num;
    @ViewID(id = R.id.tv_driver_name) // 司机名字
    private TextView tv_driver_name;
    @ViewID(id = R.id.ratingbar) // 评分
    private RatingBar ratingbar;
    @ViewID(id = R.id.tv_score) // 司机评分
    private TextView tv_score;
    @ViewID(id = R.id.tv_msg_1) // 司机行驶距离或司机到你的距离
    private TextView tv_msg_1;
    @ViewID(id = R.id.tv_msg_2) // 预计到达或预计行驶时间
    private TextView tv_msg_2;
    @ViewID(id = R.id.tv_notice)
    private TextView tv_notice; //司机信息提示
    @ViewID(id = R.id.tv_generation_cost)
    private TextView tv_generation_cost;//代驾费
    /**
     * This is taken from mMapView in init. Every marker, camera and listener call in this class
     * goes through it, so init must run before any event handler touches it.
     */
    private AMap map;
    /**
     * Its asynchronous reverse-geocode results come back to onRegeocodeSearched on this fragment.
     */
    private GeocodeSearch geocoderSearch;
    /**
     * This is set by activate. Each fix that startLocation receives is handed to it so the map
     * draws the location dot.
     */
    private OnLocationChangedListener mListener;
    /**
     * The view is kept across onCreateView calls, so the layout, the view bindings and the map are
     * set up only once per fragment instance.
     */
    private View rootView = null;
    private UiSettings mUiSettings;
    /**
     * This is set when the start is chosen on the search screen. The next reverse-geocode result
     * then keeps the chosen name and coordinates instead of replacing them, and clears the flag.
     */
    private boolean isStartSelectAddress = false;
    /**
     * This is set when the end is chosen and is read and cleared at once in onActivityResult, so
     * it only ever lasts through one call.
     */
    private boolean isEndSelectAddress = false;
    /**
     * Both the cost request and the order request need this and endLatLng to be non-null. It is
     * replaced by each reverse geocode that is not a search choice, and by the pickup point in
     * robOrderSuccess.
     */
    private LatLonPoint startLatLng;
    /**
     * This is set only from the search screen. goBackEvent, cancel and reset set it to null, so no
     * cost is asked for until a new end is chosen.
     */
    private LatLonPoint endLatLng;
    private String startLocation;
    private String endLocation;
    /**
     * latitude and longitude hold the last coordinates returned by the search screen.
     * connectSuccessful sends a driver query with them only when both are non-zero.
     */
    private double latitude = 0d;
    private double longitude = 0d;
    private String address;
    private double price; // 代驾费用
    private double voucher; // 抵用券金额
    private boolean isDriverInfoShow = true; // 司机信息是否显示
    /**
     * The handler compares it with a count of seconds after dividing by 1000, and waitForTheReply
     * compares it with a difference of timestamps, so it is held in milliseconds.
     */
    private long waitTime; // 等待应答时间
    private long orderTime; // 下单时间
    /**
     * It starts as "" and is set from the server's "ordernum". Cancel and reset set it to null,
     * and both the cancel and no-reply requests skip an empty number.
     */
    private String orderNum = ""; // 订单编号
    /**
     * This comes from the cost response and is sent back unchanged with generateOrder, together
     * with price and voucher.
     */
    private int deducId;
    /**
     * This gates getDriverPosition. It is cleared once an order waits, is taken or is billing, or
     * when the location button is tapped, and only cancel or reductionUI set it back to true.
     */
    private boolean isGetDriverPosition = true; // 是否获取附近司机
    /**
     * The first location fix attaches the camera listener. Because of that, pin-driven reverse
     * geocoding begins only after the map has been centred on the user.
     */
    private boolean isFirstLocation = true;// 是否第一次定位
    private static final int TIMING = 0;
    /**
     * count is the number of seconds spent waiting for a driver. waitForTheReply sets it from the
     * order time, one tick adds 1, and cancel and reset set it back to 0.
     */
    int count = 0;
    /**
     * This is kept from startBilling so that noticeUserToPay can choose the normal detail screen.
     * When it is null, the exception screen opens instead.
     */
    private StartBillingRsp startBillingRsp;
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Timer ticks arrive here as TIMING messages, so the label is updated through this Handler and
     * not on the Timer's own thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIMING:
                    // Example: waitTime 90500 gives 90500 / 1000 = 90 by long division, so
                    // noDriverReply runs once, on the tick that brings count to 90. After that
                    // tick the label keeps counting.
                    count++;
                    if (count == waitTime / 1000) {
                        noDriverReply();
                    }
                    // The elapsed seconds are formatted by TimeUtils.secToTime and coloured with
                    // an HTML font tag, which Html.fromHtml turns into a styled span.
                    String time = "正为您寻找司机,等待 <font color='#FEAD16'>" + TimeUtils.secToTime(count) + "</font>";
                    tv_msg_1.setText(Html.fromHtml(time));
                    break;
            }
        }
    };
    /**
     * This is -1 until a driver takes the order. The head portrait opens the driver page only when
     * it is 0 or more, and the value becomes the title of the driver marker in driverLocation and
     * driverGrabLocation.
     */
    private int driverId = -1;

    /**
     * The layout is inflated and set up only on the first call. Later calls return the same view,
     * and initViews runs before initEvents so the bound fields exist before listeners are set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_designated_driver, container, false);
            initViews(rootView);
            initEvents(rootView);
            // mMapView.onCreate must come before init, because init calls getMap and moves the
            // camera.
            mMapView.onCreate(savedInstanceState);
            init(rootView);
        }
        // A View can have only one parent, so a reused rootView is detached from its old container
        // before it is returned. Adding it again without this throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void initEvents(View rootView) {
        super.initEvents(rootView);
        ib_location.setOnClickListener(this);
        tv_start_location.setOnClickListener(this);
        tv_end_location.setOnClickListener(this);
        headportrait.setOnClickListener(this);
        iv_shrinkage.setOnClickListener(this);
        btn_appointment.setOnClickListener(this);
        btn_call.setOnClickListener(this);
    }

    @Override
    protected void init(View rootView) {
        super.init(rootView);
        map = mMapView.getMap();
        map.moveCamera(CameraUpdateFactory.zoomTo(15));
        mUiSettings = map.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);
        setUpMap();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void waitForTheReply(WaitForTheReply waitForTheReply) {
        isGetDriverPosition = false;
        isFirstLocation = false;
        map.setOnCameraChangeListener(null);
        waitTime = waitForTheReply.getWaitTime(); // 应答等待时间总时长
        orderTime = waitForTheReply.getOrdertime(); // 下单时间
        orderNum = waitForTheReply.getOrdernum();
        addMarkOnMap(new LatLng(Double.parseDouble(waitForTheReply.getStartlat()), Double.parseDouble(waitForTheReply.getStartlon())), R.mipmap.location_start, null);
        addMarkOnMap(new LatLng(Double.parseDouble(waitForTheReply.getEndlat()), Double.parseDouble(waitForTheReply.getEndlon())), R.mipmap.location_end, null);
        // The counter and the waiting UI start only when the current time, the wait time, the
        // order time and the order number are all present. Otherwise only the two markers appear.
        if (waitForTheReply.getCurrentTime() != 0 && waitTime != 0 && orderTime != 0 && !"".equals(orderNum)) {
            waitForTheReply(waitForTheReply.getCurrentTime());
        }
    }

    /**
     * Example: an orderTime of 1000000 and a currentTime of 1030000 give dTime 30000, which is
     * under a waitTime of 60000, so noDriverReply is not called. In either case count resumes from
     * the seconds already passed instead of starting at zero.
     */
    private void waitForTheReply(long currentTime) {
        long dTime = currentTime - orderTime;
        if (dTime > waitTime) {
            noDriverReply();
        }
        count = (int) TimeUtils.getTimeSecInterval(orderTime, currentTime); //开始计时
        startTimer();
        ll_location.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        btn_appointment.setVisibility(View.GONE);
        ib_location.setVisibility(View.VISIBLE);
        // This posts the same tab event as a successful generateOrder, so restoring an order and
        // placing one leave the host in the same state.
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "等待应答", false, true));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ib_location: //当前位置
                // The flag is cleared before the map is moved back to the current location. It
                // stays false until cancel or reductionUI, so later pin moves send no driver
                // query.
                isGetDriverPosition = false;
                startLocation();
                break;
            case R.id.headportrait: //司机头像
                if (driverId >= 0) {
                    startActivity(new Intent(getActivity(), DriverHomeActivity.class).putExtra("driverId", driverId).putExtra("role", 2)
                    );
                    startSlideRightInAnim();
                }
                break;
            case R.id.btn_call: //呼叫代驾
                // With no user id the login screen opens, for request code 103, instead of placing
                // the order.
                if (GlobalData.getInstance().getUserId() == null || "".equals(GlobalData.getInstance().getUserId())) {

                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 103);
                    startSlideRightInAnim();
                } else {
                    generateOrder();
                }
                break;
            case R.id.iv_shrinkage: // 收缩按钮点击事件
                // h is the measured height of the info block. Hiding moves ll_driver from 0 to -h
                // and showing moves it from -h back to 0; with h = 240 px the panel slides up 240
                // px. isDriverInfoShow records which way the next tap goes.
                int h = ll_driver_info.getMeasuredHeight();
                if (isDriverInfoShow) {
                    AnimationUtil.hiddenOrShowDriverInfo(ll_driver, 0, -h);
                    isDriverInfoShow = false;
                } else {
                    AnimationUtil.hiddenOrShowDriverInfo(ll_driver, -h, 0);
                    isDriverInfoShow = true;
                }
                break;
            case R.id.btn_appointment: // 预约
                appointment();
                break;
            case R.id.tv_start_location: //上车地址
                // Request code 100 marks the start and 101 the end. onActivityResult tells them
                // apart only when the search screen returns result code 102.
                startActivityForResult(new Intent(getActivity(), SearchActivity.class), 100);
                startSlideRightInAnim();
                break;
            case R.id.tv_end_location:  //结束地址
                startActivityForResult(new Intent(getActivity(), SearchActivity.class), 101);
                startSlideRightInAnim();
                break;
        }
    }

    // 预约
    private void appointment() {
        if (GlobalData.getInstance().getUserId() != null && !"".equals(GlobalData.getInstance().getUserId())) {
            if (startLatLng != null && startLocation != null) {
                startProgressDialog("加载中...");
                String startaddress = startLatLng.getLongitude() + "," + startLatLng.getLatitude();
                String uPhone = GlobalData.getInstance().getPhone();
                String name = "";
                String userName = (String) GlobalData.getInstance().getLoginMessage().get("username");
                String nickname = (String) GlobalData.getInstance().getLoginMessage().get("nickname");
                // username is checked second, so it takes priority: with nickname "a" and username
                // "b", name is "b"; if username is "", it stays "a". A null value also passes the
                // check, because "".equals(null) is false.
                if (!"".equals(nickname)) {
                    name = nickname;
                }
                if (!"".equals(userName)) {
                    name = userName;
                }
                // orderNum is "" unless an earlier order set it. The response then replaces it,
                // and if the login data holds a non-empty "platPhone", the dialer opens with that
                // number.
                RequestManager.appointment(Utils.toInt(GlobalData.getInstance().getUserId()), orderNum, startaddress, startLocation, uPhone, name, new HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResponse(ResultData model) {
                        Utils.showToast(mContext, model.getMessage());
                        JSONObject jsonData = model.getJsonObject();
                        orderNum = jsonData.optString("ordernum");
                        String platPhone = (String) GlobalData.getInstance().getLoginMessage().get("platPhone");
                        if (!"".equals(platPhone) && platPhone != null) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + platPhone));
                            mContext.startActivity(intent);
                            startSlideRightInAnim();
                        }
                    }

                    @Override
                    public void onResult() {
                        // The progress dialog opened before the request is closed here, not in
                        // onResponse or onError.
                        super.onResult();
                        stopProgressDialog();
                    }

                    @Override
                    public void onError(Call call, String errorMsg) {
                        super.onError(call, errorMsg);
                        Utils.showToast(mContext, errorMsg);
                    }
                });
            }
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            startSlideRightInAnim();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Code", requestCode + "," + resultCode);
        if (requestCode == 999) {
            evaluationSuccess();
        }
        if (resultCode == 102 && data != null) {
            // These fields are overwritten for both start and end choices. connectSuccessful later
            // reuses whichever point was chosen last.
            latitude = data.getDoubleExtra("latitude", 0d);
            longitude = data.getDoubleExtra("longitude", 0d);
            // 回调地址信息
            if (requestCode == 100) {
                // 起点位置
                startLatLng = new LatLonPoint(latitude, longitude);
                startLocation = data.getStringExtra("location");
                isStartSelectAddress = true;
                // Moving the camera to the chosen start causes a camera stop and a reverse
                // geocode. isStartSelectAddress makes that result keep the searched name and
                // point.
                animateMap(latitude, longitude);
            } else if (requestCode == 101) {
                // 终点位置
                endLatLng = new LatLonPoint(latitude, longitude);
                endLocation = data.getStringExtra("location");
                isEndSelectAddress = true;
            }
            if (isEndSelectAddress) {
                tv_end_location.setText(endLocation);
                isEndSelectAddress = false;
            }
            calcGeneractionCost(startLatLng, endLatLng); // 计算代驾费用
        } else if (resultCode == 104) {
            calcGeneractionCost(startLatLng, endLatLng); // 计算代驾费用
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // The transparent stroke and fill hide the accuracy circle, so only the icon shows,
        // anchored at its centre.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_point));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
        myLocationStyle.anchor(0.5f, 0.5f);
        myLocationStyle.strokeWidth(1f);
        map.setMyLocationStyle(myLocationStyle);
        // The location source must be set before setMyLocationEnabled(true), because enabling the
        // layer calls activate on this fragment to start locating.
        map.setLocationSource(DesignatedDriverFragment.this);// 设置定位资源
        map.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events posted while the fragment is stopped do not reach these subscribers. A
        // JumpTabSuccess is posted on every start.
        EventBus.getDefault().register(this);
        Log.e("DesignatedOnStart", "onStart");
        EventBus.getDefault().post(new JumpTabSuccess());
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        Log.e("DesignatedOnStart", "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Cancelling the Timer stops the one-second ticks, so the handler gets no more TIMING
        // messages after the fragment is gone.
        if (timer != null) timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The listener must be stored before startLocation, because every fix is passed to it.
        mListener = listener;
        startLocation();
    }

    @Override
    public void deactivate() {
    }


    /**
     * Each fix moves the camera to the user, passes the fix to mListener for the location dot, and
     * puts the POI name in the start field. The first fix also attaches the camera listener. Once
     * attached, the camera stop that follows leads to a reverse geocode, which replaces that text
     * with the geocoded address.
     */
    private void startLocation() {
        GaodeLocationUtil.getInstance().startLocation(new GaodeLocationUtil.AMapLocationSuccessListener() {
            @Override
            public void locationResult(AMapLocation amapLocation) {
                animateMap(amapLocation.getLatitude(), amapLocation.getLongitude());
                mListener.onLocationChanged(amapLocation);
                if (isFirstLocation) {
                    map.setOnCameraChangeListener(DesignatedDriverFragment.this);
                    isFirstLocation = false;
                }
                tv_start_location.setText(amapLocation.getPoiName());
            }
        });
    }

    /**
     * 将map移动到要显示的位置
     */
    private void animateMap(double latitude, double longitude) {
        // The camera moves to zoom 15 with tilt 0 and bearing 0, so each move also resets any tilt
        // or rotation the user applied.
        LatLng curLatlng = new LatLng(latitude, longitude);
        CameraPosition cameraPosition = new CameraPosition(curLatlng, 15, 0, 0);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        map.animateCamera(cameraUpdate);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        ll_msg.setVisibility(View.GONE);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The point under the pin is the new camera target. Looking up its address is what turns a
        // map drag into a new start.
        ll_msg.setVisibility(View.VISIBLE);
        LatLng target = cameraPosition.target;
        LatLonPoint latLngPoint = new LatLonPoint(target.latitude, target.longitude);
        AnimationUtil.beatingPoint(iv_pin); //起点箭头
        AnimationUtil.beatingPoint(ll_msg); // 预计到达时间
        getAddress(latLngPoint);
    }

    /**
     * The query searches within a 100 m radius in AMap coordinates. The result arrives later in
     * onRegeocodeSearched, and until then the start field shows a placeholder text.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // 逆地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标类型。
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
        tv_start_location.setText("正在获取地址...");
    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                // These locals shadow the latitude and longitude fields, so a reverse geocode
                // never changes the point that connectSuccessful uses.
                double latitude = 0d;
                double longitude = 0d;
                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                if (regeocodeAddress.getAois().size() > 0) {
                    String baseAddress = regeocodeAddress.getAois().get(0).getAoiName();
                    latitude = regeocodeAddress.getAois().get(0).getAoiCenterPoint().getLatitude();
                    longitude = regeocodeAddress.getAois().get(0).getAoiCenterPoint().getLongitude();
                    address = baseAddress;
                } else if (regeocodeAddress.getPois().size() > 0) {
                    String baseAddress = "" + regeocodeAddress.getPois().get(0);
                    latitude = regeocodeAddress.getPois().get(0).getLatLonPoint().getLatitude();
                    longitude = regeocodeAddress.getPois().get(0).getLatLonPoint().getLongitude();
                    address = baseAddress;
                } else {
                    address = regeocodeAddress.getFormatAddress(); // 获取格式化后的地址
                    // Without a street-number point, the map centre under the pin.
                    LatLonPoint streetPoint = regeocodeAddress.getStreetNumber().getLatLonPoint();
                    latitude = streetPoint != null ? streetPoint.getLatitude() : map.getCameraPosition().target.latitude;
                    longitude = streetPoint != null ? streetPoint.getLongitude() : map.getCameraPosition().target.longitude;
                }
                tv_start_location.setText(address);
                // After a search choice, the field reverts to the chosen name and startLatLng
                // keeps the chosen point. Otherwise the geocoded place becomes the start and the
                // cost is recomputed.
                if (isStartSelectAddress) {
                    tv_start_location.setText(startLocation);
                    isStartSelectAddress = false; // 重置标识位
                } else {
                    startLocation = address;
                    startLatLng = new LatLonPoint(latitude, longitude);
                    calcGeneractionCost(startLatLng, endLatLng); // 计算代驾费用
                }
                Log.e("startLocation", startLocation);
                // Nearby drivers are asked for around the start on each geocode, which includes a
                // start chosen on the search screen.
                getDriverPosition(startLatLng);
            }
        }
    }

    /**
     * 地理编码回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    /**
     * 根据位置，获取附近空闲司机
     */
    public void getDriverPosition(final LatLonPoint latLonPoint) {
        if (isGetDriverPosition) {
            int id = Utils.toInt(GlobalData.getInstance().getUserId());
            DriverPositionListReq driverPositionRequest = new DriverPositionListReq();
            driverPositionRequest.setMethod("UN_DRIVER");
            driverPositionRequest.setCode(0);
            driverPositionRequest.setMsg("SUCCESS");
            DriverPositionListReq.ConBean con = new DriverPositionListReq.ConBean();
            if (id != 0) {
                con.setId(id);
            }
            con.setLat(latLonPoint.getLatitude());
            con.setLon(latLonPoint.getLongitude());
            driverPositionRequest.setCon(con);
            String send_value = new Gson().toJson(driverPositionRequest);
            Log.e("send_value--->", send_value);
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setMsg(send_value);
            EventBus.getDefault().post(messageEvent);
            Log.e("send---->", "发送成功");
        }
    }

    /**
     * 在map上显示空闲司机
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverPosition(DriverPositionListRsp driverPositionListRsp) {
        List<DriverPositionListRsp.ConBean> driverPositionList = driverPositionListRsp.getCon();
        List<Marker> markerList = map.getMapScreenMarkers();
        for (Marker marker : markerList) {
            String driverId = marker.getTitle();
            if (driverId != null && !"".equals(driverId)) {
                marker.remove();
                marker.destroy();
            }
        }
        if (driverPositionList != null) {
            tv_msg_1.setText("从这里出发");
            for (int i = 0; i < driverPositionList.size(); i++) {
                DriverPositionListRsp.ConBean conBean = driverPositionList.get(i);
                LatLng latLng = new LatLng(conBean.getLat(), conBean.getLon());
                addMarkOnMap(latLng, R.mipmap.icon_designated_driver, "" + conBean.getDriverId());
            }
        } else {
            tv_msg_1.setText("附近暂无空闲司机，不能呼叫代驾");
        }

    }

    // 当socket重新建立连接后，需要重新发送json 数据
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void connectSuccessful(ConnectSuccessful connectSuccessful) {
        // 请求socket获取空闲司机
        if (latitude != 0d && longitude != 0d) {
            LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
            getDriverPosition(latLonPoint); // 获得空闲司机的位置
        }
    }

    /**
     * 计算代驾费用
     */
    private void calcGeneractionCost(LatLonPoint startLatLng, LatLonPoint endLatLng) {
        // Both points are sent as "longitude,latitude"; for example 116.4 east, 39.9 north becomes
        // "116.4,39.9". The price, voucher and deducId stored from the response are what
        // generateOrder later sends.
        if (startLatLng != null && endLatLng != null) {
            startProgressDialog("加载中...");
            String userId = GlobalData.getInstance().getUserId();
            String startAddress = startLatLng.getLongitude() + "," + startLatLng.getLatitude();
            String endAddress = endLatLng.getLongitude() + "," + endLatLng.getLatitude();
            RequestManager.calcGeneractionCost(userId, startAddress, endAddress, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData model) {
                    EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "确认呼叫", true, false));
                    JSONObject jsonData = model.getJsonObject();
                    // optDouble returns NaN when the key is missing, so price and voucher are NaN
                    // in that case.
                    price = jsonData.optDouble("orderMoney");
                    voucher = jsonData.optDouble("voucher");
                    deducId = jsonData.optInt("deducId");
                    // With a price of 58.5 the text is "代驾费约58.50元". The span runs from index 4 to
                    // length - 1, covering "58.50" and leaving out the four leading characters and
                    // the trailing "元".
                    String money = String.format(Locale.CHINA, "代驾费约%.2f元", price);
                    tv_generation_cost.setText(StringUtils.getSpannableString(mContext, money, 4, money.length() - 1, R.color.color_txt_orange, DensityUtil.dip2px(mContext, 18)));
                    tv_generation_cost.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    btn_call.setVisibility(View.VISIBLE);
                    ib_location.setVisibility(View.GONE);
                    btn_appointment.setVisibility(View.GONE);
                }

                @Override
                public void onResult() {
                    super.onResult();
                    stopProgressDialog();
                }

                @Override
                public void onError(Call call, String errorMsg) {
                    super.onError(call, errorMsg);
                    Utils.showToast(mContext, errorMsg);
                }
            });
        }
    }

    /**
     * 生成订单
     */
    private void generateOrder() {
        // The order needs both points. The call button is disabled until onResult, so a second tap
        // cannot send a second order while the first request is in flight.
        if (startLatLng != null && endLatLng != null) {
            startProgressDialog("呼叫中...");
            btn_call.setEnabled(false);
            String userId = GlobalData.getInstance().getUserId();
            String phone = (String) GlobalData.getInstance().getLoginMessage().get("phone");
            String startAddress = startLatLng.getLongitude() + "," + startLatLng.getLatitude();
            String endAddress = endLatLng.getLongitude() + "," + endLatLng.getLatitude();
            RequestManager.generateOrder(Utils.toInt(userId), phone, startAddress, endAddress, voucher, price, startLocation, endLocation, deducId, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData model) {
                    // Removing the camera listener freezes the start, since moving the map no
                    // longer changes it. The untitled start and end markers also survive
                    // driver-marker cleanup.
                    map.setOnCameraChangeListener(null);
                    addMarkOnMap(new LatLng(startLatLng.getLatitude(), startLatLng.getLongitude()), R.mipmap.location_start, null);
                    addMarkOnMap(new LatLng(endLatLng.getLatitude(), endLatLng.getLongitude()), R.mipmap.location_end, null);
                    JSONObject jsonData = model.getJsonObject();
                    orderNum = jsonData.optString("ordernum");
                    waitTime = jsonData.optLong("waitTime");
                    // count is not reset here. It begins from its current value, which is 0 on the
                    // first order and after a cancel or reset.
                    startTimer();
                    ll_location.setVisibility(View.GONE);
                    btn_call.setVisibility(View.GONE);
                    btn_appointment.setVisibility(View.GONE);
                    ib_location.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "等待应答", false, true));
                }

                @Override
                public void onResult() {
                    super.onResult();
                    stopProgressDialog();
                    btn_call.setEnabled(true);
                }

                @Override
                public void onError(Call call, String errorMsg) {
                    super.onError(call, errorMsg);
                    Utils.showToast(mContext, errorMsg);
                }
            });
        }
    }

    /**
     * 无司机接单
     */
    private void noDriverReply() {
        // The server is told about the missed order only when there is a non-empty order number.
        // The response is ignored and the UI is left unchanged.
        if (!"".equals(orderNum)) {
            RequestManager.noDriverReply(orderNum, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData model) {

                }

                @Override
                public void onError(Call call, String errorMsg) {
                    super.onError(call, errorMsg);
                }

                @Override
                public void onResult() {
                    super.onResult();
                }
            });

        }
    }

    /**
     * Only driver markers are given a title. A null title leaves the marker untitled, so the
     * cleanup loops keep it.
     */
    private void addMarkOnMap(LatLng latLng, int resId, String title) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(resId));
        if (title != null) {
            markerOptions.title(title);
        }
        map.addMarker(markerOptions);
    }

    /**
     * Each call ends the previous timer and makes a new daemon Timer whose first tick runs at
     * once (delay 0) and then every 1000 ms. Its task is held in timerTask, so it can be
     * cancelled through it.
     */
    private void startTimer() {
        if (timer != null) timer.cancel();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task only sends a message; the label and count change inside the handler.
                handler.sendEmptyMessage(TIMING);
            }
        };
        timer = new Timer(true);
        timer.schedule(timerTask, 0, 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void goBackEvent(GoBackEvent goBackEvent) {
        ll_bottom.setVisibility(View.VISIBLE);
        ib_location.setVisibility(View.VISIBLE);
        btn_appointment.setVisibility(View.VISIBLE);
        divider.setVisibility(View.GONE);
        tv_generation_cost.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        endLatLng = null;
        tv_end_location.setText("你要去哪儿");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancleOrderEvent(CancelOrderEvent cancelOrderEvent) {
        cancelOrderNetWork();
    }

    private void cancelOrderNetWork() {
        // Cancelling needs a non-empty order number. The first argument, 0, is passed through as
        // it stands.
        if (orderNum != null && !"".equals(orderNum)) {
            startProgressDialog("取消中...");
            RequestManager.cancelOrder(0, orderNum, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData model) {
                    Utils.showToast(mContext, model.getMessage());
                    // Cancelling the task stops the ticks, so the counter freezes before count is
                    // reset.
                    timerTask.cancel(); // 倒计时取消
                    // clear removes every overlay, so the start, end and driver markers all go at
                    // once, and driver queries and first-location handling start again.
                    map.clear(); // 清空地图覆盖物
                    isGetDriverPosition = true;
                    isFirstLocation = true;
                    startLocation();
                    map.setOnCameraChangeListener(DesignatedDriverFragment.this);
                    tv_msg_1.setText("从这里上车");
                    ll_bottom.setVisibility(View.VISIBLE);
                    ib_location.setVisibility(View.VISIBLE);
                    btn_appointment.setVisibility(View.VISIBLE);
                    ll_location.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.GONE);
                    tv_generation_cost.setVisibility(View.GONE);
                    btn_call.setVisibility(View.GONE);
                    endLatLng = null;
                    orderNum = null;
                    count = 0;
                    tv_end_location.setText("你要去哪儿");
                    EventBus.getDefault().post(new HiddenOrShowTabEvent(true, true, null, false, false));
                }

                @Override
                public void onError(Call call, String errorMsg) {
                    super.onError(call, errorMsg);
                    Utils.showToast(mContext, errorMsg);
                }

                @Override
                public void onResult() {
                    super.onResult();
                    stopProgressDialog();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void robOrderSuccess(final RobOrderSuccessRsp rsp) {
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "等待司机到达", false, false));
        driverId = rsp.getCon().getDriverId();
        isGetDriverPosition = false;
        isFirstLocation = false;
        // 倒计时任务不为空就取消 
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        map.setOnCameraChangeListener(null);
        ll_location.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        btn_appointment.setVisibility(View.GONE);
        ll_driver.setVisibility(View.VISIBLE);
        tv_msg_1.setVisibility(View.VISIBLE);
        tv_msg_2.setVisibility(View.GONE);
        tv_notice.setText("司机正在赶往预约地点");
        ImgTools.getInstance().getImgFromNetByUrl(rsp.getCon().getHeadUrl(), headportrait, R.mipmap.icon_default);
        tv_driver_name.setText(rsp.getCon().getDname());
        tv_score.setText("" + rsp.getCon().getScore());
        tv_order_num.setText(rsp.getCon().getOrderCount() + "单");
        ratingbar.setRating(rsp.getCon().getScore());
        String msg_1 = "距离您<font color='#FEAD16'>" + rsp.getCon().getDistance() + "</font> 公里";
        tv_msg_1.setText(Html.fromHtml(msg_1));
        double startlat = rsp.getCon().getStartlat();
        double startlon = rsp.getCon().getStartlon();
        double endlat = rsp.getCon().getEndlat();
        double endlon = rsp.getCon().getEndlon();
        startLatLng = new LatLonPoint(startlat, startlon);
        addMarkOnMap(new LatLng(startlat, startlon), R.mipmap.location_start, null);
        addMarkOnMap(new LatLng(endlat, endlon), R.mipmap.location_end, null);
        // This listener is set again for each order and dials the phone number of the driver in
        // this response.
        ib_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + rsp.getCon().getDphone()));
                mContext.startActivity(intent);
                startSlideRightInAnim();
            }
        });
        // Markers titled with any other driver's id are removed, leaving the accepted driver and
        // the untitled start and end markers.
        AMap.OnMapLoadedListener removeOtherCars = new AMap.OnMapLoadedListener() {  // 地图加载完毕时会回调此接口
            @Override
            public void onMapLoaded() {
                List<Marker> markerList = map.getMapScreenMarkers();
                for (Marker marker : markerList) {
                    String driverId = marker.getTitle();
                    if (driverId != null && !"".equals(driverId)) {
                        Log.e("getDriverId", rsp.getCon().getDriverId() + "");
                        Log.e("driverId", driverId);
                        if (!driverId.equals(rsp.getCon().getDriverId() + "")) {
                            marker.remove();
                            marker.destroy();
                        }
                    }
                }
            }
        };
        map.setOnMapLoadedListener(removeOtherCars);
        // A map already shown has loaded before, and its callback does not come again.
        removeOtherCars.onMapLoaded();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startBilling(final StartBillingRsp rsp) {
        // Keeping this response lets noticeUserToPay choose the normal detail screen and pass it
        // the billing data.
        startBillingRsp = rsp;
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "正在为您服务", false, false));
        tv_notice.setText("司机正在送您到达目的地");
        isGetDriverPosition = false;
        isFirstLocation = false;
        map.setOnCameraChangeListener(null);
        ll_location.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        btn_appointment.setVisibility(View.GONE);
        ll_driver.setVisibility(View.VISIBLE);
        tv_msg_1.setVisibility(View.VISIBLE);
        tv_msg_2.setVisibility(View.VISIBLE);
        driverId = rsp.getCon().getDriverId(); // 司机id
        ImgTools.getInstance().getImgFromNetByUrl(rsp.getCon().getHeadUrl(), headportrait, R.mipmap.icon_default);
        tv_driver_name.setText(rsp.getCon().getDname());
        tv_score.setText("" + rsp.getCon().getScore());
        tv_order_num.setText(rsp.getCon().getOrderCount() + "单");
        ratingbar.setRating(rsp.getCon().getScore());
        // The distance is shown as getDur() divided by 1000 next to "公里", and the time as
        // getTime() divided by 60 next to "分钟".
        String msg_1 = "距离终点<font color='#FEAD16'>" + rsp.getCon().getDur() / 1000 + "</font> 公里";
        String msg_2 = "预计行驶<font color='#FEAD16'>" + (rsp.getCon().getTime() / 60) + "</font> 分钟";
        double startlat = rsp.getCon().getStartlat();
        double startlon = rsp.getCon().getStartlon();
        double endlat = rsp.getCon().getEndlat();
        double endlon = rsp.getCon().getEndlon();
        addMarkOnMap(new LatLng(startlat, startlon), R.mipmap.location_start, null);
        addMarkOnMap(new LatLng(endlat, endlon), R.mipmap.location_end, null);
        tv_msg_1.setText(Html.fromHtml(msg_1));
        tv_msg_2.setText(Html.fromHtml(msg_2));
        ib_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + rsp.getCon().getDphone()));
                mContext.startActivity(intent);
                startSlideRightInAnim();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void noticeUserToPay(NoticeUserToPay noticeUserToPay) {
        if (startBillingRsp != null) {
            Intent intent = new Intent(mContext, OrderDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("noticeUserToPay", noticeUserToPay); // 订单详情提醒用户支付
            bundle.putSerializable("startBillingRsp", startBillingRsp);
            intent.putExtras(bundle)
                    .putExtra("orderType", "3");
            startActivityForResult(intent, 999);
            startSlideRightInAnim();
        } else {
            Intent intent = new Intent(mContext, OrderDetailExceptionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("noticeUserToPay", noticeUserToPay);
            intent.putExtras(bundle)
                    .putExtra("orderType", "3");
            startActivityForResult(intent, 999);
            startSlideRightInAnim();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverLocation(DriverLocation driverLocation) {
        List<Marker> markerList = map.getMapScreenMarkers();
        for (Marker marker : markerList) {
            String driverId = marker.getTitle();
            if (driverId != null && !"".equals(driverId)) {
                marker.remove();
                marker.destroy();
            }
        }
        String msg_1 = "距离终点<font color='#FEAD16'>" + driverLocation.getDistance() / 1000 + "</font> 公里";
        String msg_2 = "预计行驶<font color='#FEAD16'>" + driverLocation.getDuration() / 60 + "</font> 分钟";
        tv_msg_1.setText(Html.fromHtml(msg_1));
        tv_msg_2.setText(Html.fromHtml(msg_2));
        // driverId here is the field set in robOrderSuccess or startBilling, not the loop's local,
        // so the title is "-1" if neither ran.
        addMarkOnMap(new LatLng(Double.parseDouble(driverLocation.getDlat()), Double.parseDouble(driverLocation.getDlon())), R.mipmap.icon_designated_driver, driverId + "");

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverGrabLocation(DriverGrabLocation driverGrabLocation) {
        List<Marker> markerList = map.getMapScreenMarkers();
        for (Marker marker : markerList) {
            String driverId = marker.getTitle();
            if (driverId != null && !"".equals(driverId)) {
                marker.remove();
                marker.destroy();
            }
        }
        if (startLatLng != null) {
            LatLng passengerLatLng = new LatLng(startLatLng.getLatitude(), startLatLng.getLongitude());
            LatLng driverLatLng = new LatLng(driverGrabLocation.getLat(), driverGrabLocation.getLon());
            float distance = AMapUtils.calculateLineDistance(passengerLatLng, driverLatLng);
            distance = distance / 1000;
            String msg_1 = "距离您<font color='#FEAD16'>" + StringUtils.getStringValueWithLengthSuffix(distance, 2) + "</font> 公里";
            tv_msg_1.setText(Html.fromHtml(msg_1));
        }
        addMarkOnMap(new LatLng(driverGrabLocation.getLat(), driverGrabLocation.getLon()), R.mipmap.icon_designated_driver, driverId + "");
    }

    /**
     * 评价成功
     */
    public void evaluationSuccess() {
        reductionUI();
    }

    /**
     * The screen goes back to choosing a start. Overlays are cleared, driver queries and
     * first-location handling start again, the driver panel and cost are hidden, and the end,
     * order number and count are reset.
     */
    private void reductionUI() {
        EventBus.getDefault().post(new HiddenOrShowTabEvent(true, true, null, false, false));
        map.clear(); // 清空地图覆盖物
        isGetDriverPosition = true;
        isFirstLocation = true;
        startLocation();
        map.setOnCameraChangeListener(DesignatedDriverFragment.this);
        tv_msg_1.setText("从这里上车");
        ll_bottom.setVisibility(View.VISIBLE);
        ib_location.setVisibility(View.VISIBLE);
        btn_appointment.setVisibility(View.VISIBLE);
        ll_location.setVisibility(View.VISIBLE);
        divider.setVisibility(View.GONE);
        tv_msg_2.setVisibility(View.GONE);
        ll_driver.setVisibility(View.GONE);
        tv_generation_cost.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        endLatLng = null;
        orderNum = null;
        // The next order's pay notice must not open the detail screen with this trip's billing.
        startBillingRsp = null;
        count = 0;
        tv_end_location.setText("你要去哪儿");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverCancelOrder(DriverCancelOrder driverCancelOrder) {
        final MessageDialog messageDialog = new MessageDialog("提示", "司机已取消订单", null, "确定", null);
        messageDialog.setMessageDialogAction(new MessageDialog.MessageDialogAction() {
            @Override
            public void confirmOnClick() {
                reductionUI();
                messageDialog.dismiss();
            }

            @Override
            public void cancelOnClick() {
                messageDialog.dismiss();
            }
        });
        messageDialog.show(getChildFragmentManager(), "MessageDialog");
    }
}
