/*
 * Shows the logged-in user's income records in a paged, pull-to-refresh list, optionally limited
 * to a date range. Two date fields each open a DatePickerDialog. The picked yyyy-MM-dd string is
 * stored both as the field's text and as its tag, and a non-null tag is what marks a date as
 * chosen. The query button turns the tags into epoch-millisecond strings in startTime and endTime,
 * resets the inherited currentPage to 1 and calls getRideIncome. getRideIncome fetches ten rows
 * per page into datas, which the adapter shares, and refresh and load-more only move currentPage
 * before calling it again.
 */
package com.seltevel.cctong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevel.cctong.R;
import com.seltevel.cctong.adapter.IncomeAdapter;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.bean.IncomeDetail;
import com.seltevel.cctong.custom.XListView;
import com.seltevel.cctong.dialog.DatePickerDialog;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收入明细界面
 */
public class IncomeDetailActivity extends BaseActivity implements XListView.IXListViewListener{
    @ViewID(id = R.id.tv_start_time)
    private TextView tv_start_time;
    @ViewID(id = R.id.tv_end_time)
    private TextView tv_end_time;
    @ViewID(id = R.id.btn_select)
    private Button btn_select;
    @ViewID(id = R.id.listview)
    private XListView listview;
    private IncomeAdapter adapter;
    private DatePickerDialog datePickerDialog;
    /**
     * Stays false until a date is first picked in either field; before that, no start/end
     * comparison is made.
     */
    private boolean isFirstClick = false;
    /**
     * Epoch-millisecond strings sent as the range; empty strings mean no range. They persist
     * across refresh and load-more until the query button changes them.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * Backing list handed to the adapter; it is changed in place and then notifyDataSetChanged is
     * called, so it must not be reassigned.
     */
    private List<IncomeDetail> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_detail);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle("收入明细", R.mipmap.back_btn, null);
        // Runs while startTime and endTime are still empty, so the branch in getRideIncome that
        // touches adapter is skipped at this point.
        getRideIncome();
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        listview.setPullLoadEnable(true);
        adapter = new IncomeAdapter(mApplication, mContext, datas);
        listview.setAdapter(adapter);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        btn_select.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Parses in the device's default time zone, so a picked date becomes midnight local time.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        switch (v.getId()) {
            case R.id.tv_start_time://开始时间选择
                datePickerDialog = new DatePickerDialog();
                datePickerDialog.show(getSupportFragmentManager(), "DatePickerDialog");
                datePickerDialog.setDatePickerDialogAction(new DatePickerDialog.DatePickerDialogAction() {
                    @Override
                    public void setVal(String val) {
                        try {
                            // Once any date has been set, a new start date is checked against the
                            // end date only if an end date exists. The start must be strictly
                            // earlier, so equal dates are rejected with a toast: with the end on
                            // the 10th of a month, picking the 10th fails and the 9th is accepted.
                            if (isFirstClick) {
                                if (tv_end_time.getTag() != null) {
                                    Date endDate = df.parse("" + tv_end_time.getTag());
                                    Date startDate = df.parse(val);
                                    if (startDate.getTime() < endDate.getTime()) {
                                        tv_start_time.setText(val);
                                        tv_start_time.setTag(val);
                                    } else {
                                        Toast.makeText(mContext, "开始时间应小于结束时间", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    tv_start_time.setText(val);
                                    tv_start_time.setTag(val);
                                }
                            } else {
                                tv_start_time.setText(val);
                                tv_start_time.setTag(val);
                                isFirstClick = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;
            case R.id.tv_end_time://结束时间选择
                datePickerDialog = new DatePickerDialog();
                datePickerDialog.show(getSupportFragmentManager(), "DatePickerDialog");
                datePickerDialog.setDatePickerDialogAction(new DatePickerDialog.DatePickerDialogAction() {
                    @Override
                    public void setVal(String val) {
                        try {
                            // Mirror of the start-field check: the end date must be strictly later
                            // than an already chosen start date.
                            if (isFirstClick) {
                                if (tv_start_time.getTag() != null) {
                                    Date startDate = df.parse("" + tv_start_time.getTag());
                                    Date endDate = df.parse(val);
                                    if (startDate.getTime() < endDate.getTime()) {
                                        tv_end_time.setText(val);
                                        tv_end_time.setTag(val);
                                    } else {
                                        Toast.makeText(mContext, "开始时间应小于结束时间", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    tv_end_time.setText(val);
                                    tv_end_time.setTag(val);
                                }
                            } else {
                                tv_end_time.setText(val);
                                tv_end_time.setTag(val);
                                isFirstClick = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.btn_select://查询按钮
                try {
                    // Three cases: both dates chosen filters by range, neither chosen clears the
                    // range, and a single chosen date only shows a toast without loading.
                    if (tv_start_time.getTag() != null && tv_end_time.getTag() != null) {
                        Date startDate = df.parse("" + tv_start_time.getTag());
                        Date endDate = df.parse("" + tv_end_time.getTag());
                        // Date.getTime gives milliseconds since the epoch, sent as a decimal
                        // string.
                        startTime = startDate.getTime() + "";
                        endTime = endDate.getTime() + "";
                        // A new query starts from the first page so the response replaces the list
                        // instead of appending to it.
                        currentPage = 1;
                        getRideIncome();
                    } else if (tv_start_time.getTag() == null && tv_end_time.getTag() == null) {
                        startTime = "";
                        endTime = "";
                        currentPage = 1;
                        getRideIncome();
                    } else {
                        Utils.showToast(mContext, "请选择完整的时间");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 获取收入明细
     */
    private void getRideIncome() {
        startProgressDialog("加载中...");
        // With a range set, the old rows are dropped before the request so they are not shown
        // while it runs; without a range the list is kept until first-page data arrives.
        if (!"".equals(startTime) && !"".equals(endTime)) {
            datas.clear();
            adapter.notifyDataSetChanged();
        }
        // Requests the current page with a page size of 10 for the stored user, whose id string is
        // converted with Utils.toInt.
        RequestManager.getRideIncome(Utils.toInt(GlobalData.getInstance().getUserId()), currentPage, 10, startTime, endTime, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                try {
                    JSONArray jsonArray = resultData.getJsonArray();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // The first page replaces the list; later pages append to it.
                        if (currentPage == 1) datas.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = null;
                            // An element that is not an object becomes an empty JSONObject, so its
                            // row gets dateTime 0, money NaN from optDouble and sId 0 instead of
                            // throwing.
                            if (jsonArray.optJSONObject(i) == null) {
                                object = new JSONObject();
                            } else {
                                object = jsonArray.optJSONObject(i);
                            }
                            long dateTime = object.optLong("dateTime");
                            double money = object.optDouble("money");
                            int sId = object.optInt("sId");
                            IncomeDetail detail = new IncomeDetail();
                            detail.setDateTime(dateTime);
                            detail.setMoney(money);
                            detail.setsId(sId);
                            datas.add(detail);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page beyond the first tells the list there is nothing more to
                        // load; an empty first page leaves datas untouched.
                        if (currentPage != 1) listview.stopLoadMore();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResult() {
                super.onResult();
                // Ends the list's refresh or load-more state and hides the dialog opened at the
                // start of getRideIncome.
                listview.LoadComplete();
                stopProgressDialog();
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
                // Undoes the increment made by onLoadMore so the failed page is requested again
                // next time; for example, a failed page 3 sets the counter back to 2.
                if (currentPage > 1) currentPage--;
            }
        });
    }

    @Override
    public void onRefresh() {
        // Reloads from page 1 with whatever range is currently held in startTime and endTime.
        currentPage = 1;
        getRideIncome();
    }

    @Override
    public void onLoadMore() {
        // Advances the page first, then loads; onError steps it back if the request fails.
        currentPage++;
        getRideIncome();
    }
}
