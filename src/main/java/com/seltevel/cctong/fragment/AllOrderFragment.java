/*
 * Shows the user's orders of one type, a page at a time, in a pull-to-refresh list and opens an
 * order's details when a row is tapped. newInstance stores the type in the arguments; init reads
 * it back, starts the first request and binds the adapter to datas, the list that every response
 * fills. onRefresh and onLoadMore move currentPage and call getUserOrder, whose callback clears or
 * appends depending on the page and steps the page back on error.
 */
package com.seltevel.cctong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.activity.OrderDetail2Activity;
import com.seltevel.cctong.adapter.OrderAdpter;
import com.seltevel.cctong.base.BaseFragment;
import com.seltevel.cctong.bean.Order;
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

public class AllOrderFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Cached across onCreateView calls, so the list, adapter and loaded orders survive the view
     * being recreated.
     */
    private View rootView = null;
    private int type;
    @ViewID(id = R.id.listview)
    private XListView listview;
    private OrderAdpter adapter;
    private List<Order> datas = new ArrayList<>();

    public static AllOrderFragment newInstance(int type) {
        AllOrderFragment fragment = new AllOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs once per fragment instance: views first, then listeners, then init, which
        // uses both.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_all_order, container, false);
            initViews(rootView);
            initEvents(rootView);
            init(rootView);
        }

        // A cached view may still be attached to its old container, and adding a view that already
        // has a parent throws, so it is detached first.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void init(View view) {
        super.init(view);
        // Without arguments type stays 0, and 0 is the value sent.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
        getUserOrder();
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        adapter = new OrderAdpter(mApplication, mContext, datas);
        listview.setAdapter(adapter);
    }

    @Override
    protected void initEvents(View view) {
        super.initEvents(view);
        listview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of datas, so position 1 opens datas.get(0).
        Order detail = datas.get(position - 1);
        // The details screen gets the order's id and type as the extras "orderId" and "orderType".
        startActivity(new Intent(getActivity(), OrderDetail2Activity.class).putExtra("orderId", detail.getOrderId())
                                                                            .putExtra("orderType", detail.getOrderType()));
        startSlideRightInAnim();
    }

    public void getUserOrder() {
        startProgressDialog("加载中...");
        // Sends the user id converted by Utils.toInt, the order type, the current page and the
        // page size.
        RequestManager.orderSLL(Utils.toInt(GlobalData.getInstance().getUserId()), type, currentPage, PAGE_SIZE, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                JSONArray jsonArray = resultData.getJsonArray();
                // A missing or empty array empties the list on page 1, and on later pages stops
                // load-more.
                if (jsonArray != null && jsonArray.length() > 0) {
                    // Cleared on page 1, so a refresh replaces the list and later pages append to
                    // it.
                    if (currentPage == START_PAGE) {
                        datas.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A non-object element becomes an empty JSONObject, so it still adds an
                        // Order with empty strings and zero numbers; missing fields get the same
                        // defaults.
                        JSONObject object = jsonArray.optJSONObject(i) == null ? new JSONObject() : jsonArray.optJSONObject(i);
                        Order order = new Order();
                        String startAdd = object.optString("startAdd");
                        String endAdd = object.optString("endAdd");
                        String orderType = object.optString("orderType");
                        String startlat = object.optString("startlat");
                        String endlat = object.optString("endlat");
                        String startlng = object.optString("startlng");
                        String endlng = object.optString("endlng");
                        int state = object.optInt("state");
                        int orderId = object.optInt("orderId");
                        long addTime = object.optLong("addTime");
                        order.setStartAdd(startAdd);
                        order.setOrderType(orderType);
                        order.setStartlng(startlng);
                        order.setEndlng(endlng);
                        order.setEndlat(endlat);
                        order.setStartlat(startlat);
                        order.setAddTime(addTime);
                        order.setEndAdd(endAdd);
                        order.setStartAdd(startAdd);
                        order.setOrderId(orderId);
                        order.setState(state);
                        datas.add(order);
                    }
                    // One redraw after the whole page has been added.
                    adapter.notifyDataSetChanged();
                } else if (currentPage != START_PAGE) {
                    listview.stopLoadMore();
                } else {
                    datas.clear();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
                // A failed later page is asked for again by the next load-more.
                if (currentPage > START_PAGE) {
                    currentPage--;
                }
            }

            @Override
            public void onResult() {
                super.onResult();
                // Ends the list's loading state and closes the progress dialog opened at the start
                // of getUserOrder.
                listview.LoadComplete();
                stopProgressDialog();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Going back to the first page makes the response replace datas instead of appending to
        // it.
        currentPage = START_PAGE;
        getUserOrder();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request: from page 1, load-more asks for page 2, and onError
        // steps back to 1 if that request fails.
        currentPage++;
        getUserOrder();
    }
}
