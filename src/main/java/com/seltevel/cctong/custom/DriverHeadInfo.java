/*
 * Compound view that shows the driver assigned to an order: avatar, name with plate, car type,
 * rating, order count and a notice line, plus a button to dial the driver. Either of two update
 * methods fills it, each reading the same values out of a server response. Those methods also
 * store the phone and driver id that the click handler later needs, so the avatar and call button
 * do nothing until one of them runs. A collapse icon slides the driver panel up by its measured
 * height and back down.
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
import com.seltevel.cctong.netty.nettybean.RobOrderSuccessRsp;
import com.seltevel.cctong.netty.nettybean.StartBillingRsp;
import com.seltevel.cctong.util.AnimationUtil;
import com.seltevel.cctong.util.ImgTools;

public class DriverHeadInfo extends LinearLayout implements View.OnClickListener {

    private Context context;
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
     * 司机头象
     */
    private RoundedImageView headportrait;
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
     * 通知
     */
    private TextView tv_notice;
    /**
     * 司机评分条
     */
    private RatingBar ratingbar;
    /**
     * 拨打电话
     */
    private ImageButton ib_call;
    /**
     * 伸缩图标动画是否显示状态
     */
    private boolean isDriverInfoShow = true;
    /**
     * 司机详细信息电话
     */
    private String dphone = "";
    /**
     * 司机id
     */
    private int driverId =-1;

    /**
     * Every constructor ends here: the shorter ones pass null attributes and style 0. This one
     * keeps the context used later to start activities, then inflates the layout.
     */
    public DriverHeadInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public DriverHeadInfo(Context context) {
        this(context, null);
    }

    public DriverHeadInfo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化布局
     */
    private void init() {
        // Inflating with attachToRoot true makes the layout's views children of this one and
        // returns this root. The lookups below search that tree.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_driver_head_info, this, true);
        iv_shrinkage = (ImageView) view.findViewById(R.id.iv_shrinkage);
        ll_driver_info = (LinearLayout) view.findViewById(R.id.ll_driver_info);
        ll_driver = (LinearLayout) view.findViewById(R.id.ll_driver);
        headportrait = (RoundedImageView) view.findViewById(R.id.headportrait);
        tv_driver_name = (TextView) view.findViewById(R.id.tv_driver_name);
        tv_car_style = (TextView) view.findViewById(R.id.tv_car_style);
        tv_score = (TextView) view.findViewById(R.id.tv_score);
        tv_order_num = (TextView) view.findViewById(R.id.tv_order_num);
        tv_notice = (TextView) view.findViewById(R.id.tv_notice);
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
                // The height is read at click time, so it reflects the laid-out size. Before
                // layout it is 0 and the slide has no distance.
                int h = ll_driver_info.getMeasuredHeight();
                // When shown, AnimationUtil gets 0 to -h; when hidden, it gets -h to 0. With h =
                // 200 that is 0 to -200, then -200 to 0. The flag flips so the next tap reverses
                // direction.
                if (isDriverInfoShow) {
                    AnimationUtil.hiddenOrShowDriverInfo(ll_driver, 0, -h);
                    isDriverInfoShow = false;
                } else {
                    AnimationUtil.hiddenOrShowDriverInfo(ll_driver, -h, 0);
                    isDriverInfoShow = true;
                }
                break;

            case R.id.headportrait://司机详细信息
                // driverId starts at -1 and only the two update methods set it, so the avatar
                // opens the driver page only after one of them has run.
                if(driverId>=0) {
                    // The role extra comes from this view's tag, which must be a String holding an
                    // integer. Any other tag type fails the cast, and non-numeric text makes
                    // parseInt throw.
                    String tag = (String) getTag();
                    int role = Integer.parseInt(tag);
                    context.startActivity(new Intent(context, DriverHomeActivity.class).putExtra("driverId", driverId).putExtra("role", role));
                }
                break;
            case R.id.ib_call://拨打电话
                // dphone starts empty, so the button does nothing until an update method stores a
                // number. ACTION_DIAL opens the dialer with the number filled in rather than
                // placing the call.
                if (!"".equals(dphone)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dphone));
                    context.startActivity(intent);
                }
                break;
        }
    }
    /**
     * 设置公示内容
     */
    public void changeNotice(String notice){
        tv_notice.setText(notice);
    }

    /**
     * 根据抢单成功响应改变UI
     */
    public void robOrderSuccessChangeUI(RobOrderSuccessRsp rsp){
        ImgTools.getInstance().getImgFromNetByUrl(rsp.getCon().getHeadUrl(), headportrait, R.mipmap.icon_default);
        // Order type 4 shows the merchant name alone. Every other type shows the driver name and
        // car number with one space between them.
        if (rsp.getCon().getOrderType()==4) {
            tv_driver_name.setText(rsp.getCon().getMername());
        } else {
            tv_driver_name.setText(rsp.getCon().getDname() + " " + rsp.getCon().getCarnum());
        }
        tv_car_style.setText(rsp.getCon().getCartypename());
        ratingbar.setRating(rsp.getCon().getScore());
        // Appending an empty string turns the score into its default text form, while the rating
        // bar receives the same value unformatted.
        tv_score.setText(rsp.getCon().getScore() + "");
        tv_order_num.setText(rsp.getCon().getOrderCount() + "单");
        // These two stored values are what the call button and avatar click handlers read later.
        dphone = rsp.getCon().getDphone();
        driverId = rsp.getCon().getDriverId();
    }

    /**
     * 根据开始计费更改UI
     */
    public void startBillingChangeUI(StartBillingRsp rsp){
        // Mirrors robOrderSuccessChangeUI field for field, reading from the billing-start response
        // instead. It also stores the phone and driver id for the click handler.
        ImgTools.getInstance().getImgFromNetByUrl(rsp.getCon().getHeadUrl(), headportrait, R.mipmap.icon_default);
        if (rsp.getCon().getOrderType() == 4) {
            tv_driver_name.setText(rsp.getCon().getMername());
        } else {
            tv_driver_name.setText(rsp.getCon().getDname() + " " + rsp.getCon().getCarnum());
        }
        tv_car_style.setText(rsp.getCon().getCartypename());
        ratingbar.setRating(rsp.getCon().getScore());
        tv_score.setText(rsp.getCon().getScore() + "");
        tv_order_num.setText(rsp.getCon().getOrderCount() + "单");
        dphone = rsp.getCon().getDphone();
        driverId = rsp.getCon().getDriverId();
    }
}
