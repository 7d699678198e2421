/*
 * Bottom-styled dialog for choosing a sex, coded 1 for the man button and 0 for the woman button.
 * The value from setSex picks the first highlight in onCreateView, and taps on the two buttons
 * change both sex and the highlight. Confirm hands the current value to SexSelectorAction before
 * dismissing, while cancel only dismisses. An outside touch doesn't cancel it.
 */
package com.seltevel.cctong.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevel.cctong.R;

public class SexSelectorDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Defaults to 0, so without a setSex call before the view is created the woman button starts
	 * highlighted.
	 */
	private int sex;
	private TextView cancle_btn;
	private TextView confirm_btn;
	private TextView man_btn;
	private TextView woman_btn;
	private SexSelectorAction sexSelectorAction;

	public interface SexSelectorAction {
		void selectSexVal(int sex);
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setSexSelectorAction(SexSelectorAction sexSelectorAction) {
		this.sexSelectorAction = sexSelectorAction;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_custom_sex_selector, null);
		cancle_btn = (TextView) v.findViewById(R.id.cancle_btn);
		cancle_btn.setOnClickListener(this);

		confirm_btn = (TextView) v.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(this);

		man_btn = (TextView) v.findViewById(R.id.man_btn);
		man_btn.setOnClickListener(this);

		woman_btn = (TextView) v.findViewById(R.id.woman_btn);
		woman_btn.setOnClickListener(this);

		// Highlights whatever setSex stored before the view was made.
		changeSexBtn(sex);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		getDialog().setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.woman_btn:
			sex = 0;
			changeSexBtn(sex);
			break;
		case R.id.man_btn:
			sex = 1;
			changeSexBtn(sex);
			break;
		case R.id.confirm_btn:
			// With no callback set, confirm still dismisses and the choice is dropped.
			if (sexSelectorAction != null) {
				sexSelectorAction.selectSexVal(sex);
			}
			dismiss();
			break;
		case R.id.cancle_btn:
			dismiss();
			break;
		}
	}

	/**
	 * Resets both buttons to the color_txt_9 colour at 16sp, then makes the chosen one blue at
	 * 20sp. A value other than 0 or 1 leaves neither highlighted.
	 */
	private void changeSexBtn(int sex) {
		man_btn.setTextColor(getResources().getColor(R.color.color_txt_9));
		man_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		woman_btn.setTextColor(getResources().getColor(R.color.color_txt_9));
		woman_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		if (sex == 1) {
			man_btn.setTextColor(getResources()
					.getColor(R.color.color_txt_blue));
			man_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		} else if (sex == 0) {
			woman_btn.setTextColor(getResources().getColor(
					R.color.color_txt_blue));
			woman_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}
	}
}
