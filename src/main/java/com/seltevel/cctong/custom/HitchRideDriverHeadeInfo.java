/*
 * Compound view for a hitch-ride order's driver: avatar, name with plate, car type, rating, order
 * count, departure time with passenger count, start and end places and price, plus a call button.
 * changeUI fills every view from one order detail and stores the phone and driver id the click
 * handler relies on. The collapse icon and avatar behave as in DriverHeadInfo: the icon slides the
 * panel by its measured height, and the avatar opens the driver page with a role read from the
 * view tag.
 */
package com.seltevel.cctong.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.activity.DriverHomeActivity;
import com.seltevel.cctong.bean.CarpoolingOrderDetail;
import com.seltevel.cctong.util.AnimationUtil;
import com.seltevel.cctong.util.ImgTools;
import com.seltevel.cctong.util.TimeUtils;

import java.util.Locale;

public class HitchRideDriverHeadeInfo extends LinearLayout implements View.OnClickListener {

    private Context context;
    /**
     * 司机头象
     */
    private RoundedImageView headportrait;

    /**
     * 伸缩图标
     */
    private ImageView iv_shrinkage;

    /**
     * 司机详细信息
     */
    private LinearLayout ll_driver_info;
    /**
     * 显示或影藏司机详细信息关联控件
     */
    private LinearLayout ll_driver;

    /**
     * 司机名称及车牌号
     */
    private TextView tv_driver_name;
    /**
     * 车型
     */
    private TextView tv_car_style;
    /**
     * 司机评分
     */
    private TextView tv_score;
    /**
     * 订单量
     */
    private TextView tv_order_num;
    /**
     * 司机评分条
     */
    private RatingBar ratingbar;
    /**
     * 拨打电话
     */
    private ImageButton ib_call;
    /**
     * 开车时间
     */
    private TextView set_out_time;
    /**
     * 出发地点
     */
    private TextView tv_start_location;
    /**
     * 终点
     */
    private TextView tv_end_location;
    /**
     * 预计价格
     */
    private TextView tv_price;
    /**
     * 伸缩图标动画是否显示状态
     */
    private boolean isDriverInfoShow = true;
    /**
     * 司机详细信息电话
     */
    private String phone;
    /**
     * 司机id
     */
    private int driverId =-1;



    /**
     * The shorter constructors pass null attributes and style 0 down to this one. It keeps the
     * context for starting activities, then inflates the layout.
     */
    public HitchRideDriverHeadeInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public HitchRideDriverHeadeInfo(Context context) {
        this(context, null);
    }

    public HitchRideDriverHeadeInfo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化布局
     */
    private void init() {
        // attachToRoot true makes the inflated views children of this layout, so findViewById
        // below searches that tree.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_hitch_ride_header, this, true);
        iv_shrinkage = (ImageView) view.findViewById(R.id.iv_shrinkage);
        ll_driver_info = (LinearLayout) view.findViewById(R.id.ll_driver_info);
        ll_driver = (LinearLayout) view.findViewById(R.id.ll_driver);
        headportrait = (RoundedImageView) view.findViewById(R.id.headportrait);
        tv_driver_name = (TextView) view.findViewById(R.id.tv_driver_name);
        tv_car_style = (TextView) view.findViewById(R.id.tv_car_style);
        tv_score = (TextView) view.findViewById(R.id.tv_score);
        tv_order_num = (TextView) view.findViewById(R.id.tv_order_num);
        set_out_time = (TextView) view.findViewById(R.id.set_out_time);
        tv_start_location = (TextView) view.findViewById(R.id.tv_start_location);
        tv_end_location = (TextView) view.findViewById(R.id.tv_end_location);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        ratingbar = (RatingBar) view.findViewById(R.id.ratingbar);
        ib_call = (ImageButton) view.findViewById(R.id.ib_call);
        iv_shrinkage.setOnClickListener(this);
        headportrait.setOnClickListener(this);
        ib_call.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_shrinkage://显示或隐藏
                // The height is measured at click time. If the panel has not been laid out yet it
                // is 0, so the slide covers no distance.
                int h = ll_driver_info.getMeasuredHeight();
                // When shown, AnimationUtil gets 0 to -h to hide the panel; when hidden, it gets
                // -h to 0 to bring it back. The flag then flips so the next tap reverses.
                if (isDriverInfoShow) {
                    AnimationUtil.hiddenOrShowDriverInfo(ll_driver, 0, -h);
                    isDriverInfoShow = false;
                } else {
                    AnimationUtil.hiddenOrShowDriverInfo(ll_driver, -h, 0);
                    isDriverInfoShow = true;
                }
                break;

            case R.id.headportrait://司机详细信息
                // driverId starts at -1 and only changeUI sets it, so tapping the avatar does
                // nothing before the first update.
                if(driverId>=0) {
                    // The tag must be a String of digits. Any other type fails the cast, and
                    // non-numeric text makes parseInt throw.
                    String tag = (String) getTag();
                    int role = Integer.parseInt(tag);
                    context.startActivity(new Intent(context, DriverHomeActivity.class).putExtra("driverId", driverId).putExtra("role", role));
                }
                break;
            case R.id.ib_call://拨打电话
                // phone is null until changeUI runs. This header tests for null, not for an empty
                // string as DriverHeadInfo does.
                if (phone!=null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Stores the phone and driver id for the click handler, then fills each view. Calling it again
     * replaces every shown value.
     */
    public void changeUI(CarpoolingOrderDetail orderDetail){
        phone = orderDetail.getDphone();
        driverId = orderDetail.getDriverId();
        ImgTools.getInstance().getImgFromNetByUrl(orderDetail.getHeadUrl(), headportrait, R.mipmap.icon_default);
        // Locale.CHINA fixes number formatting whatever the device locale; the name and plate are
        // joined with one space.
        String name = String.format(Locale.CHINA, "%s %s", orderDetail.getDname(), orderDetail.getCarnum());
        tv_driver_name.setText(name);
        tv_car_style.setText(orderDetail.getCartypename());
        ratingbar.setRating(orderDetail.getScore());
        // The score is shown with one decimal, so 4.66 becomes "4.7", while the rating bar gets
        // the unrounded value.
        tv_score.setText(String.format(Locale.CHINA, "%.1f", orderDetail.getScore()));
        // %d needs an integer count; the unit suffix follows it directly.
        tv_order_num.setText(String.format(Locale.CHINA, "%d单", orderDetail.getOrderCount()));
        // TimeUtils builds the day part from both the start time and the current-time value
        // carried in the order. Hour and minute come from the start time alone.
        String timeDDMM = TimeUtils.getTimeDDMMAfterToday(orderDetail.getStartTime(), orderDetail.getCurmilli());
        int timeHour = TimeUtils.getTimeHour(orderDetail.getStartTime());
        int timeMinute = TimeUtils.getTimeMinute(orderDetail.getStartTime());
        // Hours and minutes are zero-padded to two digits, so 8 and 5 give "08:05". The passenger
        // count and its suffix follow, as in "... 08:05 3人".
        String str = String.format(Locale.CHINA, "%s %02d:%02d %d人", timeDDMM, timeHour, timeMinute, orderDetail.getStartNum());
        set_out_time.setText(str);
        // The area name goes into the start field and the city name into the end field.
        tv_start_location.setText(orderDetail.getAreaname());
        tv_end_location.setText(orderDetail.getCityname());
        // The price is shown with two decimals, so 12.5 becomes "12.50" followed by the currency
        // suffix.
        tv_price.setText(String.format(Locale.CHINA,"%.2f元",orderDetail.getOrdermoney()));
    }
}
