/*
 * Shows a map that follows the device's position under a title bar reading "等待应答", with a "取消订单"
 * action button. onCreate inflates the layout, binds the views and hands the saved state to the
 * MapView. init then fetches the AMap, sets zoom 15, hides the zoom and my-location buttons, and
 * calls setUpMap, which registers this activity as both camera listener and location source.
 * Turning on my-location makes the map call activate, which keeps the map's listener and starts
 * GaodeLocationUtil. Each result then animates the camera to that point and is passed to the map
 * so the styled marker moves. The activity's resume, pause and destroy are forwarded to the
 * MapView.
 */
package com.seltevel.cctong.ridemodule.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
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
import com.amap.api.services.core.LatLonPoint;
import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.util.GaodeLocationUtil;
import com.seltevel.cctong.util.ViewID;
import com.seltevel.cctong.view.WrapSlidingDrawer;

public class TravelRouteActivity extends BaseActivity implements LocationSource, AMap.OnCameraChangeListener {

    @ViewID(id = R.id.title)
    private TextView title;
    @ViewID(id = R.id.right_btn)
    private TextView right_btn;
    @ViewID(id = R.id.slidingdrawer)
    private WrapSlidingDrawer wrapSlidingDrawer;
    @ViewID(id = R.id.imageViewIcon)
    private ImageView imageViewIcon;

    @ViewID(id = R.id.map)
    private MapView mMapView = null;
    private UiSettings mUiSettings;
    private AMap map;
    /**
     * Set in activate before startLocation runs, so the location callback always has a listener to
     * forward each result into the map's marker layer.
     */
    private OnLocationChangedListener mListener;
    private TextView remaining_time,owner_num;
    private LinearLayout pop_box_contents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_route);
        initViews();
        // MapView needs onCreate before init takes and sets up its map. onResume, onPause and
        // onDestroy below forward the rest of the lifecycle to it.
        mMapView.onCreate(savedInstanceState);
        // init calls getMap, so it must follow mMapView.onCreate; initEvents comes last and
        // attaches this activity as click listener to right_btn.
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("等待应答", R.mipmap.back_btn, "取消订单");
        //初始化地图控制器对象
        map = mMapView.getMap();
        // Zoom 15 matches the level animateMap uses, so the first location result moves the camera
        // without changing the scale.
        map.moveCamera(CameraUpdateFactory.zoomTo(15));
        // 通过AMap对象获取地图设置
        mUiSettings = map.getUiSettings();
        // 隐藏缩放按钮
        mUiSettings.setZoomControlsEnabled(false);
        // 设置我的位置按钮
        mUiSettings.setMyLocationButtonEnabled(false);
        setUpMap();
        wrapSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {

            }
        });
        wrapSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {

            }
        });

    }

    private void setUpMap() {
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(
                BitmapDescriptorFactory.fromResource(R.mipmap.iv_locate_point));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        // Anchoring at the icon's centre puts the middle of iv_locate_point on the reported
        // coordinate rather than its corner.
        myLocationStyle.anchor(0.5f, 0.5f);
        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(1.0f);
        // 设置地图视角变化监听
        map.setOnCameraChangeListener(this);
        map.setMyLocationStyle(myLocationStyle);

        // The source is registered before my-location is enabled, because enabling it is what
        // makes the map ask this source to activate.
        map.setLocationSource(this);
        map.setMyLocationEnabled(true);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        right_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        startLocation();
    }

    private void startLocation() {
        GaodeLocationUtil.getInstance().startLocation(new GaodeLocationUtil.AMapLocationSuccessListener() {
            @Override
            public void locationResult(AMapLocation amapLocation) {
                // The camera is moved first and the result is then handed to the map, so the
                // marker and the view centre end up on the same point.
                animateMap(amapLocation.getLatitude(), amapLocation.getLongitude());
                mListener.onLocationChanged(amapLocation);
            }
        });
    }

    private void animateMap(double lat, double lng) {
        LatLng latLng = new LatLng(lat, lng);
        // Arguments are target, zoom, tilt and bearing: a result at 31.23, 121.47 gives a camera
        // centred there at zoom 15, flat and facing north.
        CameraPosition cameraPosition = new CameraPosition(latLng, 15, 0, 0);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        // animateCamera glides to the new position, unlike the instant moveCamera used for the
        // initial zoom.
        map.animateCamera(cameraUpdate);
    }

    @Override
    public void deactivate() {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LatLng target = cameraPosition.target;
        LatLonPoint latLonPoint = new LatLonPoint(target.latitude, target.longitude);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the map's resources once the activity itself is torn down.
        mMapView.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }
}
