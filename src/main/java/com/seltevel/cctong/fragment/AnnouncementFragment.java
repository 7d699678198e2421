/*
 * Lists notices for the current user, a page at a time, in a pull-to-refresh list and opens a
 * notice's content when its row is tapped. init starts the first getMessList request and binds
 * NoticeAdapter to datas. onRefresh and onLoadMore change currentPage and request again, and each
 * response replaces or extends datas depending on the page. A tap also sends upNoticeMsg for the
 * notice's id and redraws the list when that answer arrives.
 */
package com.seltevel.cctong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.activity.NoticeDetailActivity;
import com.seltevel.cctong.adapter.NoticeAdapter;
import com.seltevel.cctong.base.BaseFragment;
import com.seltevel.cctong.bean.Notice;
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

public class AnnouncementFragment extends BaseFragment implements XListView.IXListViewListener{
	/**
	 * Cached so the list and loaded notices are kept when the view is recreated; init runs only on
	 * the first onCreateView.
	 */
	private View rootView = null;
	@ViewID(id = R.id.listview)
	private XListView listview;
	private NoticeAdapter adapter;
	private List<Notice> datas = new ArrayList<>();

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_announcement,
					container, false);
			initViews(rootView);
			initEvents(rootView);
			init(rootView);
		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，
		// 要不然会发生这个rootview已经有parent的错误
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	protected void init(View view) {
		super.init(view);
		getMessList();
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		adapter = new NoticeAdapter(mApplication, mContext, datas);
		listview.setAdapter(adapter);
	}
	
	
	@Override
	protected void initEvents(View view) {
		super.initEvents(view);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's data comes from view tags: tv_content must hold the content URL as a
				// String and tv_title the notice id as an Integer, or the casts fail.
				TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				String contenturl = (String) tv_content.getTag();
				int msgId = (Integer) tv_title.getTag();
				// The detail screen opens at once, without waiting for this request to finish.
				upNoticeMsg(msgId);
				startActivity(new Intent(mContext, NoticeDetailActivity.class).putExtra("contenturl", contenturl));
				startSlideRightInAnim();
			}
		});
	}
	
	public void getMessList() {
		// The user id is turned into an int by Utils.toInt and sent with the current page and the
		// page size.
		int userId = Utils.toInt(GlobalData.getInstance().getUserId());
		startProgressDialog("加载中...");
		RequestManager.getNotice(userId, "0", currentPage, PAGE_SIZE, new HttpUtils.ResultCallback<ResultData>() {
			@Override
			public void onResponse(ResultData result) {
				JSONArray jsonArray = result.getJsonArray();
				// A missing or empty array stops load-more on later pages and empties the list on
				// page 1.
				if (jsonArray != null && jsonArray.length() > 0) {
					// Page 1 replaces the list and later pages append.
					if (currentPage == START_PAGE) {
						datas.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						// Non-object elements and missing fields produce a Notice with empty
						// strings and zeros rather than being skipped.
						JSONObject object = jsonArray.optJSONObject(i) == null ? new JSONObject() :jsonArray.optJSONObject(i);
						String contenturl = object.optString("contenturl");
						String title = object.optString("title");
						String mark = object.optString("mark");
						long addTime = object.optLong("addTime");
						int isRead = object.optInt("isRead");
						int id = object.optInt("id");
						Notice notice = new Notice();
						notice.setAddTime(addTime);
						notice.setContenturl(contenturl);
						notice.setId(id);
						notice.setIsRead(isRead);
						notice.setMark(mark);
						notice.setTitle(title);
						datas.add(notice);
					}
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
				listview.LoadComplete();
				stopProgressDialog();
			}
		});
	}
	
	private void upNoticeMsg(int msgId){
		int userId = Utils.toInt(GlobalData.getInstance().getUserId());
		RequestManager.upNoticeMsg(userId, "0", msgId, 0, new HttpUtils.ResultCallback<ResultData>() {
			@Override
			public void onResponse(ResultData result) {
				// Success only redraws the list; datas is not changed here.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(Call call, String e) {
				super.onError(call, e);
				// A failure shows the error, but the detail screen has already opened by then.
				Utils.showToast(mContext, e);
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// Back to the first page, so the response replaces the list.
		currentPage =START_PAGE;
		getMessList();
	}

	@Override
	public void onLoadMore() {
		// From page 2 this asks for page 3; if that page comes back empty, load-more is stopped
		// and the loaded rows stay.
		currentPage++;
		getMessList();
	}
}
