/*
 * Lets a passenger file a complaint. A list of seven fixed reasons is shown, and tapping a row
 * marks exactly one of them. On confirm, the code reads the marked reason and the free-text box,
 * then posts them. The user id comes from GlobalData. The accused person's id, the order type and
 * the order id come from the launching Intent, and each becomes -1 when that extra is absent.
 * addComplaint only sends when both order extras were supplied. A successful response shows the
 * server's message and closes the screen.
 */
package com.seltevel.cctong.ridemodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.base.BaseApplication;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.ridemodule.adapter.ComplaintsAdapter;
import com.seltevel.cctong.ridemodule.entity.ComplaintsClass;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;
import com.seltevel.cctong.view.ListForScoroller;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 描述: 乘客投诉页面
 */

public class ComplaintsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewID(id = R.id.listview)
    private ListForScoroller mList;
    private ComplaintsAdapter complaintsAdapter;
    /**
     * Rows backing the adapter. Each item's select flag is the only record of the chosen reason,
     * and both the adapter and onClick read it.
     */
    private List<ComplaintsClass> mListData = new ArrayList<>();
    @ViewID(id = R.id.confirm_btn)
    private TextView confirm_btn;
    @ViewID(id = R.id.et_content)
    private EditText et_content;
    //当前用户的id
    private int userId;
    //被投诉的人员的id
    private int coverId;
    //用户选择的投诉内容
    private String selectContent;
    //用户填写的具体内容，选择"其他"时必须填写
    private String description;
    //订单类型
    private int orderType;
    //订单的id
    private int orderId;
    /**
     * Set to true once onClick finds any selected row, and it stays true for later presses of the
     * button.
     */
    private boolean isHasSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews binds the @ViewID fields, and init and
        // initEvents use those fields, so this order must hold.
        setContentView(R.layout.activity_complaints);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("我要投诉", R.mipmap.back_btn, "");
        userId = Utils.toInt(GlobalData.getInstance().getUserId());
        // -1 marks a missing extra, and the value is passed on to the request unchanged.
        coverId = getIntent().getIntExtra("coverId", -1);
        // Seven rows in fixed order. The last one, index 6, is "其他", which onClick treats
        // specially by its position.
        mListData.add(new ComplaintsClass());
        mListData.add(new ComplaintsClass());
        mListData.add(new ComplaintsClass());
        mListData.add(new ComplaintsClass());
        mListData.add(new ComplaintsClass());
        mListData.add(new ComplaintsClass());
        mListData.add(new ComplaintsClass());
        mListData.get(0).setContent("司机态度不好");
        mListData.get(1).setContent("车主拒绝来接");
        mListData.get(2).setContent("额外收取费用");
        mListData.get(3).setContent("车主迟到");
        mListData.get(4).setContent("未送到目的地");
        mListData.get(5).setContent("车辆信息不符");
        mListData.get(6).setContent("其他");
        complaintsAdapter = new ComplaintsAdapter(BaseApplication.getInstance(), this, mListData);
        mList.setAdapter(complaintsAdapter);
        Intent intent = getIntent();
        // If either of these stays -1, addComplaint sends nothing.
        orderType = intent.getIntExtra("orderType", -1);
        orderId = intent.getIntExtra("orderId", -1);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mList.setOnItemClickListener(this);
        // Both listeners point to this activity: row taps go to onItemClick and the button goes to
        // onClick.
        confirm_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Base class click handling runs before the confirm check.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm_btn:
                //确定
                for (int i = 0; i < mListData.size(); i++) {
                    ComplaintsClass complaintsClass = mListData.get(i);
                    if (complaintsClass.getIsSelect()) {
                        isHasSelect = true;
                        // This is an identity check against the last row, so the required-text
                        // rule follows position rather than the label. For example, choosing row 6
                        // with an empty box shows a toast and returns before anything is sent.
                        if (complaintsClass == mListData.get(mListData.size() - 1)) {
                            if (TextUtils.isEmpty(et_content.getText().toString())) {
                                Utils.showToast(mContext, "请填写具体的内容");
                                return;
                            } else {
                                selectContent = complaintsClass.getContent();
                                description = et_content.getText().toString();
                            }
                        } else {
                            selectContent = complaintsClass.getContent();
                            description = et_content.getText().toString();
                        }
                    }
                }
                // Reached with no row ever selected, so nothing is sent and the user is asked to
                // pick a reason.
                if (!isHasSelect) {
                    Utils.showToast(mContext, "请选择投诉原因");
                } else {
                    addComplaint();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears every flag first so that exactly one row is selected after a tap, then redraws
        // the list.
        for (int i = 0; i < mListData.size(); i++) {
            mListData.get(i).setIsSelect(false);
        }
        mListData.get(position).setIsSelect(true);
        complaintsAdapter.notifyDataSetChanged();
    }



    private void addComplaint() {
        // Both order extras must have been supplied; otherwise the method returns silently without
        // a dialog or request.
        if(orderType!=-1 && orderId!=-1) {
            startProgressDialog("加载中...");
            // The second argument is always "0", and coverId may still be -1 here.
            RequestManager.addComplaint(userId, "0", coverId, selectContent, description, orderType, orderId, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData response) {
                    Utils.showToast(mContext, response.getMessage());
                    // Only a successful response closes the screen; an error leaves it open so the
                    // user can retry.
                    finishWithAnim();
                }

                @Override
                public void onResult() {
                    super.onResult();
                    // Dismisses the dialog opened above, since onResponse and onError do not do it
                    // themselves.
                    stopProgressDialog();
                }

                @Override
                public void onError(Call request, String e) {
                    Utils.showToast(mContext, e);
                }
            });
        }
    }
}
