/*
 * Runs the passenger screen for booking a special car on an AMap map. It covers choosing a pick-up
 * point (device location, dragging the map under a pin with reverse geocoding, or a search
 * screen), choosing a destination and car class, quoting a price and placing the order, then
 * following the order through waiting, driver acceptance, billing and payment. Button clicks, HTTP
 * callbacks from RequestManager and EventBus messages all change the same fields: startLatLng,
 * endLatLng, carcataId, orderNum, waitTime, driverId and the isGetDriverPosition and
 * isFirstLocation flags. Each stage shows and hides the bottom panels to match. Driver cars are
 * map markers titled with the driver id, while start and end pins have no title, so handlers clear
 * only the cars by removing titled markers. reductionUI returns everything to the idle pick-up
 * state.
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
import com.seltevel.cctong.custom.DriverHeadInfo;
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
import com.seltevel.cctong.util.GaodeLocationUtil;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.StringUtils;
import com.seltevel.cctong.util.TimeUtils;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 专车页面
 */

public class SpecialCarFragment extends BaseFragment implements LocationSource, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Built once and kept, so the map and its markers survive when the fragment's view is
     * requested again.
     */
    private View rootView = null;

    /**
     * Controller taken from mMapView in init; every map call below goes through it.
     */
    private AMap map;
    /**
     * mMapView gets onCreate, onResume, onPause, onSaveInstanceState and onDestroy from the
     * matching fragment callbacks below, as the AMap MapView expects.
     */
    @ViewID(id = R.id.map)
    private MapView mMapView;
    @ViewID(id = R.id.iv_business_car)
    private ImageView iv_business_car;
    @ViewID(id = R.id.iv_comfortable_car)
    private ImageView iv_comfortable_car;
    @ViewID(id = R.id.iv_luxury_car)
    private ImageView iv_luxury_car;
    @ViewID(id = R.id.tv_msg_1)
    private TextView tv_msg_1;
    @ViewID(id = R.id.tv_msg_2)
    private TextView tv_msg_2;
    @ViewID(id = R.id.ib_location)
    private ImageButton ib_location;
    @ViewID(id = R.id.btn_call)
    private Button btn_call;
    @ViewID(id = R.id.ll_msg)
    private LinearLayout ll_msg;
    @ViewID(id = R.id.ll_price)
    private LinearLayout ll_price;
    @ViewID(id = R.id.ll_bottom)
    private LinearLayout ll_bottom;
    @ViewID(id = R.id.ll_location)
    private LinearLayout ll_location;
    /**
     * Driver card, shown once a driver accepts or billing starts and hidden again by reductionUI.
     */
    @ViewID(id = R.id.driverHeadInfo)
    private DriverHeadInfo driverHeadInfo;
    @ViewID(id = R.id.tv_start_location)
    private TextView tv_start_location;
    @ViewID(id = R.id.tv_end_location)
    private TextView tv_end_location;
    @ViewID(id = R.id.tv_generation_cost)
    private TextView tv_generation_cost;
    @ViewID(id = R.id.tv_vouchers_cost)
    private TextView tv_vouchers_cost;
    /**
     * Pin fixed over the map centre; it bounces when the camera stops, and the point under it is
     * reverse geocoded.
     */
    @ViewID(id = R.id.iv_pin)
    private ImageView iv_pin;

    /**
     * Pick-up point, set either from the search screen (request 100) or from the reverse-geocoded
     * map centre; while it or endLatLng is null, calcSpecialPrice and callExpertCar return without
     * doing anything.
     */
    private LatLonPoint startLatLng;
    /**
     * Destination from the search screen (request 101); goBackEvent and reductionUI set it back to
     * null.
     */
    private LatLonPoint endLatLng;
    /**
     * Set by the map in activate; startLocation's callback passes every fix to it to draw the
     * location dot, so activate must run first.
     */
    private LocationSource.OnLocationChangedListener mListener;

    private UiSettings mUiSettings;
    //解析成地址或者坐标
    private GeocodeSearch geocoderSearch;
    /**
     * Text label of the pick-up point that is sent with the order.
     */
    private String startLocation;
    private String endLocation;
    /**
     * Set when the start point came from the search screen, so that the reverse geocode caused by
     * moving the camera there keeps the chosen label and point instead of replacing them; that
     * callback clears it.
     */
    private boolean isStartSelectAddress = false;
    /**
     * Set by a destination result and cleared in the same onActivityResult call once the label is
     * shown.
     */
    private boolean isEndSelectAddress = false;

    //经纬度
    private double longitude;
    /**
     * Together with longitude, holds the last point returned by the search screen;
     * connectSuccessful skips its query while either value is 0.
     */
    private double latitude;
    /**
     * Label from the most recent reverse geocode.
     */
    private String address;
    // 1舒适， 2商务， 3豪华
    private int carcataId = -1;
    /**
     * Quoted fare (orderMoney) from the last price calculation, sent back unchanged when the order
     * is placed.
     */
    private double price;
    /**
     * Voucher amount from the last quote; it is shown to logged-in users and sent with the order.
     */
    private double voucher;
    /**
     * Order creation time from WaitForTheReply, used to work out how long the passenger has
     * already waited.
     */
    private long orderTime;
    /**
     * Current order number, set by order creation or WaitForTheReply; cancelling and re-calling do
     * nothing while it is null or empty, and reductionUI clears it.
     */
    private String orderNum;
    /**
     * Kept from startBilling so noticeUserToPay can choose which detail screen to open;
     * reductionUI clears it.
     */
    private StartBillingRsp startBillingRsp;

    /**
     * The handler compares the tick count with waitTime / 1000, so for example a value of 60000
     * raises the no-driver dialog on the 60th tick.
     */
    private long waitTime; // 服务器返回的等待时间
    /**
     * Message code for the once-a-second tick the timer sends to the handler.
     */
    private static final int TIMING = 0x000;
    /**
     * Current tick task; robOrderSuccess and cancelOrderNetWork cancel it and set it to null,
     * which stops the counting.
     */
    private TimerTask timerTask;
    /**
     * Background timer that runs timerTask; it is replaced by startTimer and cancelled in
     * onDestroy.
     */
    private Timer timer;

    // 是否获取司机的经纬度(对司机进行搜索显示)
    private boolean isGetDriverPosition = true;
    // 是否第一次定位
    private boolean isFirstLocation = true;
    // 司机ID
    private int driverId = -1;
    // 优惠券deducId
    private int deducId;

    /**
     * Inflates and sets up the layout only on the first call. On later calls the same view is
     * returned after it is detached from any previous parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views, map, listeners and geocoder are all set up inside this guard, so init runs once
        // for each fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_special_car, container, false);
            initViews(rootView);

            // The map view's onCreate must run before init calls getMap on it.
            mMapView.onCreate(savedInstanceState);
            initEvents(rootView);
            init(rootView);
        }

        // A view can have only one parent, so a rootView still attached to an earlier container is
        // removed first; otherwise adding it again would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Sends clicks on the locate button, both address fields, the call button and the three
     * car-class images to onClick.
     */
    @Override
    protected void initEvents(View rootView) {
        super.initEvents(rootView);
        ib_location.setOnClickListener(this);
        tv_start_location.setOnClickListener(this);
        tv_end_location.setOnClickListener(this);
        btn_call.setOnClickListener(this);
        iv_comfortable_car.setOnClickListener(this);
        iv_business_car.setOnClickListener(this);
        iv_luxury_car.setOnClickListener(this);
    }

    @Override
    protected void init(View rootView) {
        super.init(rootView);
        //初始化地图控制器对象
        map = mMapView.getMap();
        // Sets zoom 15 before the first fix arrives; animateMap later keeps the same level.
        map.moveCamera(CameraUpdateFactory.zoomTo(15));

        mUiSettings = map.getUiSettings();
        // The map's own zoom and my-location buttons are turned off; ib_location does the
        // re-centring instead.
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);

        // Reverse-geocode results come back through this fragment's onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);

        // setUpMap turns on the location layer, which makes the map call activate and start the
        // first fix.
        setUpMap();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_location:
                // Manual re-centring turns off driver queries: getDriverPosition sends nothing
                // while this flag is false, and only reductionUI sets it back to true.
                isGetDriverPosition = false;
                startLocation();
                break;
            case R.id.headportrait:
                startActivity(new Intent(getActivity(), DriverHomeActivity.class));
                startSlideRightInAnim();
                break;
            case R.id.btn_call:
                // 非登录状态不能下单
                if (GlobalData.getInstance().getUserId() == null || "".equals(GlobalData.getInstance().getUserId())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 103);

                    startSlideRightInAnim();
                } else {
                    callExpertCar();
                }
                break;
            case R.id.tv_start_location:
                // Request code 100 tells onActivityResult that the chosen place is the start
                // point.
                startActivityForResult(new Intent(getActivity(), SearchActivity.class), 100);
                startSlideRightInAnim();
                break;
            case R.id.tv_end_location:
                // Request code 101 marks the chosen place as the destination.
                startActivityForResult(new Intent(getActivity(), SearchActivity.class), 101);
                startSlideRightInAnim();
                break;
            // Each car-class case sets carcataId (1, 2 or 3), shows only the tapped image as
            // selected, then asks for nearby drivers of that class and re-quotes. Both calls
            // return early if their points are missing.
            case R.id.iv_comfortable_car:
                carcataId = 1;
                iv_comfortable_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_selected_1));
                iv_business_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_2));
                iv_luxury_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_3));
                getDriverPosition(startLatLng);
                calcSpecialPrice(startLatLng, endLatLng);
                break;
            case R.id.iv_business_car:
                carcataId = 2;
                iv_comfortable_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_1));
                iv_business_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_selected_2));
                iv_luxury_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_3));
                getDriverPosition(startLatLng);
                calcSpecialPrice(startLatLng, endLatLng);
                break;
            case R.id.iv_luxury_car:
                carcataId = 3;
                iv_comfortable_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_1));
                iv_business_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_2));
                iv_luxury_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_selected_3));
                getDriverPosition(startLatLng);
                calcSpecialPrice(startLatLng, endLatLng);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Code", requestCode + "," + resultCode);
        // 999 is the request code used by noticeUserToPay for the order detail screens, so coming
        // back from them always resets to the idle state, whatever the result code.
        if (requestCode == 999) {
            evaluationSuccess();
        }
        // The search screen returns result code 102 with coordinates and a label; a missing
        // coordinate extra becomes 0.
        if (resultCode == 102 && data != null) {
            latitude = data.getDoubleExtra("latitude", 0);
            longitude = data.getDoubleExtra("longitude", 0);
            if (requestCode == 100) {
                startLatLng = new LatLonPoint(latitude, longitude);
                startLocation = data.getStringExtra("location");
                isStartSelectAddress = true;
                // Moving the camera leads (once the camera listener is set) to
                // onCameraChangeFinish and a reverse geocode, which sees isStartSelectAddress and
                // keeps this label.
                animateMap(latitude, longitude);
            } else if (requestCode == 101) {
                endLatLng = new LatLonPoint(latitude, longitude);
                endLocation = data.getStringExtra("location");
                isEndSelectAddress = true;
            }
            // Only a destination result has the flag set, so a start-point result skips this
            // block.
            if (!"".equals(endLocation) && isEndSelectAddress) {
                tv_end_location.setText(endLocation);
                isEndSelectAddress = false;
                // The first destination picked with no class chosen defaults to class 1 and
                // highlights its image; the other two images are left unchanged.
                if(carcataId == -1) {
                    carcataId = 1;
                    iv_comfortable_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_selected_1));
                    getDriverPosition(startLatLng);
                }
            }
            // Re-quotes after either point changes; nothing happens until both points exist.
            calcSpecialPrice(startLatLng, endLatLng);
        }else if(resultCode == 104){
            calcSpecialPrice(startLatLng, endLatLng);
        }
    }

    /**
     * Runs after the order detail screen returns and resets the booking screen.
     */
    private void evaluationSuccess() {
        reductionUI();
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Custom dot icon anchored at its centre, with a transparent accuracy circle, so only the
        // icon shows.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_point));// 设置定位图标
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置周边圆圈的边框颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置周边圆圈的填充颜色
        myLocationStyle.anchor(0.5f, 0.5f);//设置图标的锚点 居中显示
        myLocationStyle.strokeWidth(1.0f);// 设置周边圆圈的边框宽度
        map.setMyLocationStyle(myLocationStyle);
        // With this fragment as the location source, enabling the layer makes the map call
        // activate.
        map.setLocationSource(this);// 设置定位监听
        map.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so socket and tab events that arrive while
        // the fragment is stopped do not reach these handlers.
        EventBus.getDefault().register(this);
        Log.e("SpecialOnStart", "onStart");
        // Posts JumpTabSuccess every time the fragment starts.
        EventBus.getDefault().post(new JumpTabSuccess());
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        Log.e("SpecialOnStart", "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Stops the background tick thread so it does not outlive the fragment.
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
     * The listener is stored before locating, because the fix callback passes the location to it.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        startLocation();
    }

    /**
     * Asks GaodeLocationUtil for a fix. Each result re-centres the map, draws the dot and sets the
     * pick-up label to the POI name.
     */
    private void startLocation() {
        GaodeLocationUtil.getInstance().startLocation(new GaodeLocationUtil.AMapLocationSuccessListener() {
            @Override
            public void locationResult(AMapLocation amapLocation) {
                animateMap(amapLocation.getLatitude(), amapLocation.getLongitude());
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                // The camera listener is attached only after the first fix, so camera moves before
                // that do not start reverse geocoding.
                if (isFirstLocation) {
                    map.setOnCameraChangeListener(SpecialCarFragment.this);//地图状态改变监听
                    isFirstLocation = false;
                }

                // This label may be replaced soon after by the reverse geocode caused by the
                // camera move above.
                tv_start_location.setText(amapLocation.getPoiName());
            }
        });
    }

    /**
     * Animates the camera to the point at zoom 15 with no tilt or rotation.
     */
    private void animateMap(double latitude, double longitude) {
        //设置中心点
        LatLng latLng = new LatLng(latitude, longitude);
        CameraPosition cameraPosition = new CameraPosition(latLng, 15, 0, 0);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        map.animateCamera(cameraUpdate);        // 动画移动
    }

    /**
     * Location updates are not stopped here.
     */
    @Override
    public void deactivate() {
    }

    /**
     * Hides the pick-up bubble while the map is being moved.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        ll_msg.setVisibility(View.GONE);
    }

    /**
     * When the map stops, the bubble comes back, pin and bubble bounce, and the point under the
     * pin is reverse geocoded.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        ll_msg.setVisibility(View.VISIBLE);
        // The camera target is the map centre, where the pin is drawn.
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
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, "autonavi");//第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是gps原生坐标系
        geocoderSearch.getFromLocationAsyn(query);//异步查询
        // The placeholder stays until onRegeocodeSearched replaces it; a result with any code
        // other than 1000 leaves it showing.
        tv_start_location.setText("正在获取地址...");
    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only result code 1000 with a formatted address is handled; anything else is ignored.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // These locals hide the fields of the same name, so the point from the search
                // screen is left as it is.
                double latitude = 0;
                double longitude = 0;

                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                // Prefers the first area of interest and its centre, then the first POI and its
                // point, then the formatted address.
                if (regeocodeAddress.getAois().size() > 0) {
                    address = (regeocodeAddress.getAois().get(0)).getAoiName();
                    latitude = (regeocodeAddress.getAois().get(0)).getAoiCenterPoint().getLatitude();
                    longitude = (regeocodeAddress.getAois().get(0)).getAoiCenterPoint().getLongitude();
                } else if (regeocodeAddress.getPois().size() > 0) {
                    // The POI is turned into the label through string concatenation, so its
                    // toString text is used.
                    address = "" + regeocodeAddress.getPois().get(0);
                    latitude = (regeocodeAddress.getPois().get(0)).getLatLonPoint().getLatitude();
                    longitude = (regeocodeAddress.getPois().get(0)).getLatLonPoint().getLongitude();
                } else {
                    address = regeocodeAddress.getFormatAddress();
                    // Without a street-number point, the map centre under the pin.
                    LatLonPoint streetPoint = regeocodeAddress.getStreetNumber().getLatLonPoint();
                    latitude = streetPoint != null ? streetPoint.getLatitude() : map.getCameraPosition().target.latitude;
                    longitude = streetPoint != null ? streetPoint.getLongitude() : map.getCameraPosition().target.longitude;
                }
                tv_start_location.setText(address);
                //是否手动选择了起点
                if (isStartSelectAddress) {
                    tv_start_location.setText(startLocation);
                    isStartSelectAddress = false;
                }else
                {
                    // Otherwise the geocoded point becomes the pick-up and the fare is re-quoted,
                    // which does nothing until a destination exists.
                    startLocation = address;
                    startLatLng = new LatLonPoint(latitude, longitude);
                    calcSpecialPrice(startLatLng, endLatLng);
                }
                // Drivers are queried around the pick-up point in both cases.
                getDriverPosition(startLatLng);
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    /**
     * 等待应答
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void waitForTheReply(WaitForTheReply waitForTheReply) {
        // Puts the screen into waiting mode: no driver queries and no reverse geocoding while the
        // map is moved.
        isGetDriverPosition = false;
        isFirstLocation = false;
        map.setOnCameraChangeListener(null);

        waitTime = waitForTheReply.getWaitTime();
        orderTime = waitForTheReply.getOrdertime();
        orderNum = waitForTheReply.getOrdernum();
        // Coordinates arrive as strings; a non-numeric value makes parseDouble throw before any
        // pin is drawn.
        addMarkOnMap(new LatLng(Double.parseDouble(waitForTheReply.getStartlat()), Double.parseDouble(waitForTheReply.getStartlon())), R.mipmap.location_start, null);
        addMarkOnMap(new LatLng(Double.parseDouble(waitForTheReply.getEndlat()), Double.parseDouble(waitForTheReply.getEndlon())), R.mipmap.location_end, null);
        // Waiting resumes only when the current time, wait time and order time are all non-zero
        // and the order number is not empty.
        if (waitForTheReply.getCurrentTime() != 0 && waitTime != 0 && orderTime != 0 && !"".equals(orderNum)) {
            waitForTheReply(waitForTheReply.getCurrentTime());
        }
    }

    /**
     * Restores the waiting display for an order that is already pending, using the server's
     * current time.
     */
    private void waitForTheReply(long currentTime) {
        // If more time has passed since the order than waitTime, the no-driver dialog appears at
        // once, and the timer still starts.
        long dTime = currentTime - orderTime;
        if (dTime > waitTime) {
            noDriverReply();
        }

        // Seeds the counter with the seconds already waited, so the display carries on from there;
        // each tick adds one before showing the value.
        count = (int) TimeUtils.getTimeSecInterval(orderTime, currentTime);

        startTimer();

        ll_location.setVisibility(View.GONE);
        ll_bottom.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        ib_location.setVisibility(View.VISIBLE);
        // Switches the host's tab bar to the waiting layout with its title.
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "等待应答", false, true));
    }

    /**
     * Asks whether to keep waiting: confirm sends the repeat-call request and cancel cancels the
     * order; both close the dialog.
     */
    private void noDriverReply() {
        final MessageDialog dialog = new MessageDialog("提示", "当前无空闲司机，是否继续等待？", null, "是", "否");
        // The timer may fire while the app is in the background, after the state was saved.
        getFragmentManager().beginTransaction().add(dialog, "MessageDialog").commitAllowingStateLoss();
        dialog.setMessageDialogAction(new MessageDialog.MessageDialogAction() {
            @Override
            public void confirmOnClick() {
                expressRepeatCall();
                dialog.dismiss();
            }

            @Override
            public void cancelOnClick() {
                cancelOrderNetWork();
                dialog.dismiss();
            }
        });

    }

    /**
     * Asks the server to dispatch the pending order again; it does nothing without an order
     * number.
     */
    private void expressRepeatCall() {
        if (orderNum == null || "".equals(orderNum))
            return;
        // A successful reply is ignored, and waiting continues with the timer as it was; errors
        // are shown as a toast.
        RequestManager.expertRepeatCall(orderNum, new HttpUtils.ResultCallback<ResultData>() {

            @Override
            public void onResponse(ResultData resultData) {

            }

            @Override
            public void onError(Call request, String value) {
                super.onError(request, value);
                Utils.showToast(mContext, value);
            }

        });
    }

    /**
     * A marker gets a title only when one is passed. Car markers carry the driver id as title,
     * while start and end pins stay untitled, which the clearing loops depend on.
     */
    private void addMarkOnMap(LatLng latLng, int drawable, String title) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory
                .fromResource(drawable));
        if (title != null) {
            markerOptions.title(title);
        }
        map.addMarker(markerOptions);
    }

    /**
     * 当服务器连接成功，就获取司机位置
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void connectSuccessful(ConnectSuccessful cs) {
        // latitude and longitude are set only from a search-screen result, so a 0 means no point
        // has been chosen there yet.
        if (latitude != 0 && longitude != 0) {
            LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
            getDriverPosition(latLonPoint);
        }
    }

    /**
     * 发送位置信息
     */
    public void getDriverPosition(LatLonPoint latLonPoint) {
        // Nothing is sent before there is a start point, e.g. when a car type is tapped before the
        // first reverse geocode.
        if (isGetDriverPosition && latLonPoint != null) {
            // Builds an SPE_UN_DRIVER request for the given point, serialises it with Gson and
            // posts it as a MessageEvent; driverPosition handles the DriverPositionListRsp.
            DriverPositionListReq dplr = new DriverPositionListReq();
            dplr.setMethod("SPE_UN_DRIVER");
            dplr.setCode(0);
            dplr.setMsg("SUCCESS");
            DriverPositionListReq.ConBean con = new DriverPositionListReq.ConBean();
            // With no class chosen the id is null, which Gson leaves out of the JSON by default.
            if (carcataId != -1) {
                con.setId(carcataId);
            } else {
                con.setId(null);
            }

            con.setLat(latLonPoint.getLatitude());
            con.setLon(latLonPoint.getLongitude());

            dplr.setCon(con);
            Gson gson = new Gson();
            String send_value = gson.toJson(dplr);
            Log.e("send_value--->", send_value);
            MessageEvent me = new MessageEvent();
            me.setMsg(send_value);
            EventBus.getDefault().post(me);
            Log.e("send---->", "发送成功");
        }
    }

    /**
     * 拿到司机位置信息，设置司机移动图标
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverPosition(DriverPositionListRsp dplRsp) {
        // Replaces the car markers with the latest list of nearby drivers.
        List<DriverPositionListRsp.ConBean> driverPositionList = dplRsp.getCon();


        // Only titled markers (cars) are removed, so start and end pins stay.
        List<Marker> markers = map.getMapScreenMarkers();
        for (Marker marker : markers) {
            String markTitle = marker.getTitle();
            if (markTitle != null && !"".equals(markTitle)) {
                marker.remove();
                marker.destroy();
            }
        }

        // A null list shows the no-driver message; an empty list still shows the start prompt and
        // draws no cars.
        if (driverPositionList != null) {
            tv_msg_1.setText("从这里出发");
            for (int i = 0; i < driverPositionList.size(); i++) {
                DriverPositionListRsp.ConBean cb = driverPositionList.get(i);
                LatLng latLng = new LatLng(cb.getLat(), cb.getLon());
                // The driver id becomes the marker title, which robOrderSuccess later compares.
                addMarkOnMap(latLng, R.mipmap.icon_special_car, "" + cb.getDriverId());
            }
        } else {
            tv_msg_1.setText("附近暂无空闲司机，不能呼叫专车");
        }

    }

    /**
     * 计算专车价格
     *
     * @param startLatLng 开始经纬度
     * @param endLatLng   结束经纬度
     */
    private void calcSpecialPrice(final LatLonPoint startLatLng, final LatLonPoint endLatLng) {
        // Both points are needed; a missing one makes this return before any dialog or request.
        if (startLatLng == null || endLatLng == null)
            return;

        startProgressDialog("加载中...");

        String userID = GlobalData.getInstance().getUserId();
        // Points are sent as "longitude,latitude"; for example, latitude 39.9 and longitude 116.4
        // become "116.4,39.9".
        String slocation = startLatLng.getLongitude() + "," + startLatLng.getLatitude();
        String elocation = endLatLng.getLongitude() + "," + endLatLng.getLatitude();

        // carcataId is sent as it is, including -1 when the start changes before a class has been
        // picked.
        RequestManager.calcSpecialPrice(Utils.toInt(userID), slocation, elocation, carcataId, new HttpUtils.ResultCallback<ResultData>() {

            @Override
            public void onResponse(ResultData resultData) {
                // Switches the tab bar to the confirm layout.
                EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "确认呼叫", true, false));
                JSONObject jo = resultData.getJsonObject();
                // optDouble gives NaN and optInt gives 0 when the key is missing; these values are
                // then shown and sent with the order.
                price = jo.optDouble("orderMoney");
                voucher = jo.optDouble("voucher");
                deducId = jo.optInt("deducId");
                String priceStr = "打车费约<font color='#FEAD16'>" + StringUtils.getStringValueWithLengthSuffix(price, 2) + "</font>元";
                tv_generation_cost.setText(Html.fromHtml(priceStr));
                // The voucher line is shown only to a logged-in user.
                if ("".equals(GlobalData.getInstance().getUserId()) || GlobalData.getInstance().getUserId() == null) {
                    tv_vouchers_cost.setText("登录后优惠券可见");
                } else {
                    tv_vouchers_cost.setText("券已抵扣" + voucher + "元");
                }
                ll_bottom.setVisibility(View.VISIBLE);
                ll_price.setVisibility(View.VISIBLE);
                btn_call.setVisibility(View.VISIBLE);
                ib_location.setVisibility(View.GONE);
            }

            @Override
            public void onResult() {
                super.onResult();
                stopProgressDialog();
            }

            @Override
            public void onError(Call request, String value) {
                super.onError(request, value);
                Utils.showToast(mContext, value);
            }

        });
    }

    /**
     * Seconds waited, shown by the handler; reductionUI resets it to 0.
     */
    int count = 0;
    /**
     * Timer ticks run on the Timer's thread and only send a message; the counting and view updates
     * happen here on the handler's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIMING:
                    count++;
                    // An exact match, so during one run the dialog appears once when count reaches
                    // waitTime / 1000; a count seeded past that value never triggers it here.
                    if (count == waitTime / 1000) {
                        noDriverReply();
                    }
                    // Shows the elapsed count formatted by TimeUtils.secToTime.
                    String msg1String = "正为您寻找司机,等待 " + "<font color='#FEAD16'>" + TimeUtils.secToTime(count) + "</font>";
                    tv_msg_1.setText(Html.fromHtml(msg1String));
                    break;
            }
        }
    };

    /**
     * Starts the once-a-second wait counter used while an order is waiting for a driver.
     */
    private void startTimer() {
        // A timer still running from an earlier start is ended first, so only one counts.
        if (timer != null) timer.cancel();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Only posts to the handler, since views may not be touched from the timer thread.
                handler.sendEmptyMessage(TIMING);
            }
        };
        // A daemon Timer whose first tick is immediate and then every 1000 ms. Cancelling
        // timerTask stops the ticks; the timer itself ends at the next start or at onDestroy.
        timer = new Timer(true);
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * 提交下单信息
     */
    private void callExpertCar() {
        // Both points are required; this also covers a tap before any quote exists.
        if (startLatLng == null || endLatLng == null)
            return;
        startProgressDialog("呼叫中...");

        // Turned off so repeated taps cannot send duplicate orders; onResult turns it back on.
        btn_call.setEnabled(false);
        String userID = GlobalData.getInstance().getUserId();
        // The phone number is read from the stored login map and cast to String.
        String phone = (String) GlobalData.getInstance().getLoginMessage().get("phone");
        // Each point is passed longitude first, then latitude.
        RequestManager.callExpertCar(Utils.toInt(userID), phone, startLatLng.getLongitude(), startLatLng.getLatitude(),
                endLatLng.getLongitude(), endLatLng.getLatitude(), voucher, price, startLocation, endLocation, carcataId, deducId, new HttpUtils.ResultCallback<ResultData>() {

                    @Override
                    public void onResponse(ResultData resultData) {
                        // Stops geocoding on map moves and pins the start and end of the new
                        // order.
                        map.setOnCameraChangeListener(null);
                        addMarkOnMap(new LatLng(startLatLng.getLatitude(), startLatLng.getLongitude()), R.mipmap.location_start, null);
                        addMarkOnMap(new LatLng(endLatLng.getLatitude(), endLatLng.getLongitude()), R.mipmap.location_end, null);

                        JSONObject jo = resultData.getJsonObject();
                        // The order number and wait time from the reply drive the timer, the
                        // no-driver dialog, repeat calls and cancelling.
                        orderNum = jo.optString("ordernum");
                        waitTime = jo.optLong("waitTime");
                        // count goes on from its current value, which is 0 after reductionUI.
                        startTimer();

                        ll_bottom.setVisibility(View.GONE);
                        ll_location.setVisibility(View.GONE);
                        ll_price.setVisibility(View.GONE);
                        btn_call.setVisibility(View.GONE);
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
                    public void onError(Call request, String value) {
                        super.onError(request, value);
                        Utils.showToast(mContext, value);
                    }
                });
    }

    /**
     * 返回按钮
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void goBackEvent(GoBackEvent goBackEvent) {
        // Returns from the quote to picking a destination: the start point stays, while
        // destination, class and price panel are cleared.
        ll_bottom.setVisibility(View.VISIBLE);
        ll_location.setVisibility(View.VISIBLE);
        ib_location.setVisibility(View.VISIBLE);
        ll_price.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        endLatLng = null;
        tv_end_location.setText("你要去哪儿");
        carcataId = -1;
        iv_comfortable_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_1));
        iv_business_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_2));
        iv_luxury_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_3));
    }

    /**
     * 司机已接单
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void robOrderSuccess(final RobOrderSuccessRsp robOrderSuccessRsp) {
        // Switches to the driver-on-the-way state: no driver queries, no geocoding, and the wait
        // counter stopped.
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "等待司机到达", false, false));
        driverId = robOrderSuccessRsp.getCon().getDriverId();
        isGetDriverPosition = false;
        isFirstLocation = false;
        // Cancelling the task stops the ticks; setting it to null tells cancelOrderNetWork there
        // is nothing left to cancel.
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
        driverHeadInfo.changeNotice("司机正在赶往预约地点");
        driverHeadInfo.robOrderSuccessChangeUI(robOrderSuccessRsp);

        // The distance is shown as it comes in the message.
        String msg_1 = "距离您<font color='#FEAD16'>" + robOrderSuccessRsp.getCon().getDistance() + "</font> 公里";
        tv_msg_1.setText(Html.fromHtml(msg_1));

        double startlat = robOrderSuccessRsp.getCon().getStartlat();
        double startlon = robOrderSuccessRsp.getCon().getStartlon();
        double endlat = robOrderSuccessRsp.getCon().getEndlat();
        double endlon = robOrderSuccessRsp.getCon().getEndlon();
        addMarkOnMap(new LatLng(startlat, startlon), R.mipmap.location_start, null);
        addMarkOnMap(new LatLng(endlat, endlon), R.mipmap.location_end, null);
        // Removes every titled marker except the one whose title equals the accepting driver's id;
        // untitled pins are kept.
        AMap.OnMapLoadedListener removeOtherCars = new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                List<Marker> markers = map.getMapScreenMarkers();
                for (Marker m : markers) {
                    String driverId = m.getTitle();
                    if (!"".equals(driverId) && driverId != null) {
                        Log.e("getDriverId", "" + robOrderSuccessRsp.getCon().getDriverId());
                        Log.e("driverId", driverId);
                        if (!driverId.equals("" + robOrderSuccessRsp.getCon().getDriverId())) {
                            m.remove();
                            m.destroy();
                        }
                    }
                }
            }
        };
        // Also registered for a later map load.
        map.setOnMapLoadedListener(removeOtherCars);
        // A map already shown has loaded before, and its callback does not come again.
        removeOtherCars.onMapLoaded();
    }

    /**
     * 已开始计费
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startBilling(StartBillingRsp startBillingRsp) {
        // Kept so noticeUserToPay opens the full detail screen with billing data.
        this.startBillingRsp = startBillingRsp;
        isGetDriverPosition = false;
        isFirstLocation = false;
        driverId = startBillingRsp.getCon().getDriverId();
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "正在为您服务", false, false));

        map.setOnCameraChangeListener(null);

        ll_bottom.setVisibility(View.GONE);
        ll_price.setVisibility(View.GONE);
        ll_location.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        tv_msg_1.setVisibility(View.VISIBLE);
        tv_msg_2.setVisibility(View.VISIBLE);
        ib_location.setVisibility(View.VISIBLE);

        driverHeadInfo.setVisibility(View.VISIBLE);
        driverHeadInfo.changeNotice("司机正在送您到达目的地");
        driverHeadInfo.startBillingChangeUI(startBillingRsp);

        // The message's dur value is divided by 1000 for the kilometres figure, and time by 60 for
        // the minutes figure.
        String msg_1 = "距离终点<font color='#FEAD16'>" + (startBillingRsp.getCon().getDur() / 1000) + "</font> 公里";
        String msg_2 = "预计行驶<font color='#FEAD16'>" + (startBillingRsp.getCon().getTime() / 60) + "</font> 分钟";
        tv_msg_1.setText(Html.fromHtml(msg_1));
        tv_msg_2.setText(Html.fromHtml(msg_2));

        double startlat = startBillingRsp.getCon().getStartlat();
        double startlon = startBillingRsp.getCon().getStartlon();
        double endlat = startBillingRsp.getCon().getEndlat();
        double endlon = startBillingRsp.getCon().getEndlon();
        // Start and end pins are drawn from the billing message.
        addMarkOnMap(new LatLng(startlat, startlon), R.mipmap.location_start, null);
        addMarkOnMap(new LatLng(endlat, endlon), R.mipmap.location_end, null);

    }


    /**
     * 用户到达目的地，提示用户付款
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void noticeUserToPay(NoticeUserToPay noticeUserToPay) {
        // With billing data the normal detail screen gets both messages; without it the exception
        // screen gets only the pay notice.
        if (startBillingRsp != null) {
            Intent intent = new Intent(mContext, OrderDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("noticeUserToPay", noticeUserToPay);
            bundle.putSerializable("startBillingRsp", startBillingRsp);
            intent.putExtras(bundle).putExtra("orderType", "2");
            // Request code 999 makes onActivityResult reset the screen when the detail screen
            // returns.
            startActivityForResult(intent, 999);
            startSlideRightInAnim();
        } else {
            Intent intent = new Intent(mContext, OrderDetailExceptionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("noticeUserToPay", noticeUserToPay);
            intent.putExtras(bundle).putExtra("orderType", "2");
            startActivityForResult(intent, 999);
            startSlideRightInAnim();

        }

    }

    /**
     * 司机取消订单
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverCancelOrder(DriverCancelOrder driverCancelOrder) {
        // Confirm resets the screen to idle; the other action only closes the dialog.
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

    /**
     * Returns to the idle pick-up state: clears the map, turns driver queries and geocoding back
     * on, re-locates and clears all order data.
     */
    private void reductionUI() {
        EventBus.getDefault().post(new HiddenOrShowTabEvent(true, true, null, false, false));

        // clear removes every marker, pins included, so nothing from the old trip stays.
        map.clear();
        // With both flags true, the next fix re-attaches the camera listener and driver queries
        // can be sent again.
        isGetDriverPosition = true;
        isFirstLocation = true;
        startLocation();
        // Attached directly as well, so a camera stop before the new fix already geocodes.
        map.setOnCameraChangeListener(this);

        tv_msg_1.setText("从这里上车");
        ib_location.setVisibility(View.VISIBLE);
        ll_location.setVisibility(View.VISIBLE);
        ll_bottom.setVisibility(View.VISIBLE);
        ll_price.setVisibility(View.GONE);
        driverHeadInfo.setVisibility(View.GONE);
        tv_msg_2.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        endLatLng = null;
        orderNum = null;
        // The next order's pay notice must not open the detail screen with this trip's billing.
        startBillingRsp = null;
        // Resets the wait counter so the next order's display starts at zero.
        count = 0;
        carcataId = -1;
        iv_comfortable_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_1));
        iv_business_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_2));
        iv_luxury_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_3));
        tv_end_location.setText("你要去哪儿");
    }

    /**
     * 司机实时位置和剩余距离
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverLocation(DriverLocation driverLocation) {
        // Moves the assigned driver's car to its live position and updates the remaining distance
        // and time.
        List<Marker> markers = map.getMapScreenMarkers();
        for (Marker marker : markers) {
            String markTitle = marker.getTitle();
            if (markTitle != null && !"".equals(markTitle)) {
                marker.remove();
                marker.destroy();
            }
        }

        // Distance is divided by 1000 for kilometres and duration by 60 for minutes.
        String msg_1 = "距离终点<font color='#FEAD16'>" + (driverLocation.getDistance() / 1000) + "</font> 公里";
        String msg_2 = "预计行驶<font color='#FEAD16'>" + (driverLocation.getDuration() / 60) + "</font> 分钟";
        tv_msg_1.setText(Html.fromHtml(msg_1));
        tv_msg_2.setText(Html.fromHtml(msg_2));

        // Coordinates arrive as strings and are parsed; a non-numeric value throws here.
        double dlat = Double.parseDouble(driverLocation.getDlat());
        double dlon = Double.parseDouble(driverLocation.getDlon());
        // The marker is titled with the driverId saved at acceptance, or -1 if no acceptance has
        // been seen.
        addMarkOnMap(new LatLng(dlat, dlon), R.mipmap.icon_special_car, "" + driverId);
    }

    /**
     * 司机接单位置显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverGrabLocation(DriverGrabLocation driverGrabLocation) {
        // Shows the accepting driver's position and the straight-line distance to the pick-up.
        List<Marker> markers = map.getMapScreenMarkers();
        for (Marker marker : markers) {
            String markTitle = marker.getTitle();
            if (markTitle != null && !"".equals(markTitle)) {
                marker.remove();
                marker.destroy();
            }
        }


        // Without a pick-up point the distance text is left as it was.
        if (startLatLng != null) {
            LatLng passengerLatLng = new LatLng(startLatLng.getLatitude(), startLatLng.getLongitude());
            LatLng driverLatLng = new LatLng(driverGrabLocation.getLat(), driverGrabLocation.getLon());
            // calculateLineDistance gives metres, so 2345 m becomes 2.345 km before formatting to
            // two places.
            double distance = AMapUtils.calculateLineDistance(passengerLatLng, driverLatLng) / 1000.0f;

            String msg_1 = "距离您<font color='#FEAD16'>" + StringUtils.getStringValueWithLengthSuffix(distance, 2) + "</font> 公里";
            tv_msg_1.setText(Html.fromHtml(msg_1));
        }


        addMarkOnMap(new LatLng(driverGrabLocation.getLat(), driverGrabLocation.getLon()), R.mipmap.icon_special_car, "" + driverId);
    }

    /**
     * 取消订单事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancleOrderEvent(CancelOrderEvent cancelOrderEvent) {
        // The cancel button's event goes through the same request as the dialog's cancel.
        cancelOrderNetWork();
    }

    /**
     * Cancels the current order on the server and resets the screen on success; it does nothing
     * without an order number.
     */
    private void cancelOrderNetWork() {
        if (orderNum == null || "".equals(orderNum))
            return;
        startProgressDialog("取消中...");
        RequestManager.expertCancelOrder(0, orderNum, new HttpUtils.ResultCallback<ResultData>() {

            @Override
            public void onResponse(ResultData resultData) {
                // Shows the server's message before resetting.
                Utils.showToast(mContext, resultData.getMessage());
                // 接单后计时任务已被取消并置空
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                // reductionUI clears the order number, so a second cancel then does nothing.
                reductionUI();
                EventBus.getDefault().post(new HiddenOrShowTabEvent(true, true, null, false, false));
            }

            @Override
            public void onResult() {
                super.onResult();
                stopProgressDialog();
            }

            @Override
            public void onError(Call request, String value) {
                super.onError(request, value);
                Utils.showToast(mContext, value);
            }

        });
    }
}
