/*
 * Lets the user pick a service point on an AMap map and a wash project, shows the computed price,
 * places a wash order, and then follows that order through waiting, acceptance, service and
 * payment. Map camera moves lead to reverse geocoding, which sets the start point and asks for
 * nearby drivers over EventBus. Server replies and order-state pushes arrive as EventBus events
 * while the fragment is started. The selection fields use -1 or an empty string for "not chosen".
 * reductionUI returns every field, timer and view to the idle state. A daemon Timer sends
 * one-second ticks to a Handler that advances the waiting or service counter.
 */
package com.seltevel.cctong.fragment;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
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
import com.seltevel.cctong.activity.WashCarProjectActivity;
import com.seltevel.cctong.base.BaseFragment;
import com.seltevel.cctong.custom.DriverHeadInfo;
import com.seltevel.cctong.dialog.MessageDialog;
import com.seltevel.cctong.eventbus.CancelOrderEvent;
import com.seltevel.cctong.eventbus.GoBackEvent;
import com.seltevel.cctong.eventbus.HiddenOrShowTabEvent;
import com.seltevel.cctong.eventbus.JumpTabSuccess;
import com.seltevel.cctong.netty.nettybean.ConnectSuccessful;
import com.seltevel.cctong.netty.nettybean.DriverCancelOrder;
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
import com.seltevel.cctong.util.GaodeLocationUtil;
import com.seltevel.cctong.util.GlobalData;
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

public class WashCarFragment extends BaseFragment implements LocationSource, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {

    private View                            rootView                = null;
    private GeocodeSearch                   geocoderSearch;
    private AMap                            map;
    private UiSettings                      mUiSettings;
    private OnLocationChangedListener       mListener;
    /**
     * Set when the start point comes from the search screen, so the next reverse-geocode result
     * keeps that choice instead of replacing it with the address under the pin.
     */
    private boolean                         isStartSelectAddress    = false;
    /**
     * washId, proPrice, money, voucher and deducId use -1 as "not yet known"; callWashOrder
     * refuses to run while any of them is still -1.
     */
    private int                             washId                  = -1;
    private String                          proName                 = "";
    private double                          proPrice                = -1;
    private double                          money                   = -1;
    private double                          voucher                 = -1;
    private int                             deducId                 = -1;
    /**
     * Start point sent with the order; replaced by each reverse-geocode result unless
     * isStartSelectAddress is set.
     */
    private LatLonPoint                     startLatLng;
    private String                          startLocation;
    /**
     * Gates getDriverPosition: while false, no nearby-driver requests are sent. It is cleared once
     * an order is underway or the locate button is pressed, and set again only by reductionUI.
     */
    private boolean                         isGetDriverPosition     = true;
    /**
     * True until the first location fix after creation or reset; that fix attaches the camera
     * listener, so pin-driven geocoding starts only then.
     */
    private boolean                         isFirstLocation         = true;
    /**
     * Filled only by a place returned from another screen in onActivityResult; connectSuccessful
     * reuses them, with 0/0 meaning nothing has been returned yet.
     */
    private double                          latitude;
    private double                          longitude;
    /**
     * Server wait limit and order time, read from a WaitForTheReply event or the call-order
     * response.
     */
    private long                            waitTime;
    private TimerTask                       timerTask;
    private Timer                           timer;
    private long                            orderTime;
    private String                          orderNum;
    private int                             ordertype;
    private int                             driverId;
    /**
     * Seconds shown for the waiting phase (count) and the service phase (server_count); each timer
     * tick adds one before the text is redrawn.
     */
    int count = 0;
    int server_count = 0;
    /**
     * Message codes sent by the timer tasks to the handler: TIMING advances count, TIMING_SERVER
     * advances server_count.
     */
    private static final int TIMING = 0;
    private static final int TIMING_SERVER = 1;

    @ViewID(id = R.id.map)
    private            MapView   mMapView;
    @ViewID(id = R.id.ll_price)
    private           LinearLayout              ll_price;
    @ViewID(id = R.id.tv_generation_cost)
    private            TextView                  tv_generation_cost;
    @ViewID(id = R.id.tv_vouchers_cost)
    private            TextView                  tv_vouchers_cost;
    @ViewID(id = R.id.btn_call)
    private            Button                    btn_call;
    @ViewID(id = R.id.tv_start_location)
    private            TextView                  tv_start_location;
    @ViewID(id = R.id.ib_location)
    private            ImageButton               ib_location;
    @ViewID(id = R.id.tv_washcar_project)
    private           TextView                  tv_washcar_project;
    @ViewID(id = R.id.iv_pin)
    private           ImageView                 iv_pin;
    @ViewID(id = R.id.ll_location)
    private           LinearLayout              ll_location;
    @ViewID(id = R.id.ll_bottom)
    private           LinearLayout              ll_bottom;
    @ViewID(id = R.id.ll_msg)
    private LinearLayout ll_msg;
    @ViewID(id = R.id.tv_msg_1)
    private TextView tv_msg_1;
    @ViewID(id = R.id.driverHeadInfo)
    private DriverHeadInfo driverHeadInfo;

    /**
     * Billing data of the running order; noticeUserToPay uses its presence to choose between the
     * normal and the exception order-detail screen.
     */
    private StartBillingRsp startBillingRsp;

    /**
     * Built with no Looper argument, so it runs messages on the thread that created the fragment.
     * This lets the timer's background thread update tv_msg_1 only through sendEmptyMessage.
     */
    private Handler     handler     = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String timeStr;
            switch (msg.what) {
                case TIMING:
                    count++;
                    if (count == waitTime / 1000) {
                    }
                    // The counter is incremented before formatting, so a count restored to 90
                    // first shows 91 on the immediate first tick.
                    timeStr = "正为您寻找商家,等待 <font color='#FEAD16'>" + TimeUtils.secToTime(count) + "</font>";
                    tv_msg_1.setText(Html.fromHtml(timeStr));
                    break;
                case TIMING_SERVER:
                    server_count++;
                    timeStr = "商家已服务 <font color='#FEAD16'>" + TimeUtils.secToTime(server_count) + "</font>";
                    tv_msg_1.setText(Html.fromHtml(timeStr));
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so map, listeners and state are set up only once
        // per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wash_car, container, false);
            // initViews comes first because the lines after it use the annotated view fields;
            // mMapView.onCreate must run before init asks the MapView for its map.
            initViews(rootView);
            mMapView.onCreate(savedInstanceState);
            initEvents(rootView);
            init(rootView);
        }
        // A reused rootView may still hang on the previous container, and a View can have only one
        // parent. It is detached here so the caller can attach it again.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void initEvents(View rootView) {
        super.initEvents(rootView);
        ib_location.setOnClickListener(this);
        tv_start_location.setOnClickListener(this);
        tv_washcar_project.setOnClickListener(this);
        btn_call.setOnClickListener(this);
    }

    @Override
    protected void init(View rootView) {
        super.init(rootView);
        map = mMapView.getMap();
        // Zoom 15 matches the level animateMap uses, so the first fix does not visibly rescale the
        // map.
        map.moveCamera(CameraUpdateFactory.zoomTo(15));
        mUiSettings = map.getUiSettings();
        // The built-in zoom and my-location buttons are turned off; ib_location triggers locating
        // through onClick instead.
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);
        // Runs last because enabling my-location makes the map call activate, which needs map and
        // the geocoder to be ready.
        setUpMap();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_location:
                // Stops further nearby-driver requests before re-centring, so the geocode that
                // follows the camera move only updates the address and price.
                isGetDriverPosition = false;
                startLocation();
                break;
            case R.id.headportrait:
                startActivity(new Intent(getActivity(), DriverHomeActivity.class));
                startSlideRightInAnim();
                break;
            case R.id.btn_call:
                // A missing or empty user id sends the user to login (request 103) instead of
                // placing the order.
                if (GlobalData.getInstance().getUserId() == null || "".equals(GlobalData.getInstance().getUserId())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 103);
                    startSlideRightInAnim();
                } else {
                    callWashOrder();
                }
                break;
            case R.id.tv_start_location:
                startActivityForResult(new Intent(getActivity(), SearchActivity.class), 100);
                startSlideRightInAnim();
                break;
            case R.id.tv_washcar_project:
                startActivityForResult(new Intent(getActivity(), WashCarProjectActivity.class), 101);
                startSlideRightInAnim();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Code", requestCode +"," + resultCode);
        // Request 999 is the order-detail screen opened by noticeUserToPay; returning from it
        // resets the whole screen for a new order.
        if (requestCode == 999) {
            evaluationSuccess();
        }
        // Result 102 carries a place; only for request 100, the search screen, does it become the
        // start point. Result 103 carries the chosen wash project; result 104 only asks for a new
        // price.
        if (resultCode == 102) {
            if (data != null) {
                latitude = data.getDoubleExtra("latitude", 0);
                longitude = data.getDoubleExtra("longitude", 0);
                if (requestCode == 100) {
                    startLatLng = new LatLonPoint(latitude, longitude);
                    startLocation = data.getStringExtra("location");
                    // Set before the camera animates, so onRegeocodeSearched shows this name and
                    // keeps startLatLng instead of overwriting them with the geocoded point.
                    isStartSelectAddress = true;
                    animateMap(latitude, longitude);
                }
                // calcWash does nothing until a project price is known, so picking a place before
                // a project only moves the map.
                calcWash();
            }
        } else if (resultCode == 103) {
            if (data != null) {
                washId = data.getIntExtra("washId", -1);
                proName = data.getStringExtra("proName");
                proPrice = data.getDoubleExtra("proPrice", -1);
                tv_washcar_project.setText(proName);
                calcWash();
            }
        } else if (resultCode == 104) {
            calcWash();
        }
    }

    private void evaluationSuccess() {
        reductionUI();
    }

    /**
     * Brings the screen back to the idle selection state after an order ends, is cancelled or is
     * rejected. It clears every marker, stops the active timer task and starts locating again. The
     * camera listener is attached again so pin moves geocode. It also restores the -1 sentinels
     * and zeroes both counters.
     */
    private void reductionUI() {
        EventBus.getDefault().post(new HiddenOrShowTabEvent(true, true, null, false, false));
        map.clear();
        if (timerTask != null) {
            // Cancelling the task stops the ticks; the Timer itself is ended by the next
            // startTimer/startServerTimer or by onDestroy.
            timerTask.cancel();
            timerTask = null;
        }
        isGetDriverPosition = true;
        isFirstLocation = true;
        startLocation();
        map.setOnCameraChangeListener(this);
        tv_msg_1.setText("在这里服务");
        ib_location.setVisibility(View.VISIBLE);
        ll_location.setVisibility(View.VISIBLE);
        ll_bottom.setVisibility(View.VISIBLE);
        ll_price.setVisibility(View.GONE);
        driverHeadInfo.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        washId = -1;
        proName = "";
        proPrice = -1;
        money = -1;
        voucher = -1;
        deducId = -1;
        count = 0;
        server_count = 0;
        // The next order's pay notice must not open the detail screen with this order's billing.
        startBillingRsp = null;
        tv_washcar_project.setText("请选择洗车项目");
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // The custom dot is anchored at its centre, and the accuracy circle is made invisible with
        // transparent stroke and fill.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.mipmap.icon_location_point));
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.anchor(0.5f, 0.5f);
        myLocationStyle.strokeWidth(1f);
        map.setMyLocationStyle(myLocationStyle);
        // The location source is set before my-location is enabled, because enabling it makes the
        // map call activate on this source.
        map.setLocationSource(this);
        map.setMyLocationEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lives only between onStart and onStop, so every @Subscribe method here
        // receives events only while the fragment is started. Events posted while it is stopped
        // are not delivered to it.
        EventBus.getDefault().register(this);
        Log.e("WashCarOnStart", "onStart");
        // Posted after registering, so handlers of JumpTabSuccess know this fragment can already
        // receive events.
        EventBus.getDefault().post(new JumpTabSuccess());
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        Log.e("WashCarOnStart", "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Ends the timer's background thread; a timer that was never started leaves timer null.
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

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map supplies this listener; startLocation forwards every fix to it so the
        // my-location dot follows the device.
        this.mListener = onLocationChangedListener;
        startLocation();
    }

    @Override
    public void deactivate() {

    }

    private void startLocation() {
        // Every result re-centres the camera on the fix and shows its POI name; the following
        // camera stop replaces that name with the reverse-geocoded address.
        GaodeLocationUtil.getInstance().startLocation(new GaodeLocationUtil.AMapLocationSuccessListener() {
            @Override
            public void locationResult(AMapLocation amapLocation) {
                animateMap(amapLocation.getLatitude(), amapLocation.getLongitude());
                mListener.onLocationChanged(amapLocation);
                // Attaching the camera listener only once per reset means later fixes do not
                // register it again.
                if (isFirstLocation) {
                    map.setOnCameraChangeListener(WashCarFragment.this);
                    isFirstLocation = false;
                }
                tv_start_location.setText(amapLocation.getPoiName());
            }
        });
    }

    private void animateMap(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        // Zoom 15 with tilt 0 and bearing 0, so each jump also resets any rotation or tilt the
        // user applied.
        CameraPosition cameraPosition = new CameraPosition(latLng, 15, 0, 0);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        map.animateCamera(cameraUpdate);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The message bubble is hidden while the map moves and shown again, with the pin
        // animation, once the camera stops.
        ll_msg.setVisibility(View.GONE);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        ll_msg.setVisibility(View.VISIBLE);
        // The camera target is the map centre, so the point geocoded is the one under the fixed
        // pin, not a tapped point.
        LatLng target = cameraPosition.target;
        LatLonPoint latLonPoint = new LatLonPoint(target.latitude, target.longitude);
        AnimationUtil.beatingPoint(iv_pin);
        AnimationUtil.beatingPoint(ll_msg);
        getAddress(latLonPoint);
    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // Searches within 100 metres using AMap coordinates; the answer arrives later in
        // onRegeocodeSearched through the listener set in init.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
        // Shown until onRegeocodeSearched replaces it; on a failed search it stays.
        tv_start_location.setText("正在获取地址...");
    }

    /**
     * Last reverse-geocoded name, kept between callbacks.
     */
    private String address;
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // 1000 is the search SDK's success code; other codes and results without a formatted
        // address leave the screen unchanged.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                double latitude;
                double longitude;
                // The first area of interest wins, then the first POI, then the formatted address.
                // The chosen entry's own point becomes the start point, so the order may be placed
                // at an area's centre rather than exactly under the pin.
                if (regeocodeAddress.getAois().size() > 0) {
                    address = regeocodeAddress.getAois().get(0).getAoiName();
                    latitude = regeocodeAddress.getAois().get(0).getAoiCenterPoint().getLatitude();
                    longitude = regeocodeAddress.getAois().get(0).getAoiCenterPoint().getLongitude();
                } else if (regeocodeAddress.getPois().size() > 0) {
                    // Concatenating with "" uses the POI's toString for the display text.
                    address = "" + regeocodeAddress.getPois().get(0);
                    latitude = regeocodeAddress.getPois().get(0).getLatLonPoint().getLatitude();
                    longitude = regeocodeAddress.getPois().get(0).getLatLonPoint().getLongitude();
                } else {
                    address = regeocodeAddress.getFormatAddress();
                    // Without a street-number point, the map centre under the pin.
                    LatLonPoint streetPoint = regeocodeAddress.getStreetNumber().getLatLonPoint();
                    latitude = streetPoint != null ? streetPoint.getLatitude() : map.getCameraPosition().target.latitude;
                    longitude = streetPoint != null ? streetPoint.getLongitude() : map.getCameraPosition().target.longitude;
                }
                tv_start_location.setText(address);
                // A point just chosen on the search screen keeps its name and coordinates, and the
                // flag is cleared so the next pan geocodes normally again. Its price was already
                // requested in onActivityResult.
                if(isStartSelectAddress) {
                    tv_start_location.setText(startLocation);
                    isStartSelectAddress = false;
                } else {
                    startLocation = address;
                    startLatLng = new LatLonPoint(latitude, longitude);
                    calcWash();
                }
                // Runs in both branches, so nearby drivers are requested for whichever start point
                // is now current, subject to isGetDriverPosition.
                getDriverPosition(startLatLng);
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void waitForTheReply(WaitForTheReply waitForTheReply) {
        isGetDriverPosition = false;
        isFirstLocation = false;
        map.setOnCameraChangeListener(null);
        waitTime = waitForTheReply.getWaitTime();
        orderTime = waitForTheReply.getOrdertime();
        orderNum = waitForTheReply.getOrdernum();
        ordertype = waitForTheReply.getOtype();
        addMarkOnMap(new LatLng(Double.parseDouble(waitForTheReply.getStartlat()), Double.parseDouble(waitForTheReply.getStartlon())), R.mipmap.icon_start_wash, null);
        if (waitForTheReply.getCurrentTime() != 0) {
            if(waitTime != 0 && orderTime != 0 && !"".equals(orderNum)) {
                waitForTheReply(waitForTheReply.getCurrentTime());
            }
        }
    }

    private void waitForTheReply(long currentTime) {
        long dTime = currentTime - orderTime;
        if (dTime > waitTime) {
            
        }
        // The counter resumes from the time already elapsed since the order was placed, instead of
        // starting again from zero.
        count = (int) TimeUtils.getTimeSecInterval(orderTime, currentTime);
        startTimer();
        ll_location.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        ib_location.setVisibility(View.VISIBLE);
        // Asks the tab host to switch to the waiting title; the meaning of the boolean flags lies
        // with HiddenOrShowTabEvent.
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "等待应答", false, true));
    }


    /**
     * Runs on a background thread when the socket connection is reported up, and asks again for
     * drivers near the last returned place.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void connectSuccessful(ConnectSuccessful cs) {
        if (latitude != 0 && longitude != 0) {
            LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
            getDriverPosition(latLonPoint);
        }
    }


    /**
     * Serialises a WASH_USER_REQUEST_DRIVER request with the coordinates as JSON. It is posted as
     * a MessageEvent for whichever subscriber forwards it to the server; the reply comes back as
     * DriverPositionListRsp.
     */
    private void getDriverPosition(LatLonPoint latLonPoint) {
        if (isGetDriverPosition) {
            DriverPositionListReq req = new DriverPositionListReq();
            req.setMethod("WASH_USER_REQUEST_DRIVER");
            req.setCode(0);
            req.setMsg("SUCCESS");
            DriverPositionListReq.ConBean conBean = new DriverPositionListReq.ConBean();
            conBean.setLat(latLonPoint.getLatitude());
            conBean.setLon(latLonPoint.getLongitude());
            req.setCon(conBean);
            String value = new Gson().toJson(req);
            Log.e("send_value--->", value);
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setMsg(value);
            EventBus.getDefault().post(messageEvent);
            Log.e("send---->", "发送成功" );
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverPosition(DriverPositionListRsp driverPositionListRsp) {
        // Driver markers carry the driver id as title and start-point markers have none. Removing
        // every titled marker therefore clears old drivers and keeps the start pin. Only markers
        // the map reports as on screen are checked.
        List<DriverPositionListRsp.ConBean> driverPositionList = driverPositionListRsp.getCon();
        List<Marker> mapScreenMarkers = map.getMapScreenMarkers();
        for (Marker mapScreenMarker : mapScreenMarkers) {
            String title = mapScreenMarker.getTitle();
            if (title == null || "".equals(title)) {
                continue;
            } else {
                mapScreenMarker.remove();
                mapScreenMarker.destroy();
            }
        }
        // A null list shows the no-driver notice; an empty list keeps the normal text and simply
        // adds no markers.
        if (driverPositionList != null) {
            tv_msg_1.setText("在这里服务");
            for (int i = 0; i < driverPositionList.size(); i++) {
                DriverPositionListRsp.ConBean conBean = driverPositionList.get(i);
                LatLng latLng = new LatLng(conBean.getLat(), conBean.getLon());
                addMarkOnMap(latLng, R.mipmap.icon_wash_car, "" + conBean.getDriverId());
            }
        } else {
            tv_msg_1.setText("暂无附近空闲司机，不能呼叫洗车");
        }
    }

    /**
     * The title is the only thing that tells driver markers (id as title) from start markers
     * (title null) in driverPosition and robOrderSuccess.
     */
    private void addMarkOnMap(LatLng latLng, int id, String title) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(id));
        if (title != null) {
            markerOptions.title(title);
        }
        map.addMarker(markerOptions);
    }

    /**
     * 洗车价格计算
     */
    private void calcWash() {
        // proPrice is -1 until a project is chosen, so callers may invoke this freely; the price
        // request goes out only once both a project and a start point exist.
        if (proPrice != -1) {
            startProgressDialog("加载中...");
            String userId = GlobalData.getInstance().getUserId();
            RequestManager.calcWash(Utils.toInt(userId), proPrice, new HttpUtils.ResultCallback<ResultData>() {

                @Override
                public void onResponse(ResultData resultData) {
                    // The reply fills money, voucher and deducId, which callWashOrder checks and
                    // sends. The price panel and call button then replace the locate button.
                    EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "确认呼叫", true, false));
                    JSONObject jsonObject = resultData.getJsonObject();
                    money = jsonObject.optDouble("money");
                    voucher = jsonObject.optDouble("voucher");
                    deducId = jsonObject.optInt("deducId");
                    // Two decimals in a Chinese locale, so a money value of 25.5 appears as 25.50.
                    String washCarPrice = String.format(Locale.CHINA,"洗车费<font color='#FFAC1D'>%.2f</font>元", money);
                    tv_generation_cost.setText(Html.fromHtml(washCarPrice));
                    // Logged-in users see the voucher deduction; otherwise a login hint is shown
                    // in its place.
                    if (!"".equals(GlobalData.getInstance().getUserId()) && GlobalData.getInstance().getUserId() != null) {
                        tv_vouchers_cost.setText(String.format(Locale.CHINA, "券已抵扣%.2f元", voucher));
                    } else {
                        tv_vouchers_cost.setText("登录后优惠券可见");
                    }
                    ll_bottom.setVisibility(View.VISIBLE);
                    ll_price.setVisibility(View.VISIBLE);
                    btn_call.setVisibility(View.VISIBLE);
                    ib_location.setVisibility(View.GONE);
                }

                @Override
                public void onResult() {
                    super.onResult();
                    // Closes the progress dialog opened above; response and error paths do not
                    // close it themselves.
                    stopProgressDialog();
                }

                @Override
                public void onError(Call call, String e) {
                    super.onError(call, e);
                    Utils.showToast(mContext, e);
                }
            });
        }
    }

    private void startTimer() {
        // The first tick runs immediately, then once per second on a daemon Timer thread. A timer
        // from an earlier start is ended first; cancelling timerTask is what stops the ticks.
        if (timer != null) timer.cancel();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(TIMING);
            }
        };
        timer = new Timer(true);
        timer.schedule(timerTask, 0, 1000);
    }

    private void startServerTimer() {
        // Shares timer and timerTask with startTimer, so starting the service count also ends any
        // running wait count.
        if (timer != null) timer.cancel();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(TIMING_SERVER);
            }
        };
        timer = new Timer(true);
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * 呼叫洗车
     */
    private void callWashOrder() {
        // Does nothing until a start point and every priced selection are present, so a tap before
        // the price arrives is ignored.
        if (startLatLng != null && money != -1 && deducId != -1 && voucher != -1 && money != -1 && proPrice != -1 && washId != -1 && !"".equals(proName)) {
            startProgressDialog("呼叫中...");
            // Disabled while the request runs to block repeated orders, and enabled again in
            // onResult.
            btn_call.setEnabled(false);
            String userId = GlobalData.getInstance().getUserId();
            String phone = (String) GlobalData.getInstance().getLoginMessage().get("phone");
            // Note the argument order: longitude comes before latitude for this request.
            RequestManager.callWashOrder(Utils.toInt(userId), phone, deducId, startLatLng.getLongitude(), startLatLng.getLatitude(), voucher, money, startLocation, proPrice, washId, proName, new HttpUtils.ResultCallback<ResultData>() {

                @Override
                public void onResponse(ResultData resultData) {
                    // From here the start point is fixed, so the camera listener is removed;
                    // panning no longer geocodes or reprices.
                    map.setOnCameraChangeListener(null);
                    addMarkOnMap(new LatLng(startLatLng.getLatitude(), startLatLng.getLongitude()), R.mipmap.icon_start_wash, null);
                    JSONObject jsonObject = resultData.getJsonObject();
                    // The order number is kept for cancelOrderNetWork. The wait timer starts from
                    // count, which is 0 after a reset.
                    orderNum = jsonObject.optString("ordernum");
                    waitTime = jsonObject.optLong("waitTime");
                    startTimer();
                    ll_bottom.setVisibility(View.GONE);
                    ll_location.setVisibility(View.GONE);
                    ll_price.setVisibility(View.GONE);
                    btn_call.setVisibility(View.GONE);
                    ib_location.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "等待应答", false, true));
                }

                @Override
                public void onError(Call call, String e) {
                    super.onError(call, e);
                    Utils.showToast(mContext, e);
                }

                @Override
                public void onResult() {
                    super.onResult();
                    stopProgressDialog();
                    btn_call.setEnabled(true);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancleOrderEvent(CancelOrderEvent cancelOrderEvent) {
        cancelOrderNetWork();
    }

    private void cancelOrderNetWork() {
        // Without an order number there is nothing to cancel on the server, so the event is
        // ignored.
        if (orderNum != null && !"".equals(orderNum)) {
            startProgressDialog("取消中...");
            RequestManager.washCancel(0, orderNum, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData resultData) {
                    Utils.showToast(mContext, resultData.getMessage());
                    // Stops the waiting ticks before reductionUI resets the counters and map.
                    timerTask.cancel();
                    reductionUI();
                    EventBus.getDefault().post(new HiddenOrShowTabEvent(true, true, null, false, false));
                }

                @Override
                public void onResult() {
                    super.onResult();
                    stopProgressDialog();
                }

                @Override
                public void onError(Call call, String e) {
                    super.onError(call, e);
                    Utils.showToast(mContext, e);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void goBackEvent(GoBackEvent goBackEvent) {
        ll_bottom.setVisibility(View.VISIBLE);
        ll_location.setVisibility(View.VISIBLE);
        ib_location.setVisibility(View.VISIBLE);
        ll_price.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        washId = -1;
        proName = "";
        proPrice = -1;
        money = -1;
        voucher = -1;
        deducId = -1;
        tv_washcar_project.setText("请选择洗车项目");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void robOrderSuccess(RobOrderSuccessRsp rsp) {
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "等待司机到达", false, false));
        isGetDriverPosition = false;
        isFirstLocation = false;
        driverId = rsp.getCon().getDriverId();
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        map.setOnCameraChangeListener(null);
        ll_bottom.setVisibility(View.GONE);
        ll_price.setVisibility(View.GONE);
        ll_location.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        tv_msg_1.setVisibility(View.VISIBLE);
        ib_location.setVisibility(View.VISIBLE);
        driverHeadInfo.setVisibility(View.VISIBLE);
        driverHeadInfo.changeNotice("商家正在赶往预约地点");
        driverHeadInfo.robOrderSuccessChangeUI(rsp);
        String msg_1 = "距离您<font color='#FEAD16'>" + rsp.getCon().getDistance() + "</font> 公里";
        tv_msg_1.setText(Html.fromHtml(msg_1));
        double startlat = rsp.getCon().getStartlat();
        double startlon = rsp.getCon().getStartlon();
        addMarkOnMap(new LatLng(startlat, startlon), R.mipmap.icon_start_wash, null);
        // Markers whose title differs from the accepted id are removed: with driver markers "12"
        // and "15" and accepted id 12, "15" goes and the untitled start marker stays.
        AMap.OnMapLoadedListener removeOtherCars = new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                List<Marker> markers = map.getMapScreenMarkers();
                for (Marker marker : markers) {
                    String driverId = marker.getTitle();
                    if ("".equals(driverId) || driverId == null) {
                        continue;
                    } else {
                        Log.e("getDriverId", "" + rsp.getCon().getDriverId());
                        Log.e("driverId", driverId);
                        if (!driverId.equals("" +rsp.getCon().getDriverId())) {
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
    public void startBilling(StartBillingRsp rsp) {
        startBillingRsp = rsp;
        isGetDriverPosition = false;
        isFirstLocation = false;
        driverId = rsp.getCon().getDriverId();
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "正在为您服务", false, false));
        map.setOnCameraChangeListener(null);
        ll_bottom.setVisibility(View.GONE);
        ll_price.setVisibility(View.GONE);
        ll_location.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        tv_msg_1.setVisibility(View.VISIBLE);
        ib_location.setVisibility(View.VISIBLE);
        driverHeadInfo.setVisibility(View.VISIBLE);
        driverHeadInfo.changeNotice("商家正在为你服务");
        driverHeadInfo.startBillingChangeUI(rsp);
        // Both times are millisecond values here. A start of 1,000,000 with a current time of
        // 1,125,000 gives server_count 125, so the immediate first tick shows 126. If either time
        // is 0, the count continues from its present value.
        long startServerTime = rsp.getCon().getStartServerTime();
        long currentTime = rsp.getCon().getCurrentTime();
        if (startServerTime != 0 && currentTime != 0) {
            server_count = (int) ((currentTime - startServerTime) / 1000);
        }
        startServerTimer();
        double startlat = rsp.getCon().getStartlat();
        double startlon = rsp.getCon().getStartlon();
        addMarkOnMap(new LatLng(startlat, startlon), R.mipmap.icon_start_wash, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void noticeUserToPay(NoticeUserToPay noticeUserToPay) {
        // Billing data from startBilling opens the normal detail screen with both objects; without
        // it, the exception screen gets only the pay notice. Either way request 999 resets this
        // screen on return.
        if (startBillingRsp != null) {
            Intent intent = new Intent(mContext, OrderDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("noticeUserToPay", noticeUserToPay);
            bundle.putSerializable("startBillingRsp", startBillingRsp);
            intent.putExtras(bundle).putExtra("orderType", "4");
            startActivityForResult(intent, 999);
            startSlideRightInAnim();
        } else {
            Intent intent = new Intent(mContext, OrderDetailExceptionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("noticeUserToPay", noticeUserToPay);
            intent.putExtras(bundle).putExtra("orderType", "4");
            startActivityForResult(intent, 999);
            startSlideRightInAnim();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverCancelOrder(DriverCancelOrder driverCancelOrder) {
        // The driver cancelled. Confirming resets the screen; the other button only closes the
        // dialog and leaves the current order view as it is.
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
