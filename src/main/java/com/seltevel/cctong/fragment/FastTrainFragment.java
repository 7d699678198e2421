/*
 * Drives the passenger's express-car screen. A map whose centre pin picks the pickup point, a
 * price quote once a destination is chosen, and the order states that follow. Location fixes and
 * finished camera moves feed reverse geocoding, which fills the start address, asks for nearby
 * drivers and re-quotes the fare. HTTP calls through RequestManager place, repeat and cancel
 * orders. Socket replies arrive as EventBus events while the fragment is started and move the UI
 * through waiting, driver on the way, billing and payment. Driver markers are told apart from
 * start and end markers by a non-null title, and reductionUI returns everything to the idle pickup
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
import com.seltevel.cctong.util.DensityUtil;
import com.seltevel.cctong.util.GaodeLocationUtil;
import com.seltevel.cctong.util.GlobalData;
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
 * Serves as the map's location source, its camera listener and the geocoder listener, so all three
 * kinds of callback land on this one instance and share its fields.
 */
public class FastTrainFragment extends BaseFragment implements LocationSource, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {

    @ViewID(id = R.id.map)
    private MapView mMapView;
    @ViewID(id = R.id.tv_start_location)
    private TextView tv_start_location;
    @ViewID(id = R.id.tv_end_location)
    private TextView tv_end_location;
    @ViewID(id = R.id.ll_location)
    private LinearLayout ll_location;
    @ViewID(id = R.id.btn_call)
    private Button btn_call;
    @ViewID(id = R.id.driverHeadInfo)
    private DriverHeadInfo driverHeadInfo;
    @ViewID(id = R.id.tv_msg_1)
    private TextView tv_msg_1;
    @ViewID(id = R.id.tv_msg_2)
    private TextView tv_msg_2;

    /**
     * Taken from mMapView in init; every marker and camera call goes through it, so init must have
     * run before any event handler touches the map.
     */
    private AMap map;
    private View rootView = null;
    /**
     * Pickup name and point come from the search screen (request 100) or from reverse geocoding of
     * the map centre; reductionUI keeps them while it clears the end point.
     */
    private String startLocation;
    private String endLocation;
    private LatLonPoint startLatLng;
    private LatLonPoint endLatLng;
    /**
     * Fares from the last quote; callExpress sends carpMoney when ordertype is 0, ncarpMoney when
     * it is 1, and 0 for any other type.
     */
    private double carpMoney;
    private double ncarpMoney;

    /**
     * Set when the pickup comes from the search screen. The camera move that follows triggers a
     * reverse geocode, and this flag makes that one pass keep the searched name and point instead
     * of the geocoded ones.
     */
    private boolean isStartSelectAddress = false;
    /**
     * Set for one onActivityResult pass so that the end label is updated only when request 101
     * returned a place.
     */
    private boolean isEndSelectAddress = false;
    private GeocodeSearch geocoderSearch;
    private String address; //存储地址
    private LocationSource.OnLocationChangedListener mListener;
    private UiSettings mUiSettings;//定义一个UiSettings对象
    @ViewID(id = R.id.iv_pin)
    private ImageView iv_pin;
    @ViewID(id = R.id.ll_bottom)
    private LinearLayout ll_bottom;
    @ViewID(id = R.id.ll_price)
    private LinearLayout ll_price;
    @ViewID(id = R.id.tv_price)
    private TextView tv_price;
    /**
     * Sent back unchanged with the order in callExpress, together with deducId and discount from
     * the same quote.
     */
    private double voucher;
    /**
     * Order state from the call reply or a WaitForTheReply event; orderNum gates the repeat and
     * cancel requests, which do nothing while it is null or empty.
     */
    private long orderTime;
    private String orderNum;
    /**
     * Defaults to 0 and is changed only by a WaitForTheReply event; it chooses the fare in
     * callExpress and is passed to the cancel request.
     */
    private int ordertype = 0;
    /**
     * The handler compares count with this value divided by 1000, so a waitTime of 120000 opens
     * the no-driver dialog on the 120th one-second tick.
     */
    private long waitTime;
    /**
     * Non-null only from a StartBillingRsp event until reductionUI; whether it is set decides
     * which detail screen the pay notice opens.
     */
    private StartBillingRsp startBillingRsp;
    /**
     * Written only by onActivityResult from the last search result. The locals of the same names
     * in onRegeocodeSearched shadow them, so connectSuccessful sends a driver request only after a
     * place was picked from search.
     */
    private double latitude;
    private double longitude;

    /**
     * Gate for getDriverPosition; cleared once an order is in progress or the relocate button is
     * pressed, and set back to true only by reductionUI.
     */
    private boolean isGetDriverPosition = true;
    /**
     * Makes startLocation attach the camera listener once per idle cycle; reductionUI sets it back
     * to true.
     */
    private boolean isFirstLocation = true;

    /**
     * Drive the one-second waiting counter. startTimer replaces both, the cancel and accept paths
     * stop only the task, and onDestroy stops the timer.
     */
    private TimerTask timerTask;
    private Timer timer;
    private static final int TIMING = 0;
    @ViewID(id = R.id.ib_location)
    private ImageButton ib_location;
    @ViewID(id = R.id.ll_msg)
    private LinearLayout ll_msg;
    /**
     * Deduction id and discount from the quote, passed straight through to the call request.
     */
    private int deducId;
    private double discount;

    /**
     * Inflates and wires the view only the first time; later calls reuse the cached rootView and
     * detach it from its old parent, since a view can have only one parent. The map's onCreate
     * must run before init asks mMapView for its map.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fast_train, container, false);
            initViews(rootView);
            //必须要写
            mMapView.onCreate(savedInstanceState);
            initEvents(rootView);
            init(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Routes the relocate button, both address fields and the call button to onClick.
     */
    protected void initEvents(View convertView) {
        super.initEvents(convertView);
        //点实位置居中
        ib_location.setOnClickListener(this);
        tv_start_location.setOnClickListener(this);
        tv_end_location.setOnClickListener(this);
        btn_call.setOnClickListener(this);
    }


    /**
     * Sets zoom level 15, hides AMap's own zoom and locate controls, and hooks the geocoder to
     * this fragment. setUpMap runs last; enabling my-location there makes the map call activate,
     * which starts the first location fix.
     */
    protected void init(View convertView) {
        super.init(convertView);
        map = mMapView.getMap();
        map.moveCamera(CameraUpdateFactory.zoomTo(15));

        /// 创建一个UiSettings对象
        mUiSettings = map.getUiSettings();
        //设置地图自带的缩放图标不显示
        mUiSettings.setZoomControlsEnabled(false);
        //设置高德地图自带的定位按钮不显示
        mUiSettings.setMyLocationButtonEnabled(false);
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);

        //设置地图
        setUpMap();
    }

    //点击事件
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_location://重新定位
                // Relocating also stops nearby-driver requests until reductionUI turns them back
                // on.
                isGetDriverPosition = false;
                startLocation();
                break;
            case R.id.headportrait://个人中心
                startActivity(new Intent(getActivity(), DriverHomeActivity.class));
                startSlideRightInAnim();
                break;
            case R.id.btn_call://呼叫快车
                // A null or empty user id counts as not logged in: the login screen opens with
                // request 103 instead of placing the order.
                if (GlobalData.getInstance().getUserId() == null || "".equals(GlobalData.getInstance().getUserId())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 103);
                    startSlideRightInAnim();
                } else {
                    callExpress();
                }
                break;
            case R.id.tv_start_location://起点
                // Request codes 100 and 101 tell onActivityResult whether the picked place is the
                // start or the end.
                startActivityForResult(new Intent(getActivity(), SearchActivity.class), 100);
                startSlideRightInAnim();
                break;
            case R.id.tv_end_location://终点
                startActivityForResult(new Intent(getActivity(), SearchActivity.class), 101);
                startSlideRightInAnim();
                break;
            default:
                break;
        }
    }


    /**
     * Request 999 (the order detail screens) resets the UI whatever the result code is. Result 102
     * with data carries a picked place; result 104 only re-quotes with the current points, and
     * calcExpress does nothing until both points exist.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Code", requestCode + "," + resultCode);
        if (requestCode == 999) {
            evaluationSuccess();
        }
        if (resultCode == 102 && data != null) {
            latitude = data.getDoubleExtra("latitude", 0);
            longitude = data.getDoubleExtra("longitude", 0);
            // Picking a start moves the camera there, and the flag keeps the geocode that follows
            // from replacing the picked name and point.
            if (requestCode == 100) {
                startLatLng = new LatLonPoint(latitude, longitude);
                startLocation = data.getStringExtra("location");
                isStartSelectAddress = true;
                animateMap(latitude, longitude);
            } else if (requestCode == 101) {
                endLatLng = new LatLonPoint(latitude, longitude);
                endLocation = data.getStringExtra("location");
                isEndSelectAddress = true;
            }

            // The end label is refreshed only on the pass that picked an end, and the flag is then
            // cleared.
            if (!"".equals(endLocation) && isEndSelectAddress) {
                tv_end_location.setText(endLocation);
                isEndSelectAddress = false;
            }

            //根据起点和终点来获取价格
            calcExpress(startLatLng, endLatLng);
        } else if (resultCode == 104) {
            calcExpress(startLatLng, endLatLng);
        }
    }

    //评价成功处理
    private void evaluationSuccess() {
        reductionUI();
    }

    //设置高德地图
    private void setUpMap() {
        // Uses a custom dot icon centred on the fix with a transparent accuracy circle, then makes
        // this fragment the map's location source; setMyLocationEnabled(true) is what leads the
        // map to call activate.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_point));
        myLocationStyle.strokeColor(Color.TRANSPARENT);//设置定位蓝点精度圆圈的边框颜色的方法。
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);//设置定位蓝点精度圆圈的填充颜色的方法。
        myLocationStyle.anchor(0.5f, 0.5f);
        myLocationStyle.strokeWidth(1.0f);
        map.setMyLocationStyle(myLocationStyle);

        // 设置定位监听
        map.setLocationSource(this);
        // 设置默认定位按钮是否显示
        map.setMyLocationEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribers receive socket and UI events only between onStart and onStop, so events
        // posted while the fragment is stopped are not delivered here. JumpTabSuccess is posted
        // after registering.
        EventBus.getDefault().register(this);
        Log.e("FastTrainOnStart", "onStart");
        EventBus.getDefault().post(new JumpTabSuccess());
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        Log.e("FastTrainOnStart", "onStop");
    }

    /**
     * 复写这个时在fragment被销毁的时候会被调用
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is destroyed and the timer cancelled, so no further ticks are scheduled for the
        // handler.
        mMapView.onDestroy();
        if (timer != null) timer.cancel();
    }

    /**
     * 复写这个时当fragment在被重新启动的时候调用
     */
    @Override
    public void onResume() {
        super.onResume();
        // AMap's MapView needs the host's lifecycle calls forwarded to it; onResume and onPause
        // keep it in step with the fragment.
        mMapView.onResume();
    }

    /**
     * 复写这个时当fragment被暂停的时候调用，如调用activity的onpause()
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 复写这个时方便你重新启动fragment时可以恢复之前的状态
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView save its own state into the same bundle.
        mMapView.onSaveInstanceState(outState);
    }

    /* 激活定位
    *
    * @see com.amap.api.maps.LocationSource#activate(LocationSource.OnLocationChangedListener)
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Keeps the map's listener so that startLocation can hand each fix to the my-location
        // layer.
        mListener = listener;
        startLocation();
    }

    private void startLocation() {
        // Each fix centres the camera at zoom 15, updates the location dot and shows the fix's POI
        // name. The camera listener is attached only on the first fix after an idle reset, so
        // pin-driven geocoding starts from there.
        GaodeLocationUtil.getInstance().startLocation(new GaodeLocationUtil.AMapLocationSuccessListener() {
            @Override
            public void locationResult(AMapLocation amapLocation) {
                animateMap(amapLocation.getLatitude(), amapLocation.getLongitude());
                mListener.onLocationChanged(amapLocation);
                //只执行一次
                if (isFirstLocation) {
                    map.setOnCameraChangeListener(FastTrainFragment.this);
                    isFirstLocation = false;
                }
                tv_start_location.setText(amapLocation.getPoiName());
            }
        });
    }

    /**
     * Moves to the point at zoom 15 with no tilt or bearing; the finished move reaches
     * onCameraChangeFinish when the camera listener is set.
     */
    private void animateMap(double latitude, double longitude) {

        LatLng latLng = new LatLng(latitude, longitude);
        CameraPosition cameraPosition = new CameraPosition(latLng, 15, 0, 0);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        map.animateCamera(cameraUpdate);
    }


    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
    }

    //地图移动中回调该方法
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The pickup bubble is hidden while the map is being dragged and shown again when the move
        // ends.
        ll_msg.setVisibility(View.GONE);
    }

    //地图移动完成时回调该方法
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Each finished move geocodes the camera target, which is the point under the centre pin,
        // and bounces the pin and bubble.
        ll_msg.setVisibility(View.VISIBLE);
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
        // Looks for names within 100 m in AMap's own coordinate system; the result arrives in
        // onRegeocodeSearched, and the label shows a loading text until then.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
        tv_start_location.setText("正在获取地址...");
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only code 1000 with a formatted address is used; any other outcome leaves the loading
        // text in place. An area of interest is preferred, then the first POI, then the formatted
        // address, each with its own point.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                double latitude;
                double longitude;
                if (regeocodeAddress.getAois().size() > 0) {
                    address = regeocodeAddress.getAois().get(0).getAoiName();
                    latitude = regeocodeAddress.getAois().get(0).getAoiCenterPoint().getLatitude();
                    longitude = regeocodeAddress.getAois().get(0).getAoiCenterPoint().getLongitude();
                } else if (regeocodeAddress.getPois().size() > 0) {
                    // The first POI's string form is used as the name.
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
                // A searched start keeps its name and point for this one pass. Otherwise the
                // geocoded place becomes the pickup and the fare is re-quoted, which does nothing
                // while no end is set.
                if (isStartSelectAddress) {
                    tv_start_location.setText(startLocation);
                    isStartSelectAddress = false;
                } else {
                    startLocation = address;
                    startLatLng = new LatLonPoint(latitude, longitude);
                    calcExpress(startLatLng, endLatLng);
                }
                // Nearby drivers are requested for the pickup after each successful geocode,
                // subject to isGetDriverPosition.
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
        //取消地图监听 取消在地图上获取司机的位置
        isGetDriverPosition = false;
        // Restores the waiting state from the event. Geocoding and driver requests stop, the order
        // fields are taken over, and start and end markers are drawn from string coordinates that
        // must parse as numbers.
        isFirstLocation = false;
        map.setOnCameraChangeListener(null);
        waitTime = waitForTheReply.getWaitTime();
        orderTime = waitForTheReply.getOrdertime();
        orderNum = waitForTheReply.getOrdernum();
        ordertype = waitForTheReply.getOtype();
        //画出起点和终点
        addMarkOnMap(new LatLng(Double.parseDouble(waitForTheReply.getStartlat()), Double.parseDouble(waitForTheReply.getStartlon())), R.mipmap.location_start, null);
        addMarkOnMap(new LatLng(Double.parseDouble(waitForTheReply.getEndlat()), Double.parseDouble(waitForTheReply.getEndlon())), R.mipmap.location_end, null);

        // The timer resumes only when all three times are non-zero and orderNum is not the empty
        // string.
        if (waitForTheReply.getCurrentTime() != 0 && waitTime != 0 && orderTime != 0 && !"".equals(orderNum)) {
            waitForTheReply(waitForTheReply.getCurrentTime());
        }
    }

    /**
     * 等待应答
     *
     * @param currentTime 当前时间
     */
    private void waitForTheReply(long currentTime) {
        // If more than waitTime has passed since the order, the no-driver dialog opens at once.
        // count is then seeded from the interval between order time and current time, so the shown
        // wait continues from there.
        long dTime = currentTime - orderTime;
        if (dTime > waitTime) {
            noDriverReply();
        }
        count = (int) TimeUtils.getTimeSecInterval(orderTime, currentTime);

        // Each call schedules a new Timer in place of the previous one.
        startTimer();
        ll_location.setVisibility(View.GONE);//搜索框
        btn_call.setVisibility(View.GONE);//按钮
        ib_location.setVisibility(View.VISIBLE);//重新定位按钮
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "等待应答", false, true));
    }

    /**
     * 无司机应答时询问是否继续等待
     */
    private void noDriverReply() {
        // "Yes" repeats the call for the same order; "No" cancels it with the current ordertype.
        // Both buttons dismiss the dialog.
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
                //取消订单
                cancelOrderNetWork(ordertype);

                dialog.dismiss();
            }
        });
    }

    //重复呼车
    private void expressRepeatCall() {
        // Sent only when there is an order number; a success reply changes nothing here, and an
        // error is shown as a toast.
        if (orderNum != null && !"".equals(orderNum)) {
            RequestManager.expressRepeatCall(orderNum, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData response) {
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
     * NettySocket 链接成功
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void connectSuccessful(ConnectSuccessful cs) {
        // Runs on a background thread. A zero latitude or longitude means no place was picked from
        // search, so no request is sent.
        if (latitude != 0 && longitude != 0) {
            LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
            getDriverPosition(latLonPoint);
        }
    }


    //获取司机数组
    private void getDriverPosition(LatLonPoint latLonPoint) {
        // Builds an EXP_UN_DRIVER request with the point's lat and lon, serialises it with Gson
        // and posts it as a MessageEvent; sending it is left to whichever subscriber handles that
        // event.
        if (isGetDriverPosition) {
            DriverPositionListReq request = new DriverPositionListReq();
            request.setMethod("EXP_UN_DRIVER");
            request.setCode(0);
            request.setMsg("SUCCESS");
            DriverPositionListReq.ConBean conBean = new DriverPositionListReq.ConBean();
            conBean.setLat(latLonPoint.getLatitude());
            conBean.setLon(latLonPoint.getLongitude());
            request.setCon(conBean);
            String send_value = new Gson().toJson(request);
            Log.e("send_value--->", send_value);
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setMsg(send_value);
            EventBus.getDefault().post(messageEvent);
            Log.e("send---->", "发送成功");
        }
    }

    //接收司机位置
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverPosition(DriverPositionListRsp rsp) {
        // Only driver markers carry a title, so start and end markers survive the sweep. A null
        // list shows the no-driver notice; otherwise each driver is drawn with its id as the
        // title.
        List<DriverPositionListRsp.ConBean> driverPositionList = rsp.getCon();
        //遍历删除平台司机
        List<Marker> markerList = map.getMapScreenMarkers();
        for (Marker marker : markerList) {
            String driverId = marker.getTitle();
            if (driverId != null && !"".equals(driverId)) {
                marker.remove();
                marker.destroy();
            }
        }
        //画出司机位置
        if (driverPositionList != null) {
            tv_msg_1.setText("从这里出发");
            for (int i = 0; i < driverPositionList.size(); i++) {
                DriverPositionListRsp.ConBean conBean = driverPositionList.get(i);
                LatLng latLng = new LatLng(conBean.getLat(), conBean.getLon());
                addMarkOnMap(latLng, R.mipmap.icon_express_car, "" + conBean.getDriverId());
            }
        } else {
            tv_msg_1.setText("附近暂无空闲司机，不能呼叫快车");
        }
    }

    //抢单成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void robOrderSuccess(RobOrderSuccessRsp rsp) {
        //抢单成功
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "等待司机到达", false, false));
        // A driver has accepted. The wait task stops, geocoding and driver requests end, the
        // search and price parts hide and the driver header shows; driverId is kept for the later
        // live-location markers.
        isGetDriverPosition = false;
        isFirstLocation = false;
        driverId = rsp.getCon().getDriverId();
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        //取消司机监听
        map.setOnCameraChangeListener(null);
        ll_bottom.setVisibility(View.GONE);
        ll_price.setVisibility(View.GONE);
        ll_location.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);

        tv_msg_1.setVisibility(View.VISIBLE);
        ib_location.setVisibility(View.VISIBLE);
        driverHeadInfo.setVisibility(View.VISIBLE);

        driverHeadInfo.changeNotice("司机正在赶往预约地点");
        driverHeadInfo.robOrderSuccessChangeUI(rsp);

        // The distance is shown as the reply gives it, highlighted in orange through
        // Html.fromHtml.
        String msg_1 = "距离您<font color='#FEAD16'>" + rsp.getCon().getDistance() + "</font> 公里";
        tv_msg_1.setText(Html.fromHtml(msg_1));

        double startlat = rsp.getCon().getStartlat();
        double startlon = rsp.getCon().getStartlon();
        double endlat = rsp.getCon().getEndlat();
        double endlon = rsp.getCon().getEndlon();

        addMarkOnMap(new LatLng(startlat, startlon), R.mipmap.location_start, null);
        addMarkOnMap(new LatLng(endlat, endlon), R.mipmap.location_end, null);
        //地图加载成功
        AMap.OnMapLoadedListener removeOtherCars = new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                //遍历删除非此司机
                List<Marker> markerList = map.getMapScreenMarkers();
                for (Marker marker : markerList) {
                    String driverId = marker.getTitle();
                    if (!"".equals(driverId) && driverId != null) {
                        Log.e("getDriverId", "" + rsp.getCon().getDriverId());
                        Log.e("driverId", driverId);
                        if (!driverId.equals("" + rsp.getCon().getDriverId())) {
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


    //开始计费
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startBilling(StartBillingRsp rsp) {
        // Keeps the reply for the pay notice and switches to the in-trip view; the reply's dur and
        // time are divided by 1000 and 60 for the kilometre and minute labels.
        startBillingRsp = rsp;
        isGetDriverPosition = false;
        isFirstLocation = false;
        driverId = rsp.getCon().getDriverId();
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "正在为您服务", false, false));
        //取消司机监听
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
        driverHeadInfo.startBillingChangeUI(rsp);

        String msg_1 = "距离终点<font color='#FEAD16'>" + rsp.getCon().getDur() / 1000 + "</font> 公里";
        String msg_2 = "预计行驶<font color='#FEAD16'>" + rsp.getCon().getTime() / 60 + "</font> 分钟";
        tv_msg_1.setText(Html.fromHtml(msg_1));
        tv_msg_2.setText(Html.fromHtml(msg_2));

        double startlat = rsp.getCon().getStartlat();
        double startlon = rsp.getCon().getStartlon();
        double endlat = rsp.getCon().getEndlat();
        double endlon = rsp.getCon().getEndlon();

        addMarkOnMap(new LatLng(startlat, startlon), R.mipmap.location_start, null);
        addMarkOnMap(new LatLng(endlat, endlon), R.mipmap.location_end, null);
    }

    //跳转到结算页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void noticeUserToPay(NoticeUserToPay noticeUserToPay) {

        // With a billing reply the normal detail screen gets both objects; without one the
        // exception screen gets only the notice. Both open with request 999, and returning from
        // either resets the UI.
        if (startBillingRsp != null) {
            Intent intent = new Intent(mContext, OrderDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("noticeUserToPay", noticeUserToPay);
            bundle.putSerializable("startBillingRsp", startBillingRsp);
            intent.putExtras(bundle).putExtra("orderType", "0");
            startActivityForResult(intent, 999);
            startSlideRightInAnim();
        } else {
            Intent intent = new Intent(mContext, OrderDetailExceptionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("noticeUserToPay", noticeUserToPay);
            intent.putExtras(bundle).putExtra("orderType", "0");
            startActivityForResult(intent, 999);
            startSlideRightInAnim();
        }

    }

    //司机取消订单
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverCancelOrder(DriverCancelOrder driverCancelOrder) {

        // Only the confirm button resets the UI; the dialog has no cancel text.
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
        // Shown through the child fragment manager, unlike the no-driver dialog, which goes
        // through getFragmentManager.
        messageDialog.show(getChildFragmentManager(), "MessageDialog");
    }

    //司机实时GPS
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverLocation(DriverLocation driverLocation) {
        //遍获取坐标移除旧点
        List<Marker> markerList = map.getMapScreenMarkers();
        // Replaces the car marker on each update; the new one is titled with driverId, which
        // robOrderSuccess or startBilling set and which stays -1 before either.
        for (Marker marker : markerList) {
            String driverId = marker.getTitle();
            if (!"".equals(driverId) && driverId != null) {
                marker.remove();
                marker.destroy();
            }
        }

        // Distance and duration are divided by 1000 and 60 for the kilometre and minute labels.
        String msg_1 = "距离终点<font color='#FEAD16'>" + driverLocation.getDistance() / 1000 + "</font> 公里";
        String msg_2 = "预计行驶<font color='#FEAD16'>" + driverLocation.getDuration() / 60 + "</font> 分钟";
        tv_msg_1.setText(Html.fromHtml(msg_1));
        tv_msg_2.setText(Html.fromHtml(msg_2));
        //添加司机点
        addMarkOnMap(new LatLng(Double.parseDouble(driverLocation.getDlat()), Double.parseDouble(driverLocation.getDlon())), R.mipmap.icon_express_car, "" + driverId);
    }

    //接客司机位置
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverGrabLocation(DriverGrabLocation driverGrabLocation) {
        //遍获取坐标移除旧点
        List<Marker> markerList = map.getMapScreenMarkers();
        for (Marker marker : markerList) {
            String driverId = marker.getTitle();
            if (!"".equals(driverId) && driverId != null) {
                marker.remove();
                marker.destroy();
            }
        }
        // Straight-line metres between pickup and driver, divided by 1000 for kilometres: 1530 m
        // gives 1.53 before StringUtils formats it with 2. Without a pickup point the distance
        // label stays as it was.
        if (startLatLng != null) {
            //距离用户多远
            LatLng passengerLatLng = new LatLng(startLatLng.getLatitude(), startLatLng.getLongitude());
            LatLng driverLatLng = new LatLng(driverGrabLocation.getLat(), driverGrabLocation.getLon());
            double distance = AMapUtils.calculateLineDistance(passengerLatLng, driverLatLng) / 1000.0f;
            String msg_1 = "距离您<font color='#FEAD16'>" + StringUtils.getStringValueWithLengthSuffix(distance, 2) + "</font> 公里";
            tv_msg_1.setText(Html.fromHtml(msg_1));
        }

        //添加司机点
        addMarkOnMap(new LatLng(driverGrabLocation.getLat(), driverGrabLocation.getLon()), R.mipmap.icon_express_car, "" + driverId);
    }


    //取消订单
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancleOrderEvent(CancelOrderEvent cancelOrderEvent) {
        //取消订单
        cancelOrderNetWork(ordertype);
    }

    //取消订单
    private void cancelOrderNetWork(int otype) {
        // Does nothing without an order number. On success the wait task stops and the UI resets;
        // the progress dialog closes in onResult and errors show as toasts.
        if (orderNum != null && !"".equals(orderNum)) {
            startProgressDialog("取消中...");
            RequestManager.cancel(0, orderNum, otype, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData response) {
                    Utils.showToast(mContext, response.getMessage());
                    //取消定时器
                    if (timerTask != null) {
                        timerTask.cancel();
                    }
                    reductionUI();
                    //显示其它按钮
                    EventBus.getDefault().post(new HiddenOrShowTabEvent(true, true, null, false, false));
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

    //恢复UI
    private void reductionUI() {
        // Returns to the idle pickup state. It clears all markers, turns geocoding and driver
        // requests back on, locates again and shows the search part. The start point is kept,
        // while the end, order number, billing reply and wait count are cleared, and the call
        // button stays hidden until a new quote.
        EventBus.getDefault().post(new HiddenOrShowTabEvent(true, true, null, false, false));
        map.clear();
        isGetDriverPosition = true;
        isFirstLocation = true;
        startLocation();
        map.setOnCameraChangeListener(FastTrainFragment.this);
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
        count = 0;
        tv_end_location.setText("你要去哪儿");
    }


    /**
     * 计算快车价格
     */
    private void calcExpress(LatLonPoint startLatLng, LatLonPoint endLatLng) {
        // Needs both points; each is sent as "longitude,latitude". The reply stores the fares and
        // discount data for callExpress and shows the price with the call button.
        if (startLatLng != null && endLatLng != null) {
            startProgressDialog("加载中...");
            String userId = GlobalData.getInstance().getUserId();
            String start = startLatLng.getLongitude() + "," + startLatLng.getLatitude();
            String end = endLatLng.getLongitude() + "," + endLatLng.getLatitude();
            RequestManager.calcExpress(Utils.toInt(userId), start, end, new HttpUtils.ResultCallback<ResultData>() {

                @Override
                public void onResponse(ResultData response) {
                    EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "确认呼叫", true, false));
                    JSONObject jsonObject = response.getJsonObject();
                    voucher = jsonObject.optDouble("voucher");
                    ncarpMoney = jsonObject.optDouble("ncarpMoney");
                    carpMoney = jsonObject.optDouble("carpMoney");

                    deducId = jsonObject.optInt("deducId");
                    discount = jsonObject.optDouble("discount");

                    // For 23.5 the text is "打车费用约23.50元", eleven characters: "23.50" starts at
                    // index 5, and length minus 1, which is 10, is the position of "元".
                    String str = String.format(Locale.CHINA, "打车费用约%.2f元", carpMoney);

                    tv_price.setText(StringUtils.getSpannableString(mContext, str, 5, str.length() - 1, R.color.color_txt_orange, DensityUtil.dip2px(mContext, 18)));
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
                public void onError(Call call, String errorMsg) {
                    super.onError(call, errorMsg);
                    Utils.showToast(mContext, errorMsg);
                }
            });
        }

    }

    //时间计时
    private Handler handler = new Handler() {
        // Created with no Looper, so it runs on the thread that builds the fragment; ticks from
        // the Timer thread are handed here so that count and the label change on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIMING:
                    count++;
                    // The dialog opens only on the tick where count equals waitTime/1000, e.g.
                    // tick 90 for 90000; a count seeded past that value does not reach it here.
                    if (count == waitTime / 1000) {
                        noDriverReply();
                    }
                    String time = "正为您寻找司机,等待 <font color='#FEAD16'>" + TimeUtils.secToTime(count) + "</font>";
                    tv_msg_1.setText(Html.fromHtml(time));
                    break;
            }
        }
    };

    //计时并且更新UI
    int count = 0;

    /**
     * The first tick fires at once and then one every 1000 ms on a daemon timer thread.
     */
    private void startTimer() {
        // A timer still running from an earlier start is ended first, so only one counts.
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

    /**
     * -1 until a driver accepts; used as the title of the live car marker.
     */
    private int driverId = -1;

    //呼车
    private void callExpress() {
        // Does nothing unless both points exist. The button stays disabled until onResult, which
        // blocks a second tap while the first call is in flight.
        if (startLatLng == null || endLatLng == null) {

        } else {
            startProgressDialog("呼叫中...");
            btn_call.setEnabled(false);
            String userId = GlobalData.getInstance().getUserId();
            // The phone number comes from the stored login map and is cast to String.
            String phone = (String) GlobalData.getInstance().getLoginMessage().get("phone");

            double price = 0;
            if (ordertype == 0) {
                price = carpMoney;
            } else if (ordertype == 1) {
                price = ncarpMoney;
            }
            RequestManager.callExpress(ordertype, Utils.toInt(userId), phone, startLatLng.getLongitude(), startLatLng.getLatitude()
                    , endLatLng.getLongitude(), endLatLng.getLatitude(), voucher, price, startLocation, endLocation, deducId, discount, new HttpUtils.ResultCallback<ResultData>() {
                        @Override
                        public void onResponse(ResultData response) {
                            //取消地图事件
                            map.setOnCameraChangeListener(null);
                            addMarkOnMap(new LatLng(startLatLng.getLatitude(), startLatLng.getLongitude()), R.mipmap.location_start, null);
                            addMarkOnMap(new LatLng(endLatLng.getLatitude(), endLatLng.getLongitude()), R.mipmap.location_end, null);

                            JSONObject jsonObject = response.getJsonObject();
                            orderNum = jsonObject.optString("ordernum");
                            waitTime = jsonObject.optLong("waitTime");
                            int state = jsonObject.optInt("state");
                            // Only state 0 starts the waiting counter; the waiting view is shown
                            // for any successful reply.
                            if (state == 0) {
                                startTimer();
                            }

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
                        public void onError(Call call, String errorMsg) {
                            super.onError(call, errorMsg);
                            Utils.showToast(mContext, errorMsg);
                        }
                    });
        }
    }

    /**
     * A title is set only for driver markers; the removal loops rely on start and end markers
     * having none.
     */
    private void addMarkOnMap(LatLng latLng, int markerRes, String driverId) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(markerRes));
        if (driverId != null) {
            markerOptions.title(driverId);
        }
        map.addMarker(markerOptions);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void goBackEvent(GoBackEvent goBackEvent) {
        // Goes back from the quote to address entry. The search part returns, the price and call
        // button hide, and the end point is cleared, so no quote runs until a new end is picked.
        ll_bottom.setVisibility(View.VISIBLE);
        ll_location.setVisibility(View.VISIBLE);
        ib_location.setVisibility(View.VISIBLE);
        ll_price.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        endLatLng = null;
        tv_end_location.setText("你要去哪儿");
    }
}
