/*
 * Runs a carpool booking screen on an AMap map. The pin at the map centre sets the start point
 * through reverse geocoding, and the search screen can set the start or the end. Once both city
 * and district pairs are known, calcPrice fetches route prices and showPrice displays the fare.
 * The user picks a time and a seat count, creates an order with callExpress and pays. EventBus
 * events then move the state field through waiting (0), accepted (1) and arrived (2), and each
 * state changes the layout. reductionUI returns every shared field and view to the initial state.
 */
package com.seltevel.cctong.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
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
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.AoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevel.cctong.R;
import com.seltevel.cctong.activity.CarpoolingOrderDetailActivity;
import com.seltevel.cctong.activity.DriverHomeActivity;
import com.seltevel.cctong.activity.LoginActivity;
import com.seltevel.cctong.activity.SearchActivity;
import com.seltevel.cctong.base.BaseFragment;
import com.seltevel.cctong.bean.CarpoolingOrderDetail;
import com.seltevel.cctong.bean.Price;
import com.seltevel.cctong.custom.HitchRideDriverHeadeInfo;
import com.seltevel.cctong.dialog.SelectDateDlalog;
import com.seltevel.cctong.dialog.SelectNumberDialog;
import com.seltevel.cctong.dialog.SelectPayMethodDialog;
import com.seltevel.cctong.dialog.SelectRouteDialog;
import com.seltevel.cctong.eventbus.GoBackEvent;
import com.seltevel.cctong.eventbus.HiddenOrShowTabEvent;
import com.seltevel.cctong.eventbus.JumpTabSuccess;
import com.seltevel.cctong.eventbus.PaySuccess;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.AnimationUtil;
import com.seltevel.cctong.util.CountDownTimer;
import com.seltevel.cctong.util.DensityUtil;
import com.seltevel.cctong.util.GaodeLocationUtil;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.StringUtils;
import com.seltevel.cctong.util.TimeUtils;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map's LocationSource, so AMap calls activate to receive fixes. It also handles
 * camera moves and reverse geocoding callbacks. Its methods share the route, price and state
 * fields declared below.
 */
public class CarpoolingFragment extends BaseFragment implements AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener,LocationSource{
    
    @ViewID(id = R.id.map)
	private MapView mMapView;
    private View rootView ;
    private UiSettings mUiSettings;
    private AMap map;
    private GeocodeSearch geocoderSearch;
    /**
     * Holds the coordinates from the last search result in onActivityResult. They default to 0
     * when the extra is absent.
     */
    private double latitude,longitude;
    /**
     * Holds the route price times peopCount, computed in showPrice. It is sent with the order and
     * shown in the pay dialog.
     */
    private double totalPrice;
    private String orderNum;
    /**
     * Both values come from the order response. Their difference is the length of the waiting
     * countdown in changeUI.
     */
    private long startTime,curmilli;
    /**
     * Holds the countdown created in state 0. reductionUI and onDestroy cancel it.
     */
    private CountDownTimer timer;
    /**
     * Holds the order parsed from the pushed message that moved state to 1 or 2. It is handed to
     * driverHeadInfo or to the detail screen.
     */
    private CarpoolingOrderDetail orderDetail;
    /**
     * Holds the route the fare is based on. It stays null until calcPrice picks or receives one,
     * and reductionUI clears it.
     */
    private Price price;

    /**
     * 单独抽取出来的布局
     */
    @ViewID(id = R.id.ll_bottom)
    private LinearLayout ll_bottom;
    @ViewID(id=R.id.btn_call)
    private Button btn_call;
    @ViewID(id=R.id.ll_price)
    private LinearLayout ll_price;
    @ViewID(id =R.id.ll_msg)
    private LinearLayout ll_msg;
    @ViewID(id=R.id.btn_delivery)
    private Button btn_delivery;
    @ViewID(id = R.id.driverHeadInfo)
    private HitchRideDriverHeadeInfo driverHeadInfo;

    /**
     * 小部件，如按钮、文本等
     */
    @ViewID(id=R.id.ib_location)
    private ImageButton ib_location;
    @ViewID(id = R.id.tv_start)
    private TextView tv_start_location;
    @ViewID(id=R.id.tv_end)
    private TextView tv_end_location;
    @ViewID(id =R.id.tv_msg_1)
    private TextView tv_msg_1;
    @ViewID(id =R.id.tv_msg_2)
    private TextView tv_msg_2;
    @ViewID(id = R.id.tv_people_count)
    private TextView tv_people_count;
    @ViewID(id=R.id.tv_time)
    private TextView tv_time;
    @ViewID(id=R.id.price)
    private TextView tv_price;
    @ViewID(id = R.id.ll_time)
    private LinearLayout ll_time;
    @ViewID(id = R.id.ll_people_count)
    private LinearLayout ll_people_count;
    @ViewID(id = R.id.ll_location)
    private LinearLayout ll_location;
    @ViewID(id = R.id.iv_pin)
    private ImageView iv_pin;

    /**
     * Start and end places. The *City fields hold the city and the *District fields the district or
     * county.
     */
    private String startLocation, startDistrict, startCity, endLocation,endCity,endDistrict, address;

    /**
     * Start and end points sent with the order. The start comes from a search result or from a
     * reverse geocode, and the end only from a search result.
     */
    private LatLonPoint startLatLng, endLatLng;

    /**
     * 是否通过搜索页选择了起点/终点
     */
    private boolean isStartSelectAddress = false;
    private boolean isEndSelectAddress = false;

    /**
     * Set false when the user taps the locate button and reset to true in reductionUI.
     */
    private boolean isGetDriverPosition = true;

    /**
     * 首次定位成功后才开始监听地图移动
     */
    private boolean isFirstLocation =true;

    /**
     * 出发时间，-1为未选择
     */
    private long time = -1;
    /**
     * 出行人数
     */
    private int peopCount = 1;
    /**
     * 状态：-1为初始，0为已支付等待应答，1为司机接单，2为司机到达终点
     */
    private int state =-1;

    /**
     * Reused across price requests. It is cleared at the start of each response, so dialog
     * positions index into the latest list.
     */
    private List<Price> prices =new ArrayList<>();
   
    /**
     * 定位结果回调
     */
    private OnLocationChangedListener mListener;
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across calls, so views, map creation and listeners are set up
        // only once. The map still receives onCreate before init calls getMap.
        if(rootView == null){
            rootView =inflater.inflate(R.layout.fragment_carpooling, container, false);
            initViews(rootView);
            mMapView.onCreate(savedInstanceState);
            initEvents(rootView);
            init(rootView);
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A cached view may still sit in its old container. Adding a view that already has a
        // parent throws, so it is detached first.
        if (parent != null) {
            parent.removeView(rootView);
        }
        
        return rootView;
    }

    @Override
    protected void initEvents(View view) {
        super.initEvents(view);
        tv_start_location.setOnClickListener(this);
        tv_end_location.setOnClickListener(this);
        ib_location.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        ll_people_count.setOnClickListener(this);
        btn_call.setOnClickListener(this);
        btn_delivery.setOnClickListener(this);
    }

    @Override
    protected void init(View view) {
        super.init(view);

        // Zoom 15 matches the level animateMap uses, so later moves keep the same scale.
        map =mMapView.getMap();
        map.moveCamera(CameraUpdateFactory.zoomTo(15));
        
        mUiSettings = map.getUiSettings();
        //隐藏缩放控件
        mUiSettings.setZoomControlsEnabled(false);
        //隐藏定位按钮
        mUiSettings.setMyLocationButtonEnabled(false);
        
        // Reverse geocoding results arrive asynchronously in onRegeocodeSearched on this fragment.
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);
       
        setUpMap();

    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // 自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_point));
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.anchor(0.5f,0.5f);// 设置小蓝点的锚点
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        // 将自定义的 myLocationStyle 对象添加到地图上
        map.setMyLocationStyle(myLocationStyle);
        //设置定位数据源
        map.setLocationSource(this);
        //可触发定位并显示当前位置
        map.setMyLocationEnabled(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_location:
                // Re-centres on the user. The resulting camera move reverse geocodes a new start
                // point.
                isGetDriverPosition =false;
                startLocation();
                break;
            case R.id.btn_call:
                // A null or empty user id sends the user to login with request code 103. Otherwise
                // an order can only be placed after a departure time is set, and time stays at -1
                // until then.
                if(GlobalData.getInstance().getUserId() == null ||"".equals(GlobalData.getInstance().getUserId())){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent,103);
                    startSlideRightInAnim();
                }else if(time != -1){
                    callExpress();
                }else
                    Utils.showToast(mContext,"请选择出发时间");
                break;

            case R.id.btn_delivery:
                if(GlobalData.getInstance().getUserId() == null ||"".equals(GlobalData.getInstance().getUserId())){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent,103);
                    startSlideRightInAnim();
                }else {
                    //获取客服电话号码-拨打
                    String platPhone = (String) GlobalData.getInstance().getLoginMessage().get("platPhone");
                    if(!TextUtils.isEmpty(platPhone)){
                        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+platPhone));
                        startActivity(intent);
                        startSlideRightInAnim();
                    }
                }
                break;
            case R.id.tv_start:
                // Request code 100 marks a start-point search, and 101 below marks an end-point
                // search. onActivityResult tells them apart by this code.
                startActivityForResult(new Intent(mContext,SearchActivity.class),100);
                startSlideRightInAnim();
                break;

            case R.id.tv_end:
                startActivityForResult(new Intent(mContext,SearchActivity.class),101);
                startSlideRightInAnim();
                break;

            case R.id.ll_time:
                SelectDateDlalog selectDateDlalog = new SelectDateDlalog();
                selectDateDlalog.show(getChildFragmentManager(),"SelectDateDlalog");
                selectDateDlalog.setOnDateSelectedListener(new SelectDateDlalog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String data, String show) {
                        tv_time.setText(show);
                        // The dialog returns a machine date string for parsing and a display
                        // string for the label. The parsed milliseconds become the order's
                        // departure time.
                        time = TimeUtils.parseTimeMillisecond(data);
                    }
                });
                break;

            case R.id.ll_people_count:
                SelectNumberDialog selectNumberDialog = new SelectNumberDialog();
                selectNumberDialog.show(getChildFragmentManager(),"SelectNumberDialog");
                selectNumberDialog.setOnNunberSelectedListener(new SelectNumberDialog.OnNunberSelectedListener() {
                    @Override
                    public void onNunberSelected(int number) {
                        tv_people_count.setText(String.format(java.util.Locale.CHINA, "%d人", number));
                        peopCount = number;
                        // The fare scales with seat count, so it is redrawn only if a route price
                        // is already known. For example, a price of 20 with 3 seats gives 60.
                        if(price != null){
                            showPrice();
                        }
                    }
                });
                break;

            case R.id.headportrait:
                startActivity(new Intent(getActivity(), DriverHomeActivity.class));
                startSlideRightInAnim();
                break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccess(PaySuccess paySuccess){
        // Payment has succeeded, so the screen switches to the waiting state and its countdown.
        state = 0;
        changeUI();
    }
    /**
     * Receives every String posted on the default EventBus. Only JSON messages whose method field
     * is CP_U_PLUSH or SLL_USER_PUSH_ARREVR change anything. Both deserialize con into
     * orderDetail, and they set state 1 and state 2 respectively.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageComming(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String method = jsonObject.optString("method");
            JSONObject con = jsonObject.optJSONObject("con");
            if (method.equals("CP_U_PLUSH")) {
                Gson gson = new Gson();
                orderDetail = gson.fromJson(con.toString(), new TypeToken<CarpoolingOrderDetail>() {
                }.getType());
                state = 1;
                changeUI();
            }
            if(method.equals("SLL_USER_PUSH_ARREVR")){
                Gson gson = new Gson();
                orderDetail = gson.fromJson(con.toString(), new TypeToken<CarpoolingOrderDetail>() {
                }.getType());
                state = 2;
                changeUI();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据状态变换ui
     */
    private void changeUI() {
        // In the waiting state the booking controls are hidden. The camera listener is removed so
        // panning no longer moves the start point.
        if(state == 0){
            tv_msg_1.setText("正在通知车辆");
            tv_msg_2.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.GONE);
            btn_delivery.setVisibility(View.GONE);
            btn_call.setVisibility(View.GONE);
            map.setOnCameraChangeListener(null);
            EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "等待应答", true, false));

            //创建本地倒计时，时长为服务器返回的出发时间减去服务器当前时间
            if (startTime-curmilli<=0){
                // For a departure time that is now or past, the zero label is shown first. The
                // span from index 4 highlights only the time after the four-character prefix.
                String string = "剩余时间" + "00:00:00";
                SpannableString spannableString = StringUtils.getSpannableString(mContext, string, 4, string.length(), R.color.color_txt_orange);
                tv_msg_2.setText(spannableString);
            }
            // The countdown length is the server's start time minus the server's current time, so
            // the device clock does not matter. For example, 3,725,000 ms gives a first tick of
            // 3725 seconds, which secToTime formats.
            timer = new CountDownTimer(startTime-curmilli, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String string = String.format(java.util.Locale.CHINA, "剩余时间%s", TimeUtils.secToTime((int) (millisUntilFinished / 1000)));
                    SpannableString spannableString = StringUtils.getSpannableString(mContext, string, 4, string.length(), R.color.color_txt_orange);
                    tv_msg_2.setText(spannableString);
                }

                @Override
                public void onFinish() {

                }
            };
            timer.start();
        }else if(state == 1){
            ll_msg.setVisibility(View.GONE);
            iv_pin.setVisibility(View.GONE);
            tv_msg_2.setVisibility(View.GONE);
            driverHeadInfo.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.GONE);
            btn_delivery.setVisibility(View.GONE);
            btn_call.setVisibility(View.GONE);
            map.setOnCameraChangeListener(null);
            EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "待司机送达", true, false));
            driverHeadInfo.changeUI(orderDetail);
        }else if(state == 2){
            // Arrival resets the screen first, then opens the order detail with the pushed order
            // as an extra.
            reductionUI();
            mContext.startActivity(new Intent(mContext, CarpoolingOrderDetailActivity.class).putExtra("orderDetail", orderDetail));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void goBackEvent(GoBackEvent goBackEvent){
        reductionUI();
    }

    /**
     * 定位自己的位置
     */
    private void startLocation(){
        // Each fix re-centres the map and updates the start city, district and label. It relies on
        // activate having stored mListener, because the fix is also forwarded there to draw the
        // location dot.
        GaodeLocationUtil.getInstance().startLocation(new GaodeLocationUtil.AMapLocationSuccessListener() {
            @Override
            public void locationResult(AMapLocation amapLocation) {
                animateMap(amapLocation.getLatitude(),amapLocation.getLongitude());
                // startCity holds the city and startDistrict the district, matching the order
                // calcPrice sends them in. onActivityResult and onRegeocodeSearched fill them the
                // same way.
                startCity = amapLocation.getCity();
                startDistrict =amapLocation.getDistrict();
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                // The camera listener is attached only after the first fix. Camera moves before
                // that do not trigger reverse geocoding. reductionUI sets the flag again, so the
                // listener is reattached after a reset.
                if(isFirstLocation){
                    //地图控件移动监听事件
                    map.setOnCameraChangeListener(CarpoolingFragment.this);
                    isFirstLocation =false;
                }
                tv_start_location.setText(amapLocation.getPoiName());
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Code",requestCode+","+resultCode);
        if(requestCode ==999){
            // Request code 999 resets the screen once the evaluation screen returns.
            evaluationSuccess();
        }
        // Result code 102 carries a picked place, and the request code says whether it is the
        // start or the end. Any other result code except 104 is ignored.
        if(resultCode ==102 && data!=null){
            latitude = data.getDoubleExtra("latitude", 0);
            longitude = data.getDoubleExtra("longitude", 0);
            if(requestCode == 100){
                startLatLng = new LatLonPoint(latitude,longitude);
                startLocation = data.getStringExtra("location");
                startCity = data.getStringExtra("city");
                startDistrict= data.getStringExtra("county");
                // The camera move below will trigger reverse geocoding. This flag makes
                // onRegeocodeSearched keep the picked name and skip overwriting the picked start.
                isStartSelectAddress = true;
                animateMap(latitude,longitude);
            }else if(requestCode ==101){
                endLatLng = new LatLonPoint(latitude,longitude);
                endLocation = data.getStringExtra("location");
                endCity = data.getStringExtra("city");
                endDistrict= data.getStringExtra("county");
                isEndSelectAddress = true;
            }
            // Only a fresh end pick updates the end label. The flag is cleared right away, so
            // later start picks leave the label alone.
            if(!"".equals(endLocation) && isEndSelectAddress){
                tv_end_location.setText(endLocation);
                isEndSelectAddress = false;
            }
            // Runs after either pick. It returns early until both city and district pairs are set.
            calcPrice();
        }else if(resultCode ==104){
            // Result code 104 recomputes the price with the current start and end fields.
            calcPrice();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime so pay, arrival and back events arrive even
        // while the view is hidden. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        Log.e("CarpoolingFragment", "onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().post(new JumpTabSuccess());
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MapView is driven by this fragment's lifecycle methods: create, resume, pause, save
        // and destroy are each forwarded to it.
        mMapView.onDestroy();
        // A waiting order's countdown would otherwise keep ticking on the destroyed views.
        if (timer != null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
        Log.e("CarpoolingFragment", "onDestroy");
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
     * 评价结束后修改UI
     */
    private void evaluationSuccess(){
        reductionUI();
    }

    /**
     * 重置ui
     */
    private void reductionUI() {
        // Restores the tab bar. Then state and all route, price, time and seat fields return to
        // their initial values, and the booking views become visible again. endLocation text is
        // kept, but endCity and endLatLng are null, so calcPrice will not run until a new end
        // point is picked.
        EventBus.getDefault().post(new HiddenOrShowTabEvent(true, true, null, false, false));
        state =-1;
        // Removes markers and overlays drawn on the map.
        map.clear();
        isGetDriverPosition = true;
        isFirstLocation =true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Re-enables start-point updates from panning, which the waiting and accepted states
        // turned off.
        map.setOnCameraChangeListener(this);
        ib_location.setVisibility(View.VISIBLE);
        ll_location.setVisibility(View.VISIBLE);
        ll_bottom.setVisibility(View.VISIBLE);
        iv_pin.setVisibility(View.VISIBLE);
        ll_price.setVisibility(View.GONE);
        driverHeadInfo.setVisibility(View.GONE);
        tv_msg_2.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        btn_delivery.setVisibility(View.VISIBLE);
        startDistrict =null;
        startCity = null;
        endCity = null;
        endDistrict = null;
        endLatLng = null;
        orderNum = null;
        time = -1;
        price = null;
        peopCount = 1;
        // Re-locating re-centres the map, and the camera listener then reverse geocodes a fresh
        // start point. startCity and startDistrict are filled again there.
        startLocation();
        tv_msg_1.setText("从这里上车");
        tv_people_count.setText("1人");
        tv_end_location.setText("你要去哪儿");
    }

    /**
     * 移动屏幕中心到指定地点
     * @param latitude
     * @param longitude
     */
    private void animateMap(double latitude, double longitude) {
        LatLng dest = new LatLng(latitude,longitude);
        // Tilt and bearing are 0, so the view becomes flat and north-up again.
        CameraPosition cameraPosition = new CameraPosition(dest, 15f, 0, 0);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        map.animateCamera(cameraUpdate);
    }

    public CarpoolingFragment() {
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // Called by AMap after setMyLocationEnabled(true). The listener stored here is what
        // startLocation forwards fixes to.
        startLocation();
    }

    @Override
    public void deactivate() {

    }

    @Override
    public void onCameraChange(final CameraPosition cameraPosition) {

            // Hides the start bubble while the map is moving. onCameraChangeFinish shows it again.
            ll_msg.setVisibility(View.GONE);

    }

    @Override
    public void onCameraChangeFinish(final CameraPosition cameraPosition) {
            ll_msg.setVisibility(View.VISIBLE);
            // The map centre under the pin becomes the candidate start point.
            LatLng changeLocation = cameraPosition.target;
            LatLonPoint point = new LatLonPoint(changeLocation.latitude, changeLocation.longitude);
            AnimationUtil.beatingPoint(iv_pin);
            AnimationUtil.beatingPoint(ll_msg);
            getAddress(point);
        }

    /**
     * 响应逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
            geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
            // Shows a loading label until onRegeocodeSearched replaces it with the resolved name.
            tv_start_location.setText("正在获取地址...");
    }


    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only result code 1000 with a formatted address is used. Anything else leaves the loading
        // label in place.
        if (rCode == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                double addLatitude;
                double addLongitude;
                // The name and coordinates come from the first AOI, then the first POI. If there
                // are neither, the formatted address and street-number point are used, or without
                // a street-number point the map centre under the pin.
                if (regeocodeAddress.getAois().size() > 0) {
                    address = regeocodeAddress.getAois().get(0).getAoiName();
                    addLatitude = regeocodeAddress.getAois().get(0).getAoiCenterPoint().getLatitude();
                    addLongitude = regeocodeAddress.getAois().get(0).getAoiCenterPoint().getLongitude();
                } else if (regeocodeAddress.getPois().size() > 0) {
                    // Uses the string form of the first POI as the name.
                    address = "" + regeocodeAddress.getPois().get(0);
                    addLatitude = regeocodeAddress.getPois().get(0).getLatLonPoint().getLatitude();
                    addLongitude = regeocodeAddress.getPois().get(0).getLatLonPoint().getLongitude();
                } else {
                    address = regeocodeAddress.getFormatAddress();
                    LatLonPoint streetPoint = regeocodeAddress.getStreetNumber().getLatLonPoint();
                    addLatitude = streetPoint != null ? streetPoint.getLatitude() : map.getCameraPosition().target.latitude;
                    addLongitude = streetPoint != null ? streetPoint.getLongitude() : map.getCameraPosition().target.longitude;
                }
                tv_start_location.setText(address);
                // Set after a start was picked from search. The picked name replaces the geocoded
                // one, and the picked point and city are kept, so the flag is cleared and nothing
                // is overwritten.
                if(isStartSelectAddress){
                    tv_start_location.setText(startLocation);
                    isStartSelectAddress =false;
                    return;
                }
                startLocation = address;
                startLatLng = new LatLonPoint(addLatitude,addLongitude);
                startCity = regeocodeAddress.getCity();
                startDistrict = regeocodeAddress.getDistrict();
                // A new start point from panning recalculates the fare if an end point is already
                // known.
                calcPrice();
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * 计算费用
     */
    private void calcPrice() {
        // All four values are needed by the request. Without an end pick this returns silently,
        // with no dialog and no request.
        if(startCity == null || startDistrict == null || endCity == null ||endDistrict == null){
            return;
        }
        startProgressDialog("加载中...");
        RequestManager.calcPrice(startCity, startDistrict,
                endCity, endDistrict, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData result) {
                JSONObject jsonObject = result.getJsonObject();
                prices.clear();
                try {
                    JSONArray routes = jsonObject.getJSONArray("rList");
                    for (int i = 0; i < routes.length(); i++) {
                        JSONObject route;
                        // A non-object entry in rList becomes an empty object. It then yields a
                        // NaN price and empty start and end names instead of being skipped.
                        if (routes.optJSONObject(i) == null) {
                            route = new JSONObject();
                        } else {
                            route = routes.optJSONObject(i);
                        }
                        double price = route.optDouble("price");
                        String start = route.optString("start");
                        String end = route.optString("end");
                        Price routePrice = new Price();
                        routePrice.setPrice(price);
                        routePrice.setStrat(start);
                        routePrice.setEnd(end);
                        prices.add(routePrice);
                    }
                    // With no routes, the price layout is shown but no price is chosen, so there
                    // is no call button. With one route it is taken directly. With several, the
                    // user picks one in a dialog.
                    if (prices.size() < 1) {
                        price = null;
                        ll_price.setVisibility(View.VISIBLE);
                        btn_call.setVisibility(View.GONE);
                    } else if (prices.size() == 1) {
                        price = prices.get(0);
                        showPrice();
                    } else {
                        SelectRouteDialog routeDialog = new SelectRouteDialog(prices);
                        routeDialog.show(getChildFragmentManager(),"SelectRouteDialog");
                        routeDialog.setAction(new SelectRouteDialog.RouteSelectorAction() {
                            @Override
                            public void routeSelector(int position) {
                                // Position indexes the list captured when the dialog opened. A
                                // newer response clears and refills that same list.
                                price = prices.get(position);
                                showPrice();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResult() {
                super.onResult();
                // Closes the progress dialog opened at the start of this request.
                stopProgressDialog();
            }

            @Override
            public void onError(Call request, String errorMessage) {
                super.onError(request, errorMessage);
                Utils.showToast(mContext, errorMessage);
            }
        });
    }
    /**
     * 创建订单
     */
    private void callExpress() {
        startProgressDialog("加载中...");
        String uid = GlobalData.getInstance().getUserId();
        // Coordinates are passed longitude first, then latitude, for both points. The route names
        // come from the chosen price.
        RequestManager.callDriver(Utils.toInt(uid), peopCount, time, totalPrice, price.getStrat(),
                price.getEnd(), startLatLng.getLongitude(), startLatLng.getLatitude(), endLatLng.getLongitude(),
                endLatLng.getLatitude(), startLocation, endLocation, new HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResponse(ResultData result) {
                        JSONObject jsonObject = result.getJsonObject();
                        orderNum = jsonObject.optString("ordernum");
                        // Stored so that changeUI can build the countdown after PaySuccess moves
                        // state to 0.
                        startTime = jsonObject.optLong("startTime");
                        curmilli = jsonObject.optLong("curmilli");
                        if (orderNum != null) {
                            // The pay dialog gets the total and order number. Success is reported
                            // back through the PaySuccess event.
                            SelectPayMethodDialog payMethodDialog = new SelectPayMethodDialog(totalPrice, orderNum, mContext);
                            payMethodDialog.show(getChildFragmentManager(), "SelectPayMethodDialog");
                        }
                    }

                    @Override
                    public void onResult() {
                        super.onResult();
                        stopProgressDialog();
                    }

                    @Override
                    public void onError(Call request, String errorMessage) {
                        super.onError(request, errorMessage);
                        Utils.showToast(mContext, errorMessage);
                    }
                });
    }


    /**
     * 显示价格的布局
     */
    private void showPrice(){
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "确认呼叫", true, false));
        ll_price.setVisibility(View.VISIBLE);
        btn_call.setVisibility(View.VISIBLE);
        ib_location.setVisibility(View.GONE);
        btn_delivery.setVisibility(View.GONE);
        // Resets the departure time to now whenever the fare is redrawn, including after a
        // seat-count change. A time picked earlier is replaced.
        time = System.currentTimeMillis();
        String s ="";
        try {
            s = String.format(java.util.Locale.CHINA,"今天%s", TimeUtils.getTimeHM(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tv_time.setText(s);
        // For example, a route price of 35.5 with 3 seats gives 106.5, shown with two decimals as
        // 106.50.
        totalPrice = price.getPrice()*peopCount;
        String string =String.format(java.util.Locale.CHINA, "拼车费%.2f元", totalPrice);
        // The span covers from index 3 to the last character, so it highlights only the amount,
        // not the prefix or the trailing unit. The amount is drawn in red at 18dp.
        SpannableString spannableString = StringUtils.getSpannableString(mContext,string,3,string.length()-1,R.color.color_red, DensityUtil.dip2px(mContext,18));
        tv_price.setText(spannableString);
    }
}
