/*
 * Shows where a carpool order stands on a map screen. init reads the "orderId" extra and asks the
 * server for the order. When the reply carries a driverId, it is parsed into a
 * CarpoolingOrderDetail and the screen switches to the driver-assigned layout; otherwise a
 * once-per-second countdown of the time left until the reply's startTime is shown. The activity is
 * also the map's LocationSource: enabling the location layer makes AMap call activate, which
 * stores the blue-dot listener and requests a position from GaodeLocationUtil, and each result
 * recentres the camera at zoom 15 and is passed on to that listener. The locate button repeats the
 * request, and the MapView's lifecycle is forwarded from the matching activity callbacks.
 */
package com.seltevel.cctong.activity;

import android.os.Bundle;
import android.view.View;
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
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.bean.CarpoolingOrderDetail;
import com.seltevel.cctong.custom.HitchRideDriverHeadeInfo;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.CountDownTimer;
import com.seltevel.cctong.util.GaodeLocationUtil;
import com.seltevel.cctong.util.StringUtils;
import com.seltevel.cctong.util.TimeUtils;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;

import java.util.Locale;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 等待应答UI以及待司机送达界面UI 的显示与隐藏
 */
public class CarpoolStateActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener, LocationSource {

    @ViewID(id = R.id.map)
    private MapView mMapView;
    @ViewID(id = R.id.tv_msg_1)
    private TextView tv_msg_1;
    @ViewID(id = R.id.tv_msg_2)
    private TextView tv_msg_2;
    @ViewID(id = R.id.ib_location)
    private ImageButton ib_location;
    @ViewID(id = R.id.iv_pin)
    private ImageView iv_pin;
    /**
     * Holds the waiting-for-reply text lines; changeUI hides it once a driver has taken the order.
     */
    @ViewID(id = R.id.ll_msg)
    LinearLayout ll_msg;
    // 头部司机信息
    @ViewID(id = R.id.driverHeadInfo)
    private HitchRideDriverHeadeInfo driverHeadInfo;

    /**
     * Taken from mMapView in init, which onCreate runs only after mMapView.onCreate has been
     * called.
     */
    private AMap map;
    private GeocodeSearch geocoderSearch;
    private UiSettings mUiSettings;
    /**
     * Given by AMap in activate; every location result from startLocation is forwarded to it so
     * the blue dot moves.
     */
    private OnLocationChangedListener mListener;
    /**
     * Set to -1 when the starting intent has no "orderId" extra, in which case carpoolingState
     * makes no request.
     */
    private int orderId;
    /**
     * Countdown built by waitReply, kept in a field so onDestroy can cancel it.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_state);

        initViews();
        // The map view gets its saved state here, before init() takes the AMap from it, sets zoom
        // 15 and enables the location layer.
        mMapView.onCreate(savedInstanceState);
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle("等待应答", R.mipmap.back_btn, null);
        map = mMapView.getMap();
        map.moveCamera(CameraUpdateFactory.zoomTo(15));
        mUiSettings = map.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);// 禁用默认缩放按钮DefaultZoomControlsEnabled
        mUiSettings.setMyLocationButtonEnabled(false);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        orderId = getIntent().getIntExtra("orderId", -1);
        // The request runs asynchronously, so the map setup below does not wait for it, and the
        // layout change happens in its callback.
        carpoolingState();
        // Enabling the location layer in setUpMap is what makes AMap call activate and so start
        // the first location request.
        setUpMap();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        ib_location.setOnClickListener(this);
    }

    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_point));
        // Both colours are fully transparent ARGB, so no accuracy circle shows around the icon
        // even with the 1-pixel stroke set below.
        myLocationStyle.strokeColor(0x00000000);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(0x00000000);// 设置圆形的填充颜色
        // Puts the centre of the icon on the located point.
        myLocationStyle.anchor(0.5f, 0.5f);
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        map.setMyLocationStyle(myLocationStyle);
        map.setLocationSource(this);// 设置定位监听
        map.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // Asks for a fresh position, which recentres the camera and updates the blue dot.
        case R.id.ib_location:
            startLocation();
            break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown of waitReply would otherwise keep ticking on this destroyed screen.
        if (timer != null) {
            timer.cancel();
        }
        mMapView.onDestroy();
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
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        startLocation();
    }

    private void startLocation() {
        GaodeLocationUtil.getInstance().startLocation(new GaodeLocationUtil.AMapLocationSuccessListener() {
            @Override
            public void locationResult(AMapLocation aMapLocation) {
                // The camera moves first, then the fix is handed to the map's listener to draw the
                // blue dot.
                animateMap(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                mListener.onLocationChanged(aMapLocation);
            }
        });
    }

    @Override
    public void deactivate() {

    }

    private void animateMap(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        // Target, zoom 15, tilt 0, bearing 0: the same zoom init sets, with the map kept flat and
        // unrotated.
        CameraPosition cameraPosition = new CameraPosition(latLng, 15, 0, 0);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        map.animateCamera(cameraUpdate);
    }

    // 获取顺风车订单当前状态：等待应答|待司机送达。
    private void carpoolingState() {
        // Without an order id there is nothing to ask for, so the screen keeps its waiting title
        // and layout.
        if (orderId == -1) {
            return;
        }
        // The dialog is closed again in onResult of the callback below.
        startProgressDialog("加载中...");
        RequestManager.carpoolingOrderInfo(orderId, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                JSONObject jsonObject = resultData.getJsonObject();
                // Only an accepted order carries driverId, so its presence chooses between the two
                // layouts.
                if (jsonObject.has("driverId")) {// 已接单，待司机送达
                    // The whole reply object is mapped by Gson onto the bean that the driver
                    // header displays.
                    CarpoolingOrderDetail orderDetail = new Gson().fromJson(jsonObject.toString(), new TypeToken<CarpoolingOrderDetail>() {}.getType());
                    changeUI(orderDetail);
                } else { // 等待应答
                    // Both are times from the reply in milliseconds, and optLong gives 0 for a
                    // missing key. For example, curmilli 1,000,000 and startTime 1,180,000 give a
                    // countdown of 180,000 ms, which is three minutes.
                    long curmilli = jsonObject.optLong("curmilli");
                    long startTime = jsonObject.optLong("startTime");
                    waitReply(curmilli, startTime);
                }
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

    private void waitReply(long curmilli, long startTime) {
        // The duration is the gap between the two times from the reply, so the device clock plays
        // no part; the tick interval is 1000 ms.
        timer = new CountDownTimer(startTime - curmilli, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_msg_1.setText("正在通知车辆");
                tv_msg_2.setVisibility(View.VISIBLE);
                // Milliseconds left are turned into whole seconds for secToTime; for example,
                // 179,400 ms becomes 179.
                String msg = String.format(Locale.CHINA, "剩余时间%s", TimeUtils.secToTime((int) (millisUntilFinished / 1000)));
                // Characters 4 to the end are the time after the four-character 剩余时间 prefix; they
                // are passed together with the orange colour.
                tv_msg_2.setText(StringUtils.getSpannableString(mContext, msg, 4, msg.length(), R.color.color_txt_orange));
            }
            @Override
            public void onFinish() {

            }
        };
        timer.start();
    }

    // 司机接单后，更新UI
    private void changeUI(CarpoolingOrderDetail orderDetail) {
        // Same back icon as in init, but with the title for an order being driven.
        setDefaultTitle("待司机送达", R.mipmap.back_btn, null);
        ll_msg.setVisibility(View.GONE);
        iv_pin.setVisibility(View.GONE);
        driverHeadInfo.setVisibility(View.VISIBLE);
        // The header view fills itself from the parsed order detail.
        driverHeadInfo.changeUI(orderDetail);
    }

}
