/*
 * Shows a bottom-styled dialog with camera, album and cancel entries, and reports the chosen image
 * source to a listener set through setHeadPortraitSelectorAction. Picking a source only calls the
 * listener, with "1" for camera or "0" for album, and leaves the dialog open. Only the cancel
 * entry dismisses it, and touches outside the dialog do nothing.
 */
package com.seltevel.cctong.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevel.cctong.R;

/**
 * HeadPortraitSelectorDialog to alter head portrait
 */


public class HeadPortraitSelectorDialog extends DialogFragment implements View.OnClickListener {

    /**
     * 拍照
     */
    private TextView takingpictures_btn;
    /**
     * 相册
     */
    private TextView photoalbum_btn;
    /**
     * 取消按钮
     */
    private TextView cancle_btn;

    /**
     * Optional; while it is null, tapping either source entry does nothing.
     */
    private HeadPortraitSelectorAction headPortraitSelectorAction;


    public interface HeadPortraitSelectorAction {
        /**
         * 选择图片来源："1" 拍照，"0" 相册
         *
         * @param val
         */
        void selectVal(String val);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before onCreateView, because the dialog's frame and theme have to
        // be chosen before its window is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's own layout size is not applied;
        // onActivityCreated sizes the window instead.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_custom_headportrait_selector, null);
        cancle_btn = (TextView) view.findViewById(R.id.cancle_btn);
        cancle_btn.setOnClickListener(this);
        takingpictures_btn = (TextView) view.findViewById(R.id.takingpictures_btn);
        takingpictures_btn.setOnClickListener(this);
        photoalbum_btn = (TextView) view.findViewById(R.id.photoalbum_btn);
        photoalbum_btn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Full width and content height make the panel span the screen. This runs after the dialog
        // exists, which is why it is not done in onCreateView.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.takingpictures_btn: {
                if (headPortraitSelectorAction != null) {
                    headPortraitSelectorAction.selectVal("1");
                }
                break;
            }
            case R.id.photoalbum_btn: {
                if (headPortraitSelectorAction != null) {
                    headPortraitSelectorAction.selectVal("0");
                }
                break;
            }
            case R.id.cancle_btn: {
                dismiss();
                break;
            }
        }
    }


    public void setHeadPortraitSelectorAction(HeadPortraitSelectorAction headPortraitSelectorAction) {
        this.headPortraitSelectorAction = headPortraitSelectorAction;
    }
}
