/*
 * Builds the left slide-out menu: a header with the logged-in user's nickname and avatar, and rows
 * that each open their own activity. The layout is inflated and wired once per instance and then
 * reused, while the profile header is refilled both in init and on every onResume. That way,
 * changes made on other screens, such as the personal-info screen, show up when the menu comes
 * back. Every menu click starts its target activity and then plays the slide-right-in animation.
 */
package com.seltevel.cctong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.activity.AccountingRulesActivity;
import com.seltevel.cctong.activity.MyDeliveryActivity;
import com.seltevel.cctong.activity.MyJourneyActivity;
import com.seltevel.cctong.activity.MyTravelActivity;
import com.seltevel.cctong.activity.MyWalletActivity;
import com.seltevel.cctong.activity.PersonalInfoActivity;
import com.seltevel.cctong.activity.SettingActivity;
import com.seltevel.cctong.activity.ShareActivity;
import com.seltevel.cctong.base.BaseFragment;
import com.seltevel.cctong.custom.RoundedImageView;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.ImgTools;
import com.seltevel.cctong.util.ViewID;

import java.util.Map;

public class MenuLeftFragment  extends BaseFragment{
	/** 方案1：Fragment的布局文件 */
	private View rootView = null;
	@ViewID(id = R.id.headportrait)
	private RoundedImageView headportrait;
	@ViewID(id = R.id.tv_name)
	private TextView tv_name;
	@ViewID(id = R.id.tv_trip)
	private TextView tv_trip;
	@ViewID(id = R.id.tv_accounting_rules)
	private TextView tv_accounting_rules;
	@ViewID(id = R.id.tv_setting)
	private TextView tv_setting;
	@ViewID(id = R.id.tv_delivery)
	private TextView tv_delivery;
	@ViewID(id = R.id.tv_share)
	private TextView tv_share;
	@ViewID(id = R.id.tv_journey)
	private TextView tv_journey;
	@ViewID(id = R.id.tv_wallet)
	private TextView tv_wallet;
	
	/** 方案1：在onCreateView方法中初始化Fragment */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Only the first call inflates the layout and runs initViews, initEvents and init. Later
		// calls return the same cached view, so listeners are never attached twice.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_menu_left, container,
					false);
			initViews(rootView);
			initEvents(rootView);
			init(rootView);
		}
		//缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，
		//要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup)rootView.getParent();
		if(parent != null){
			parent.removeView(rootView);
		}
		return rootView;
	}


	@Override
	protected void init(View view) {
		super.init(view);
		// Fills the header right after the views are bound, before the first onResume.
		initUI();
	}


	@Override
	protected void initEvents(View view) {
		super.initEvents(view);
		headportrait.setOnClickListener(this);
		tv_trip.setOnClickListener(this);
		tv_accounting_rules.setOnClickListener(this);
		tv_setting.setOnClickListener(this);
		tv_delivery.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		tv_journey.setOnClickListener(this);
		tv_wallet.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the header on each return to the menu, so a nickname or avatar edited
		// elsewhere shows without rebuilding the view.
		initUI();
	}

	@SuppressWarnings("unchecked")
	private void initUI(){
		// The login data is an untyped map read from GlobalData. The nickname and headUrl entries
		// are cast to String, and that cast is what the unchecked-warning suppression covers.
		Map<String,Object> map = GlobalData.getInstance().getLoginMessage();
		// When no login data exists, the header keeps whatever it already shows.
		if(map!=null){
			String nickname = (String)map.get("nickname");
			String headimage = (String)map.get("headUrl");
			tv_name.setText(nickname);
			// Loads the avatar from its URL into the rounded image, with icon_default given to
			// ImgTools as the fallback image.
			ImgTools.getInstance().getImgFromNetByUrl(headimage, headportrait, R.mipmap.icon_default);
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Each case starts its screen before the slide-in animation, so the transition applies to
		// the activity just launched.
		switch (view.getId()) {
			case R.id.headportrait://点击头像跳转到个人信息界面
				startActivity(new Intent(getActivity(),PersonalInfoActivity.class));
				startSlideRightInAnim();
				break;
			case R.id.tv_delivery:
				startActivity(new Intent(getActivity(),MyDeliveryActivity.class));
				startSlideRightInAnim();
				break;
			case R.id.tv_trip:
				startActivity(new Intent(getActivity(),MyTravelActivity.class));
				startSlideRightInAnim();
				break;
			case R.id.tv_journey:
				startActivity(new Intent(getActivity(),MyJourneyActivity.class));
				startSlideRightInAnim();
				break;
			case R.id.tv_wallet:
				startActivity(new Intent(getActivity(),MyWalletActivity.class));
				startSlideRightInAnim();
				break;
			case R.id.tv_accounting_rules:
				startActivity(new Intent(getActivity(),AccountingRulesActivity.class));
				startSlideRightInAnim();
				break;
			case R.id.tv_share:
				startActivity(new Intent(getActivity(),ShareActivity.class));
				startSlideRightInAnim();
				break;
			case R.id.tv_setting://设置界面
				startActivity(new Intent(getActivity(),SettingActivity.class));
				startSlideRightInAnim();
				break;
		}
	}

}
