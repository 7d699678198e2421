/*
 * Lists the user's recharge records, requesting type "0" one page at a time into a pull-to-refresh
 * XListView. It shares currentPage, START_PAGE and PAGE_SIZE with BaseFragment the same way the
 * order list does. The response is used only when result_code is "0". A non-empty page replaces
 * the records on the first page and is appended on later pages. Each record's apply time is
 * formatted to text before it is stored.
 */
package com.seltevel.cctong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltevel.cctong.R;
import com.seltevel.cctong.adapter.RechargeAdapter;
import com.seltevel.cctong.base.BaseFragment;
import com.seltevel.cctong.bean.RechargeRecord;
import com.seltevel.cctong.custom.XListView;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.TimeUtils;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *	充值记录
 */
public class RechargeRecordFragment extends BaseFragment implements XListView.IXListViewListener {
	private View rootView = null;
	/** 下拉刷新 */
	@ViewID(id = R.id.listview)
	private XListView listview;
	private RechargeAdapter adapter;
	/**
	 * Shared by reference with RechargeAdapter, so the list shows changes only after
	 * notifyDataSetChanged.
	 */
	private List<RechargeRecord> records = new ArrayList<>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_recharge_record, container,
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
		// Sends the first-page request as soon as the views are set up; the result fills records
		// once the callback runs.
		getRechargeRecordNetWork();
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		adapter = new RechargeAdapter(mApplication, mContext, records);
		listview.setAdapter(adapter);
	}

	public void getRechargeRecordNetWork() {
		startProgressDialog("加载中...");
		RequestManager.getRechargeRecord(GlobalData.getInstance().getUserId(), "0", currentPage, PAGE_SIZE, new HttpUtils.ResultCallback<ResultData>() {
			@Override
			public void onResponse(ResultData response) {
				String result_code = response.getResult_code();
				// Any other result code leaves the list and currentPage unchanged, though onResult
				// still ends the loading state.
				if ("0".equals(result_code)) {
					JSONArray array = response.getJsonArray();
					if (array != null && array.length() > 0) {
						if (currentPage == START_PAGE) {
							records.clear();
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = null;
							// A non-object entry is parsed as an empty object, so it yields a
							// record with id 0, money 0 and applyTime 0 before formatting.
							if (array.optJSONObject(i) == null) {
								object = new JSONObject();
							} else {
								object = array.optJSONObject(i);
							}
							RechargeRecord record = new RechargeRecord();
							int id = object.optInt("id");
							int money = object.optInt("money");
							long applyTime = object.optLong("applyTime");
							// The millisecond value is handed to TimeUtils as a string, and the
							// stored apply time is the formatted text rather than the number.
							String temp = TimeUtils.getSimpleTime(String.valueOf(applyTime));
							record.setId(id);
							record.setMoney(money);
							record.setApplyTime(temp);
							records.add(record);
						}
						adapter.notifyDataSetChanged();
					} else {
						// An empty first page leaves the earlier records on screen, while an empty
						// later page stops load-more.
						if (currentPage != START_PAGE) {
							listview.stopLoadMore();
						}
					}
				}
			}
			@Override
			public void onError(Call request, String errorMsg) {
				super.onError(request, errorMsg);
				Utils.showToast(mContext, errorMsg);
				// A failed later page is asked for again by the next load-more.
				if (currentPage > START_PAGE) {
					// Example: if going from page 3 to page 4 fails, currentPage returns to 3 and
					// the next load-more asks for page 4 again.
					currentPage -= 1;
				}
			}

			@Override
			public void onResult() {
				super.onResult();
				// Runs after success or error, so the list leaves its loading state and the dialog
				// opened in getRechargeRecordNetWork closes.
				listview.LoadComplete();
				stopProgressDialog();
			}
		});
		
		
	}

	@Override
	public void onRefresh() {
		// After a reset, a non-empty response clears the old records before adding the new ones.
		currentPage = START_PAGE;
		getRechargeRecordNetWork();
	}
	@Override
	public void onLoadMore() {
		// The page is advanced before the request, and onError steps it back if the request fails.
		currentPage ++;
		getRechargeRecordNetWork();
	}
}
