/*
 * Settings screen that shows the customer-service number taken from the saved login message and
 * sends each row tap to its own screen through one shared click handler. Rows open their screens
 * with a slide-in animation, and the service row opens the dialer. The exit text logs the user out
 * by clearing the saved user id, phone and login message, then closes the screen and toggles the
 * main sliding menu.
 */
package com.seltevel.cctong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevel.cctong.MainActivity;
import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.ViewID;

public class SettingActivity extends BaseActivity {
    @ViewID(id = R.id.rl_mobile)
    private RelativeLayout rl_mobile;
    @ViewID(id = R.id.rl_feedback)
    private RelativeLayout rl_feedback;
    @ViewID(id = R.id.rl_platform_agreement)
    private RelativeLayout rl_platform_agreement;
    @ViewID(id = R.id.rl_about_us)
    private RelativeLayout rl_about_us;
    @ViewID(id = R.id.rl_current_version)
    private RelativeLayout rl_current_version;
    @ViewID(id = R.id.rl_customer_service)
    private RelativeLayout rl_customer_service;
    @ViewID(id = R.id.tv_exit)
    private TextView tv_exit;
    @ViewID(id = R.id.tv_phone)
    private TextView tv_phone;
    private String platPhone;  //客服热线
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle("设置", R.mipmap.back_btn,null);
        // Read once in init from the stored login message. A missing value leaves platPhone null,
        // which the dial case checks before use.
        platPhone = (String) GlobalData.getInstance().getLoginMessage().get("platPhone");
        tv_phone.setText(platPhone);
    }


    @Override
    protected void initEvents() {
        super.initEvents();
        // This activity is the listener for every row and for the exit text, so all taps arrive at
        // onClick and are told apart by view id.
        rl_mobile.setOnClickListener(this);
        rl_feedback.setOnClickListener(this);
        rl_platform_agreement.setOnClickListener(this);
        rl_about_us.setOnClickListener(this);
        rl_current_version.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
        rl_customer_service.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        
        switch (v.getId()) {
            case R.id.rl_mobile:
                startActivity(new Intent(this, ChangeMobilePhoneActivity.class));
                startSlideRightInAnim();
                break;
            case R.id.rl_feedback:
                startActivity(new Intent(this,AdviceFeedback.class));
                startSlideRightInAnim();
                break;
            case R.id.rl_platform_agreement:
                startActivity(new Intent(this,PlatformAgreementActivity.class));
                startSlideRightInAnim();
                break;
            case R.id.rl_about_us:
                startActivity(new Intent(this,AboutUsActivity.class));
                startSlideRightInAnim();
                break;
            case R.id.rl_customer_service:
                // Only dials when a non-empty number was loaded. ACTION_DIAL opens the dialer with
                // the number filled in and does not place the call itself.
                if(platPhone != null && !"".equals(platPhone )){
                    Intent intent_phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + platPhone)); //跳转到拨号界面，同时传递电话号码
                    startActivity(intent_phone);
                }
                break;
            case R.id.tv_exit:
                // Stored login data is cleared before the screen closes, so later reads see an
                // empty user id and phone and no login message. The static sliding menu on
                // MainActivity is toggled after finishing.
                GlobalData.getInstance().saveUserId("");
                GlobalData.getInstance().savePhone("");
                GlobalData.getInstance().saveLoginMessage(null);
                finishWithAnim();
                MainActivity.slidingMenu.toggle();
                break;
            default:
                break;
        }
    }

}
