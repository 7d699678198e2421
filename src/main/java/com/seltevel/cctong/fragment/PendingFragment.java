/*
 * Lists the current user's orders, requesting order state "1" one page at a time into a
 * pull-to-refresh XListView. currentPage, START_PAGE and PAGE_SIZE come from BaseFragment and are
 * shared by the request and the list callbacks. A pull-to-refresh resets to the first page and a
 * load-more moves one page on, and both call getUserOrder. Its response rebuilds or extends the
 * datas list, which the adapter reads directly. Tapping a row opens the order detail screen,
 * passing the row's order id and type.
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

/**
 * 待完成订单
 */
public class PendingFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private View rootView = null;
	/** 下拉刷新 */
	@ViewID(id = R.id.listview)
	private XListView listview;
	/**
	 * Owned by this fragment and shared by reference with the adapter, so changes here only show
	 * after notifyDataSetChanged.
	 */
	private List<Order> datas = new ArrayList<Order>();
	private OrderAdpter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_pending, container,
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
		// The first page is requested before the adapter is assigned; the response only reaches
		// the adapter once the callback runs.
		getUserOrder();
		// Turns on load-more, whose trigger calls onLoadMore below.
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

	public void getUserOrder() {
		startProgressDialog("加载中...");
			// The user id from GlobalData goes through Utils.toInt, and the current page and page
			// size are sent with it.
			RequestManager.getUserOrder(Utils.toInt(GlobalData.getInstance().getUserId()), "1", currentPage, PAGE_SIZE, new HttpUtils.ResultCallback<ResultData>() {
				@Override
				public void onResponse(ResultData response) {
					//订单数据
					JSONArray array = response.getJsonArray();
					if(array!=null&&array.length()>0){
						// Page 1 replaces the list and later pages append. An empty page 1 empties
						// the list below.
						if (currentPage == START_PAGE) {
							datas.clear();
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = null;
							// A non-object entry is parsed as an empty JSONObject, so it becomes
							// an Order with empty strings and zero numbers instead of being
							// skipped.
							if (array.optJSONObject(i) == null) {
								object = new JSONObject();
							} else {
								object = array.optJSONObject(i);
							}
							Order order = new Order();
							String startAdd = object.optString("startAdd");
							String endAdd = object.optString("endAdd");
							String orderType = object.optString("orderType");
							String startlat = object.optString("startlat");
							String endlat = object.optString("endlat");
							String startlng = object.optString("startlng");
							String endlng = object.optString("endlng");
							// optInt and optLong return 0 when the key is missing or not numeric.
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
						adapter.notifyDataSetChanged();
					}else{
						// An empty page after the first ends load-more on the list; an empty page 1
						// means no order is pending any more.
						if (currentPage != START_PAGE) {
							listview.stopLoadMore();
						} else {
							datas.clear();
							adapter.notifyDataSetChanged();
						}
					}
				}
				@Override
				public void onError(Call request, String errorMsg) {
					super.onError(request, errorMsg);
					Utils.showToast(mContext, errorMsg);
					// A failed later page is asked for again by the next load-more.
					if (currentPage > START_PAGE) {
						// Example: a load-more from page 2 to 3 that fails sets currentPage back
						// to 2, so the next load-more requests page 3 again. The first page is
						// never decremented.
						currentPage--;
					}
				}

				@Override
				public void onResult() {
					super.onResult();
					// Runs after a success or an error, ending the list's loading state and
					// closing the dialog opened at the start of getUserOrder.
					listview.LoadComplete();
					stopProgressDialog();
				}
			});
	}

	@Override
	public void onRefresh() {
		// Going back to the first page makes a non-empty response replace the list instead of
		// appending to it.
		currentPage = START_PAGE;
		getUserOrder();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, and onError undoes the step if the request
		// fails.
		currentPage ++;
		getUserOrder();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position passed in counts one list row ahead of the first order, so position 1 maps
		// to datas index 0.
		Order order = datas.get(position - 1);
		startActivity(new Intent(getActivity(), OrderDetail2Activity.class)
				.putExtra("orderId",order.getOrderId())
				.putExtra("orderType",order.getOrderType()));
		startSlideRightInAnim();
	}
}
