/*
 * Lists the current user's pending carpool orders and opens the order-state screen for some of
 * them. getOrder requests the orders by user id, turns each JSON element into a CarpoolingOrder
 * with Gson and appends it to datas, which the list adapter reads, then notifies the adapter. Item
 * clicks look up the order in the same list by position.
 */
package com.seltevel.cctong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevel.cctong.R;
import com.seltevel.cctong.adapter.CarpoolingOrderAdapter;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.bean.CarpoolingOrder;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class StayDeliveryActivity extends BaseActivity {
    @ViewID(id = R.id.back_btn)
    private ImageButton back_btn;
    /**
     * Shared with the adapter; each successful response appends to it without clearing it first.
     */
    private List<CarpoolingOrder> datas = new ArrayList<>();
    @ViewID(id = R.id.listview)
    private ListView listview;
    private CarpoolingOrderAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_delivery);
        
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        back_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_btn:
                finishWithAnim();
                break;
            default:
                break;
        }
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle("待处理订单", R.mipmap.back_btn ,null);
        getOrder();
        adapter =new CarpoolingOrderAdapter(mApplication ,mContext , datas);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only orders whose state is 1 or below open CarpoolStateActivity, with the order
                // id passed under the key orderId. For example, state 0 or 1 opens it and state 2
                // does nothing.
                if (datas.get(position).getState() <= 1) {
                    startActivity(new Intent(mContext,CarpoolStateActivity.class ).putExtra("orderId" ,datas.get(position).getOrderId()));
                    startSlideRightInAnim();
                }
            }
        });
    }
    private void getOrder(){
        startProgressDialog("加载中");
        // The saved user id is converted with Utils.toInt before being sent as the request
        // parameter.
        RequestManager.waitOrder(Utils.toInt(GlobalData.getInstance().getUserId() ), new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData response) {
                JSONArray jsonArray = response.getJsonArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A null or non-object element is replaced by an empty object. Gson then still
                    // builds a CarpoolingOrder with default field values, so the list keeps one
                    // row per element.
                    JSONObject jsonObject = jsonArray.optJSONObject(i) == null
                            ? new JSONObject() : jsonArray.optJSONObject(i);
                        Gson gson = new Gson();
                        // The TypeToken here resolves to the plain CarpoolingOrder type, so this
                        // maps matching JSON keys onto its fields.
                        CarpoolingOrder data = gson.fromJson(jsonObject.toString(),
                                new TypeToken<CarpoolingOrder>() { }.getType());
                    datas.add(data);
                }
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onResult() {
                super.onResult();
                // Closes the dialog opened at the start of getOrder; error messages are shown as a
                // toast in onError.
                stopProgressDialog();
            }
            @Override
            public void onError(Call call, String msg) {
                super.onError(call, msg);
                Utils.showToast(mContext, msg);
            }
        });
    }

}
