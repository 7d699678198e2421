/*
 * Hosts the main screen's service tabs and swaps the matching fragment into the navigation
 * container, starting on carpooling. It also starts CoreService and registers with EventBus when
 * created, and undoes both when destroyed. On each resume it asks the server whether the user has
 * an open order (isTriver == 1). If so, pullPageDataJump jumps to that order's tab. When a
 * JumpTabSuccess event next arrives, pullPageData fetches the order state once and posts it as a
 * typed event for the child screens. Other events from child screens hide or show the tab bar and
 * the two title bars.
 */
package com.seltevel.cctong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevel.cctong.MainActivity;
import com.seltevel.cctong.R;
import com.seltevel.cctong.activity.LoginActivity;
import com.seltevel.cctong.activity.MessageCenterActivity;
import com.seltevel.cctong.base.BaseFragment;
import com.seltevel.cctong.dialog.MessageDialog;
import com.seltevel.cctong.eventbus.CancelOrderEvent;
import com.seltevel.cctong.eventbus.GoBackEvent;
import com.seltevel.cctong.eventbus.HiddenOrShowTabEvent;
import com.seltevel.cctong.eventbus.JumpTabSuccess;
import com.seltevel.cctong.netty.CoreService;
import com.seltevel.cctong.netty.nettybean.NoticeUserToPay;
import com.seltevel.cctong.netty.nettybean.RobOrderSuccessRsp;
import com.seltevel.cctong.netty.nettybean.StartBillingRsp;
import com.seltevel.cctong.netty.nettybean.WaitForTheReply;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ContentFragment extends BaseFragment{
	/**
	 * Cached so the tab fragments and listeners are set up only once, even when onCreateView runs
	 * again.
	 */
	private View rootView = null;     //缓存Fragment view

	@ViewID(id = R.id.back_btn)
	private ImageButton back_btn;
    @ViewID(id = R.id.right_btn)
	private ImageButton right_btn;
    @ViewID(id = R.id.tv_fast_train)
	private TextView tv_fast_train;
    @ViewID(id = R.id.tv_delivery)
	private TextView tv_delivery;
    @ViewID(id = R.id.tv_designated_driver)
	private TextView tv_designated_driver;
    @ViewID(id = R.id.tv_carpooling)
	private TextView tv_carpooling;
    @ViewID(id = R.id.tv_special_car)
	private TextView tv_special_car;
    @ViewID(id = R.id.tv_wash_car)
	private TextView tv_wash_car;
    @ViewID(id = R.id.tv_hitch_ride)
	private TextView tv_hitch_ride;

    @ViewID(id = R.id.ll_tab)
	private LinearLayout ll_tab;
    @ViewID(id = R.id.rl_title_1)
	private RelativeLayout rl_title_1;
    @ViewID(id = R.id.rl_title_2)
	private RelativeLayout rl_title_2;
    @ViewID(id = R.id.ib_cancle)
    private ImageButton ib_cancle;
    @ViewID(id = R.id.tv_right)
    private TextView tv_right;

    @ViewID(id = R.id.tv_title)
    private TextView tv_title;


    /**
     * Stored from the last getErrorDataForUser response; 1 means the user has an order in
     * progress. It also gates the one-time state pull in JumpTabSuccess.
     */
    private int isTriver;
    /**
     * Makes sure the order-state pull after a tab switch happens only for the first JumpTabSuccess
     * event.
     */
    private boolean isFirstPullPageData = true;

    /**
     * Each tag names its fragment in the activity's fragment manager and its back-stack entry, so
     * a fragment already created can be found and reused.
     */
    private static final String TAG_FAST_TRAIN = "fast_train";
    private static final String TAG_DESIGNATED_DRIVER = "designated_driver";
    private static final String TAG_CARPOOLLING = "carpooling";
    private static final String TAG_DELIVERY = "delivery";
    private static final String TAG_SPECIAL_CAR = "special_car";
    private static final String TAG_WASH_CAR = "wash_car";
    private static final String TAG_HITCH_RIDE = "hitch_ride";

    private static final int CONTAINER = R.id.navigate_container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_content, container, false);
			initViews(rootView);
			initEvents(rootView);
            init(rootView);
        }
		// A view can have only one parent, so the cached view is detached from its old container
		// before being handed back.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}
        return rootView;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscribers below get events for
        // the whole life of the fragment, not only while it is visible.
        EventBus.getDefault().register(this);
        Intent service = new Intent(mContext, CoreService.class);
	    mContext.startService(service);
	}

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so an order in progress moves the user to its tab
        // again.
        getErrorDataForUser();
    }

    private void getErrorDataForUser(){
        RequestManager.getErrorDataForUser( Utils.toInt(GlobalData.getInstance().getUserId()), new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData response) {
                JSONObject obj = response.getJsonObject();
                // optInt gives 0 when the field is absent, so a missing flag is treated as having
                // no open order.
                isTriver = obj.optInt("isTriver");
                if (isTriver == 1) {
                   pullPageDataJump();
                }
            }
        });
    }

    /**
     * 如果用户有订单服务
     * @param orderType
     */
    private void JumpTab(int orderType){
        // Only order types 0, 2, 3 and 4 switch tabs; any other type leaves the current tab. A response
        // without orderType reads as 0 and selects the fast train tab.
        switch (orderType){
            case 0://快车
                navigateToFastTrain();
                break;
            case 2://专车
                navigateToSpecialCar();
                break;
            case 3://代驾
                navigateToDesignatedDriver();
                break;
            case 4://洗车
                navigateToWashCar();
                break;
            default:
                break;
        }
    }

    /**
     * 查询下订单请求
     */
    private void pullPageDataJump() {
        String userId = GlobalData.getInstance().getUserId();
        // A null user id fails the second test, because "".equals(null) is false; both null and
        // empty ids skip the request.
        if (!"".equals(userId) && userId != null) {
            RequestManager.pullPageData(Utils.toInt(userId), 0, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData response) {
                    // Left the screen, or its state is saved: no tab switch now; onResume asks again.
                    if (getActivity() == null || isStateSaved()) {
                        return;
                    }
                    JSONObject obj = response.getJsonObject();
                    // The response's orderType picks the tab in JumpTab; an absent field reads as
                    // 0.
                    int orderType =obj.optInt("orderType");
                    JumpTab(orderType);
                }

                @Override
                public void onError(Call call, String errorCode) {
                    super.onError(call, errorCode);
                    Utils.showToast(mContext, errorCode);
                }
            });
        }
    }

    /**
     * 查询下订单请求s
     */
    private void pullPageData() {
        String userId = GlobalData.getInstance().getUserId();
        if (!"".equals(userId) && userId != null) {
            // Uses the same request as pullPageDataJump, but reads "state" and turns the response
            // into the event type the order screens subscribe to.
            RequestManager.pullPageData(Utils.toInt(userId), 0, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData response) {
                    JSONObject obj = response.getJsonObject();
                    // Missing state reads as 0, so such a response is posted as a WaitForTheReply
                    // event.
                    int state = obj.optInt("state");
                    switch (state) {
                        case 0:
                            // State 0 decodes the whole object as WaitForTheReply, while the other
                            // states wrap the same object as the con part of a response bean.
                            WaitForTheReply waitForTheReply = new Gson().fromJson(obj.toString(), new TypeToken<WaitForTheReply>() {
                            }.getType());
                            EventBus.getDefault().post(waitForTheReply);
                            break;
                        case 1:
                        case 2:
                            // States 1 and 2 both become a RobOrderSuccessRsp whose con holds the
                            // whole response object.
                            RobOrderSuccessRsp robOrderSuccessRsp = new RobOrderSuccessRsp();
                            RobOrderSuccessRsp.ConBean con = new Gson().fromJson(obj.toString(), new TypeToken<RobOrderSuccessRsp.ConBean>() {
                            }.getType());
                            robOrderSuccessRsp.setCon(con);
                            EventBus.getDefault().post(robOrderSuccessRsp);
                            break;
                        case 3:
                        case 4:
                            // States 3 and 4 both become a StartBillingRsp built the same way.
                            StartBillingRsp startBillingRsp = new StartBillingRsp();
                            StartBillingRsp.ConBean con_s = new Gson().fromJson(obj.toString(), new TypeToken<StartBillingRsp.ConBean>() {
                            }.getType());
                            startBillingRsp.setCon(con_s);
                            EventBus.getDefault().post(startBillingRsp);
                            break;
                        case 5:
                            // State 5 becomes a NoticeUserToPay; states above 5 or below 0 post
                            // nothing.
                            NoticeUserToPay noticeUserToPay = new NoticeUserToPay();
                            NoticeUserToPay.ConBean payCon = new Gson().fromJson(obj.toString(), new TypeToken<NoticeUserToPay.ConBean>() {
                            }.getType());
                            noticeUserToPay.setCon(payCon);
                            EventBus.getDefault().post(noticeUserToPay);
                            break;
                        default:
                            break;
                    }
                }
                @Override
                public void onError(Call call, String errorCode) {
                    super.onError(call, errorCode);
                    Utils.showToast(mContext, errorCode);
                }
            });
        }
    }

    /**
     * 标签切换成功后，首次拉取订单状态并分发给各界面
     * @param JumpTabSuccess
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void JumpTabSuccess(JumpTabSuccess JumpTabSuccess){
        // Pulls only when the last resume reported an open order; the flag is cleared once the
        // request is sent, even if it later fails.
        if (isFirstPullPageData && isTriver == 1) {
            pullPageData();
            isFirstPullPageData = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with onCreate: the EventBus registration and the service started there are both
        // ended here.
        EventBus.getDefault().unregister(this);
        Intent service = new Intent(mContext, CoreService.class);
        mContext.stopService(service);
    }

    @Override
    protected void init(View view) {
        super.init(view);
        // Carpooling, index 2 in setNavBg, is the tab shown first.
        navigateToCarpooling();
    }

    @Override
    protected void initEvents(View view) {
        super.initEvents(view);
        // Every control uses this fragment as its listener, and onClick dispatches by view id.
        back_btn.setOnClickListener(this);
        right_btn.setOnClickListener(this);
        tv_fast_train.setOnClickListener(this);
        tv_delivery.setOnClickListener(this);
        tv_designated_driver.setOnClickListener(this);
        tv_carpooling.setOnClickListener(this);
        tv_special_car.setOnClickListener(this);
        tv_wash_car.setOnClickListener(this);
        tv_hitch_ride.setOnClickListener(this);
        ib_cancle.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_designated_driver://代驾
                navigateToDesignatedDriver();
                break;
            case R.id.back_btn://侧滑
                    // A user with no id is sent to login; otherwise the host activity, cast to
                    // MainActivity, toggles its side menu.
                    if (GlobalData.getInstance().getUserId()==null||"".equals(GlobalData.getInstance().getUserId())){
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        startSlideRightInAnim();
                    }else {
                        ((MainActivity)getActivity()).toggle();
                    }
                break;
            case R.id.right_btn://消息
                // The message center also needs a signed-in user and falls back to login the same
                // way.
                if (GlobalData.getInstance().getUserId()==null||"".equals(GlobalData.getInstance().getUserId())){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    startSlideRightInAnim();
                }else {
                    startActivity(new Intent(getActivity(), MessageCenterActivity.class));
                    startSlideRightInAnim();
                }
                break;
            case R.id.tv_carpooling://拼车
                navigateToCarpooling();
                break;
                case R.id.ib_cancle:
                    // Puts back the normal title bar and tab row, then posts GoBackEvent so the
                    // active child screen can step back.
                    rl_title_1.setVisibility(View.VISIBLE);
                    rl_title_2.setVisibility(View.GONE);
                    ll_tab.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new GoBackEvent());
                break;
                case R.id.tv_right://取消订单
                // The cancel request is only posted after the user confirms in this dialog;
                // choosing cancel just closes it.
                final MessageDialog messageDialog = new MessageDialog("提示", "您要取消该订单吗？", null,"确定","取消");
                messageDialog.show(getChildFragmentManager(), "MessageDialog");
                messageDialog.setMessageDialogAction(new MessageDialog.MessageDialogAction() {
                    @Override
                    public void confirmOnClick() {
                        // The fragment that owns the order handles CancelOrderEvent; this screen
                        // only relays the user's choice.
                        EventBus.getDefault().post(new CancelOrderEvent());
                        messageDialog.dismiss();
                    }
                    @Override
                    public void cancelOnClick() {
                        messageDialog.dismiss();
                    }
                });
                break;
            case R.id.tv_delivery://配送
                navigateToDelivery();
                break;
            case R.id.tv_fast_train://快车
                navigateToFastTrain();
                break;
            case R.id.tv_special_car://专车
                navigateToSpecialCar();
                break;
            case R.id.tv_wash_car://洗车
                navigateToWashCar();
                break;
            case R.id.tv_hitch_ride://顺风车
                navigateToHitchRide();
                break;
            default:break;
        }
    }

    private void replaceFragment(FragmentManager fm, Fragment fg, String tag) {
        // Replaces whatever is in the container and records a back-stack entry under the tab's
        // tag, so each tab switch, even to the same tab, adds one entry that back navigation pops.
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(CONTAINER, fg, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * 快车
     */
    private  void navigateToFastTrain(){
        setNavBg(0);
        String tag = TAG_FAST_TRAIN;
        // Looks the tab up in the activity's fragment manager by tag and creates it only if
        // absent, so an earlier instance is reused with its state. Each navigateTo method follows
        // this pattern with its own index and fragment class.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fg = fm.findFragmentByTag(tag);
        if (fg == null) {
            fg = new FastTrainFragment();
        }
        replaceFragment(fm, fg, tag);
    }
    /**
     * 代驾
     */
    private  void navigateToDesignatedDriver(){
        setNavBg(1);
        String tag = TAG_DESIGNATED_DRIVER;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fg = fm.findFragmentByTag(tag);
        if (fg == null) {
            fg = new DesignatedDriverFragment();
        }
        replaceFragment(fm, fg, tag);
    }
    /**
     * 拼车
     */
    private  void navigateToCarpooling(){
        setNavBg(2);
        String tag = TAG_CARPOOLLING;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fg = fm.findFragmentByTag(tag);
        if (fg == null) {
            fg = new CarpoolingFragment();
        }
        replaceFragment(fm, fg, tag);
    }
    /**
     * 物流
     */
    private  void navigateToDelivery(){
        setNavBg(3);
        String tag = TAG_DELIVERY;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fg = fm.findFragmentByTag(tag);
        if (fg == null) {
            fg = new DeliveryFragment();
        }
        replaceFragment(fm, fg, tag);
    }
    /**
     * 专车
     */
    private  void navigateToSpecialCar(){
        setNavBg(4);
        String tag = TAG_SPECIAL_CAR;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fg = fm.findFragmentByTag(tag);
        if (fg == null) {
            fg = new SpecialCarFragment();
        }
        replaceFragment(fm, fg, tag);
    }
    /**
     * 洗车
     */
    private  void navigateToWashCar(){
        setNavBg(5);
        String tag = TAG_WASH_CAR;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fg = fm.findFragmentByTag(tag);
        if (fg == null) {
            fg = new WashCarFragment();
        }
        replaceFragment(fm, fg, tag);
    }
    /**
     * 顺风车
     */
    private  void navigateToHitchRide(){
        setNavBg(6);
        String tag = TAG_HITCH_RIDE;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fg = fm.findFragmentByTag(tag);
        if (fg == null) {
            fg = new HitchRideFragment();
        }
        replaceFragment(fm, fg, tag);
    }

    /**
     * All tabs are reset to the unselected look first, then one is highlighted: 0 fast train,
     * 1 designated driver, 2 carpooling, 3 delivery, 4 special car, 5 wash, 6 hitch ride. Any other value leaves none highlighted.
     */
    private void setNavBg(int position){
        tv_fast_train.setTextColor(getResources().getColor(R.color.color_txt_5));
        tv_designated_driver.setTextColor(getResources().getColor(R.color.color_txt_5));
        tv_carpooling.setTextColor(getResources().getColor(R.color.color_txt_5));
        tv_delivery.setTextColor(getResources().getColor(R.color.color_txt_5));
        tv_special_car.setTextColor(getResources().getColor(R.color.color_txt_5));
        tv_wash_car.setTextColor(getResources().getColor(R.color.color_txt_5));
        tv_hitch_ride.setTextColor(getResources().getColor(R.color.color_txt_5));

        // Resetting to a plain color also clears the bordered drawable left on the last selected
        // tab.
        tv_fast_train.setBackgroundColor(getResources().getColor(R.color.color_title));
        tv_designated_driver.setBackgroundColor(getResources().getColor(R.color.color_title));
        tv_carpooling.setBackgroundColor(getResources().getColor(R.color.color_title));
        tv_delivery.setBackgroundColor(getResources().getColor(R.color.color_title));
        tv_special_car.setBackgroundColor(getResources().getColor(R.color.color_title));
        tv_wash_car.setBackgroundColor(getResources().getColor(R.color.color_title));
        tv_hitch_ride.setBackgroundColor(getResources().getColor(R.color.color_title));
        switch (position){
            case 0:
                tv_fast_train.setBackgroundResource(R.drawable.corners_border_tab);
                tv_fast_train.setTextColor(getResources().getColor(R.color.color_button_default));
                break;
            case 1:
                tv_designated_driver.setBackgroundResource(R.drawable.corners_border_tab);
                tv_designated_driver.setTextColor(getResources().getColor(R.color.color_button_default));
                break;
            case 2:
                tv_carpooling.setBackgroundResource(R.drawable.corners_border_tab);
                tv_carpooling.setTextColor(getResources().getColor(R.color.color_button_default));
                break;
            case 3:
                tv_delivery.setBackgroundResource(R.drawable.corners_border_tab);
                tv_delivery.setTextColor(getResources().getColor(R.color.color_button_default));
                break;
            case 4:
                tv_special_car.setBackgroundResource(R.drawable.corners_border_tab);
                tv_special_car.setTextColor(getResources().getColor(R.color.color_button_default));
                break;
            case 5:
                tv_wash_car.setBackgroundResource(R.drawable.corners_border_tab);
                tv_wash_car.setTextColor(getResources().getColor(R.color.color_button_default));
                break;
            case 6:
                tv_hitch_ride.setBackgroundResource(R.drawable.corners_border_tab);
                tv_hitch_ride.setTextColor(getResources().getColor(R.color.color_button_default));
                break;
        }
    }

    /**
     * TAB 隐藏OR显示
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hiddenTabOrShowEvent(HiddenOrShowTabEvent event){
        // Exactly one of the two title bars is visible after each event.
        if (event.isShowTitle()){
            rl_title_1.setVisibility(View.VISIBLE);
            rl_title_2.setVisibility(View.GONE);
        }else{
            rl_title_2.setVisibility(View.VISIBLE);
            rl_title_1.setVisibility(View.GONE);
        }
        // The back and cancel-order buttons are shown or hidden separately, as the event's flags
        // say.
        ib_cancle.setVisibility(event.isLeftShow()?View.VISIBLE:View.GONE);
        tv_right.setVisibility(event.isRightShow()?View.VISIBLE:View.GONE);
        tv_title.setText(event.getTitle());
        // Child screens hide the tab row while they show an order, and ib_cancle shows it again.
        if (event.isShowTab()){
            ll_tab.setVisibility(View.VISIBLE);
        }else{
            ll_tab.setVisibility(View.GONE);
        }
    }


}
