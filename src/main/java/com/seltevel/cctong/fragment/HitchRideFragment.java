/*
 * Shows a map centred on the device's location, with one marker whose info bubble lets the user
 * switch between the owner and passenger roles. Setup runs once: onCreateView inflates the layout,
 * starts the MapView, then calls init, which configures the map and asks GaodeLocationUtil for a
 * fix. The first fix places the marker, registers the camera listener and animates the camera
 * there. After that, each finished camera move carries the marker to the new map centre. The
 * bubble's views are inflated in render and stored in fields, so the role-switch click in onClick
 * acts on the bubble that was inflated last.
 */
package com.seltevel.cctong.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseFragment;
import com.seltevel.cctong.activity.StayDeliveryActivity;
import com.seltevel.cctong.ridemodule.activity.ReleaseStrokeActivity;
import com.seltevel.cctong.util.GaodeLocationUtil;
import com.seltevel.cctong.util.ViewID;

/**
 *         展示搭便车的界面
 * 
 */
public class HitchRideFragment extends BaseFragment
		implements LocationSource, AMap.OnCameraChangeListener,
		GeocodeSearch.OnGeocodeSearchListener, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter {
	/**
	 * 地图相关控件对象
	 */
	private UiSettings mUiSettings;// 定义一个UiSettings对象
	/**
	 * Used by mMapView.onCreate in onCreateView before init runs, so it has to be set by then.
	 */
	@ViewID(id = R.id.map)
	private MapView mMapView = null;
	private AMap map;
	private View rootView = null;
	private LocationSource.OnLocationChangedListener mListener = null;// 定位监听器
	private boolean isFirstLoc = true;
	private MyLocationStyle myLocationStyle;

	private GeocodeSearch geocoderSearch;// 地理编码与反编码
	/**
	 * The single marker, created by the first updateLocationPin call and only moved afterwards.
	 */
	private Marker myLocationMarker;
	/**
	 * 发布行程、接乘客按钮的布局引用
	 */
	@ViewID(id = R.id.tv_introduced_march)
	private TextView tv_introduced_march;
	@ViewID(id = R.id.tv_pick_passengers)
	private TextView tv_pick_passengers;
	/**
	 * 身份气泡界面布局引用
	 */
	private TextView name, identity,switching,order_form;
	/**
	 * 身份界面标识
	 */
	private boolean isIdentity = false;


	@TargetApi(18)
	@Override
	protected void init(View view) {
		// mMapView is looked up again from rootView, and getMap on it supplies the AMap that every
		// later map call in this class uses.
		super.init(view);
		mMapView = (MapView) rootView.findViewById(R.id.map);
		map = mMapView.getMap();
		// 缩放级别
		map.moveCamera(CameraUpdateFactory.zoomTo(15));
		mUiSettings = map.getUiSettings();
		// 设置不显示缩放按钮
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setMyLocationButtonEnabled(false);
		// Both geocode callbacks are empty, so nothing happens when a search answers.
		geocoderSearch = new GeocodeSearch(getActivity());// 地址解析回调
		geocoderSearch.setOnGeocodeSearchListener(this);
		setUpMap();

	}

	@Override
	protected void initEvents(View view) {
		super.initEvents(view);
		tv_introduced_march.setOnClickListener(this);
		tv_pick_passengers.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The switching and order_form ids belong to the bubble from render, not to the fragment
		// layout, so those cases need render to have run first.
		switch (v.getId()) {
		case R.id.tv_introduced_march:// 点击发布行程,跳转到发表旅程的界面
			startActivity(new Intent(getActivity(), ReleaseStrokeActivity.class));
			break;
		case R.id.tv_pick_passengers:// 点击接乘客,跳转到发表旅程的界面
			startActivity(new Intent(getActivity(), ReleaseStrokeActivity.class));
			break;
		case R.id.switching:
			// isIdentity true means the passenger labels are showing and the trip-release button
			// is visible; each click flips to the other label set and the other button, then
			// inverts the flag.
			if (isIdentity){
				switching.setText("切换为乘客");
				identity.setText("车主身份");
				tv_pick_passengers.setVisibility(View.VISIBLE);
				tv_introduced_march.setVisibility(View.GONE);
				isIdentity=false;
			}else {
				switching.setText("切换为车主");
				identity.setText("乘客身份");
				tv_pick_passengers.setVisibility(View.GONE);
				tv_introduced_march.setVisibility(View.VISIBLE);
				isIdentity=true;
			}
			break;
		// Opens the order-form screen from the bubble.
		case R.id.order_form:
			startActivity(new Intent(getActivity(), StayDeliveryActivity.class));
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated and wired only on the first call, so init, setUpMap and
		// mMapView.onCreate run once per instance. The map view is created before init takes
		// and sets up its map.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_hitch_ride,
					container, false);
			initViews(rootView);
			mMapView.onCreate(savedInstanceState);// 此方法必须调用
			initEvents(rootView);
			init(rootView);
		}
		// On a repeat call the cached rootView may still be attached to its old parent, and a view
		// can have only one parent, so it is detached before it is returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// If getMap gave null, no style or listeners are set and no location is requested.
		if (map != null) {
			myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.mipmap.iv_locate_point));// 设置小蓝点的图标
			myLocationStyle.strokeColor(Color.TRANSPARENT);
			myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
			// Centres the location icon on the fix point, with the accuracy circle fully
			// transparent.
			myLocationStyle.anchor(0.5f, 0.5f);
			myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细

			map.setInfoWindowAdapter(this);// 设置监听
			map.setOnInfoWindowClickListener(this);// 设置监听
			map.setMyLocationStyle(myLocationStyle);
			map.setLocationSource(this);// 设置定位监听
			// With this AMap location source, the map calls activate and deactivate on this
			// fragment.
			map.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			startLocation();
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Registered only after updateLocationPin has run in startLocation, so myLocationMarker
		// exists whenever this is called.
		myLocationMarker.hideInfoWindow();// 隐藏infowindow
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		LatLng latLng = cameraPosition.target;
		// The marker follows the camera target, so it always ends at the centre of the visible map
		// after a pan or zoom.
		updateLocationPin(latLng.latitude, latLng.longitude);
		myLocationMarker.showInfoWindow();// 显示infowindow
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {


	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Kept until deactivate clears it; no location is pushed to it here.
		mListener = listener;
	}

	// 定位
	private void startLocation() {
		// Each result pins the marker first, then enables camera tracking, and then flies to the
		// fix at zoom 15 with no tilt and no rotation.
		GaodeLocationUtil.getInstance().startLocation(
				new GaodeLocationUtil.AMapLocationSuccessListener() {
					@Override
					public void locationResult(AMapLocation aMapLocation) {
						updateLocationPin(aMapLocation.getLatitude(),aMapLocation.getLongitude());
						// Set only after the marker exists, because the camera callbacks
						// dereference myLocationMarker.
						map.setOnCameraChangeListener(HitchRideFragment.this);
						LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        // The finished animation fires onCameraChangeFinish, which pins the marker
                        // again at the same point.
                        CameraPosition cameraPosition = new CameraPosition(latLng, 15, 0, 0);   
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);   
                        map.animateCamera(cameraUpdate); 
					}
				});
	}
	
	private void updateLocationPin(double latitude, double longitude) {
		LatLng latLng = new LatLng(latitude, longitude);  
		// The first call wipes all overlays before adding the marker, so only one marker is ever
		// on the map; later calls move that marker.
		if (myLocationMarker == null) {
			map.clear();//清除所有Marker等覆盖物
			MarkerOptions markerOptions = new MarkerOptions();
			// 设置经纬度
			markerOptions.position(latLng);
			//设置图片
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.iv_locate_point));
			myLocationMarker = map.addMarker(markerOptions);
		} else {
			myLocationMarker.setPosition(latLng);
		}
		myLocationMarker.setTitle("ha");
		myLocationMarker.setPosition(latLng);// 当前的marker显示的位置
		myLocationMarker.showInfoWindow();// 显示infowindow
	}

	@Override
	public void deactivate() {
		mListener = null;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) { // 必须重写
		super.onSaveInstanceState(outState);
		// MapView keeps its own state and lifecycle, so each fragment lifecycle callback passes
		// through to it.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default marker-click handling.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A null frame makes the map use its default bubble frame and ask getInfoContents for the
		// inner view.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return render(marker);// 自定义infowindow工作
	}

	/**
	 * 自定义InfoWindow
	 */
	public View render(Marker marker) {
		// Each call inflates a new bubble layout, so no view is reused between renders.
		marker.hideInfoWindow();// 隐藏infowindow
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.release_bubble_pop_box, null);// 显示的布局
		// These fields are replaced on every render, and the role-switch branch of onClick writes
		// to whichever views were stored last.
		name = (TextView) view.findViewById(R.id.name);
		identity = (TextView) view.findViewById(R.id.identity);
		switching = (TextView) view.findViewById(R.id.switching);
		order_form = (TextView) view.findViewById(R.id.order_form);
		// Clicks in the bubble go to this fragment's onClick, which tells them apart by view id.
		switching.setOnClickListener(this);
		order_form.setOnClickListener(this);
		return view;
	}
}
