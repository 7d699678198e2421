/*
 * Shows a paged list of the user's delivery orders for the type given to newInstance. init reads
 * the type and user id, requests the first page and wires the list for pull-to-refresh and
 * load-more. Pages are tracked with the inherited currentPage, START_PAGE and PAGE_SIZE, and
 * getOrder merges each response into datas, the list shared with the adapter. Tapping an order
 * opens DliveryDetailActivity with its orderId.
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
import com.seltevel.cctong.activity.DliveryDetailActivity;
import com.seltevel.cctong.adapter.DeliveryOrderAdapter;
import com.seltevel.cctong.base.BaseFragment;
import com.seltevel.cctong.bean.DeliveryOrder;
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

/************************************************************
 * 全部订单
 *
 ************************************************************/

public class DliveryAllOrderFragment extends BaseFragment implements XListView.IXListViewListener {
    private View rootView = null;
    @ViewID(id = R.id.listview)
    private XListView listview;
    private DeliveryOrderAdapter adapter;
    private String userId;
    private int type;
    /**
     * The same list is given to the adapter, so changes here appear after notifyDataSetChanged.
     */
    private List<DeliveryOrder> datas = new ArrayList<>();

    /**
     * The type is kept in the arguments bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static DliveryAllOrderFragment newInstance(int type) {
        DliveryAllOrderFragment fragment = new DliveryAllOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setup runs once; a reused view keeps its loaded orders and page position.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_dlivery_all_order,
                    container, false);
            initViews(rootView);
            initEvents(rootView);
            init(rootView);
        }

        // A reused view is removed from its old parent before being returned so it can be attached
        // again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    protected void init(View mView) {
        super.init(mView);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, type stays 0.
            type = args.getInt("type");
        }
        userId = GlobalData.getInstance().getUserId();
        getOrder();
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        listview.setPullLoadEnable(true);
        adapter = new DeliveryOrderAdapter(mApplication, mContext, datas);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is shifted back by one to index into datas.
                startActivity(new Intent(mContext, DliveryDetailActivity.class)
                        .putExtra("orderId", datas.get(position - 1).getOrderId()));
            }
        });
    }

    private void getOrder() {
        startProgressDialog("加载中...");
        // The string user id is converted to an int for the request, along with the order type and
        // the current page.
        RequestManager.mOrder(Utils.toInt(userId),type, currentPage, PAGE_SIZE, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                JSONArray job = resultData.getJsonArray();
                if (job != null && job.length() > 0) {
                    // Page 1 is a refresh: the old orders are dropped. An empty first page empties
                    // the list below.
                    if (currentPage == START_PAGE) {
                        datas.clear();
                    }
                    for (int i = 0; i < job.length(); i++) {
                        // A null element becomes an empty object, which Gson turns into an empty
                        // DeliveryOrder.
                        JSONObject jsonObject = job.optJSONObject(i) == null ? new JSONObject() : job.optJSONObject(i);
                        DeliveryOrder order = new Gson().fromJson(jsonObject.toString(), new TypeToken<DeliveryOrder>() {
                        }.getType());
                        datas.add(order);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty later page ends loading more; an empty first page leaves no orders.
                    if (currentPage != START_PAGE) {
                        listview.stopLoadMore();
                    } else {
                        datas.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onResult() {
                super.onResult();
                // The list's loading indicator is closed and the dialog dismissed in onResult.
                listview.LoadComplete();
                stopProgressDialog();
            }

            @Override
            public void onError(Call call, String msg) {
                super.onError(call, msg);
                Utils.showToast(mContext, msg);
                // A failed later page is asked for again by the next load-more.
                if (currentPage > START_PAGE) {
                    currentPage--;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        currentPage = START_PAGE;
        getOrder();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request and rolled back in onError if it fails.
        currentPage++;
        getOrder();
    }
}
