/*
 * Shows the signed-in user's carpooling orders as a paged list with pull-to-refresh and load-more.
 * Each page is requested through RequestManager with the inherited currentPage and PAGE_SIZE. The
 * callback appends the decoded orders to the datas list shared with the adapter, and the list is
 * then redrawn. onRefresh and onLoadMore only move currentPage and call getUserOrder again. A tap
 * opens either the order-state screen or the detail screen, depending on the order's state.
 */
package com.seltevel.cctong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevel.cctong.R;
import com.seltevel.cctong.activity.CarpoolStateActivity;
import com.seltevel.cctong.activity.CarpoolingOrderDetailActivity;
import com.seltevel.cctong.adapter.CarpoolingOrderAdapter;
import com.seltevel.cctong.base.BaseFragment;
import com.seltevel.cctong.bean.CarpoolingOrder;
import com.seltevel.cctong.custom.XListView;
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

/**
 * 拼车：用户订单列表
 */
public class CarpoolingOrderFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * The view is cached and kept for this fragment's lifetime, so init, the first request and the
     * adapter set-up run only the first time a view is created.
     */
    private View rootView = null;
    @ViewID(id = R.id.listview)
    private XListView listview;
    /**
     * This list is shared with the adapter and changed in place, so every change must be followed
     * by notifyDataSetChanged.
     */
    private List<CarpoolingOrder> datas = new ArrayList<>();
    private CarpoolingOrderAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_carpooling_order, container, false);
            initViews(rootView);
            initEvents(rootView);
            init(rootView);
        }
        // A cached view may still be attached to the container it was created for, and a view can
        // have only one parent, so it is detached before being returned.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void init(View view) {
        super.init(view);
        getUserOrder();
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        listview.setPullLoadEnable(true);
        adapter = new CarpoolingOrderAdapter(mApplication, mContext, datas);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of datas, so the item at position 1 is datas[0].
                int state = datas.get(position-1).getState();
                // State 0 or 1 opens the live state screen and state 3 opens the detail screen;
                // any other state, such as 2, does nothing on tap.
                if (state<=1) {
                    startActivity(new Intent(mContext, CarpoolStateActivity.class)
                            .putExtra("orderId", datas.get(position-1).getOrderId()));
                    startSlideRightInAnim();
                }  else if (state==3){
                    mContext.startActivity(new Intent(mContext, CarpoolingOrderDetailActivity.class)
                        .putExtra("orderId",datas.get(position-1).getOrderId()));
                    startSlideRightInAnim();
                }

            }
        });
    }

    private void getUserOrder() {
        RequestManager.orderSLL(Utils.toInt(GlobalData.getInstance().getUserId()),2,currentPage,PAGE_SIZE, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData response) {
                JSONArray array = response.getJsonArray();
                if (array != null && array.length() > 0) {
                    // A page-1 result replaces the list, while later pages are appended after the
                    // existing rows.
                    if (currentPage == START_PAGE) {
                        datas.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        // A null element becomes an empty object, so Gson yields an order with
                        // default field values rather than skipping the row.
                        JSONObject obj = array.optJSONObject(i) == null ? new JSONObject() : array.optJSONObject(i);
                        CarpoolingOrder carpoolingOrder = new Gson().fromJson(obj.toString(), new TypeToken<CarpoolingOrder>() {
                        }.getType());
                        datas.add(carpoolingOrder);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty or missing page 1 empties the list; an empty later page stops
                    // load-more.
                    if (currentPage != START_PAGE) {
                        listview.stopLoadMore();
                    } else {
                        datas.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Call call, String errorCode) {
                super.onError(call, errorCode);
                // The failed page is asked for again by the next load-more.
                if (currentPage > START_PAGE) {
                    currentPage--;
                }
                Utils.showToast(mContext, errorCode);
            }
            @Override
            public void onResult() {
                // Ends the list's load animation and closes the progress dialog once the request
                // is finished.
                super.onResult();
                listview.LoadComplete();
                stopProgressDialog();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh always goes back to the first page, whose result clears the old rows.
        currentPage = START_PAGE;
        getUserOrder();
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request; onError lowers it again if the request
        // fails.
        currentPage++;
        getUserOrder();
    }
}
