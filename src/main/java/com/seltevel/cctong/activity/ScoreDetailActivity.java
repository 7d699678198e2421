/*
 * Lists the user's score records page by page in an XListView, with the total score shown above
 * and an optional date range filter. Two date pickers fill the start and end fields and keep the
 * chosen yyyy-MM-dd string in each view's tag. The select button turns those tags into millisecond
 * strings in startTime and endTime and reloads from the first page. getUserIntegral is the single
 * loader: pull-to-refresh, load-more and the filter each set currentPage first and then call it,
 * and its callback either replaces or appends to datas, the list the adapter shows.
 */
package com.seltevel.cctong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevel.cctong.R;
import com.seltevel.cctong.adapter.ScoreDetailAdapter;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.bean.ScoreDetail;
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
 * 积分明细
 */
public class ScoreDetailActivity extends BaseActivity implements XListView.IXListViewListener {

    @ViewID(id = R.id.tv_start_time)
    private TextView tv_start_time;
    @ViewID(id = R.id.tv_end_time)
    private TextView tv_end_time;
    @ViewID(id = R.id.btn_select)
    private Button btn_select;
    @ViewID(id = R.id.listview)
    private XListView listview;
    @ViewID(id = R.id.tv_total_score)
    private TextView tv_total_score;

    private DatePickerDialog datePickerDialog;
    /**
     * Stays false until some date has been accepted; before that, the first date picked in either
     * field is taken without checking it against the other.
     */
    private boolean isFirstClick = false;
    /**
     * Empty strings mean no date filter; the select button fills both at once or empties both,
     * never one alone.
     */
    private String startTime = "";
    private String endTime = "";

    private List<ScoreDetail> datas = new ArrayList<>();

    private ScoreDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_detail);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle("积分明细", R.mipmap.back_btn, null);
        // The first load runs before adapter is assigned; it avoids touching the null adapter only
        // because startTime and endTime are still empty, which skips the clear-and-notify step in
        // getUserIntegral.
        getUserIntegral();
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        adapter = new ScoreDetailAdapter(mApplication, mContext, datas);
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
        // Parsing uses the default time zone, so each chosen day becomes its local midnight; both
        // picker callbacks capture this same formatter.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); //设置日期格式
        switch (v.getId()){
            case R.id.tv_start_time:
                datePickerDialog = new DatePickerDialog();
                datePickerDialog.show(getSupportFragmentManager(), "DatePickerDialog");
                datePickerDialog.setDatePickerDialogAction(new DatePickerDialog.DatePickerDialogAction() {
                    @Override
                    public void setVal(String val) {
                        try {
                            // Once a date has been accepted and the end field holds one, the new
                            // start must be strictly earlier, so picking the same day as the end
                            // is refused with a toast and the field keeps its old value.
                            if (isFirstClick){
                                if (tv_end_time.getTag() != null){
                                    Date endDate = df.parse(tv_end_time.getTag() + "");
                                    Date startDate = df.parse(val);

                                    if (startDate.getTime() < endDate.getTime()){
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
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
                break;
            case R.id.tv_end_time:
                datePickerDialog = new DatePickerDialog();
                datePickerDialog.show(getSupportFragmentManager(), "DatePickerDialog");
                datePickerDialog.setDatePickerDialogAction(new DatePickerDialog.DatePickerDialogAction() {
                    @Override
                    public void setVal(String val) {
                        try {
                            // Same rule as the start picker, mirrored: the new end must be
                            // strictly later than a start already held in the tag.
                            if (isFirstClick){
                                if (tv_start_time.getTag() != null){
                                    Date startDate = df.parse(tv_start_time.getTag() + "");
                                    Date endDate = df.parse(val);

                                    if (startDate.getTime() < endDate.getTime()){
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

                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
                break;
            case R.id.btn_select:
                // 点击筛选按钮
                try {
                    // Only the tags are read, so the filter uses just the dates that passed the
                    // checks above. With both set, each becomes milliseconds since the epoch as a
                    // string; with neither, the filter is dropped; with just one, nothing is
                    // loaded.
                    if (tv_start_time.getTag() != null && tv_end_time.getTag() != null){
                        Date startDate = df.parse(tv_start_time.getTag() + "");
                        Date endDate = df.parse(tv_end_time.getTag() + "");

                        startTime = startDate.getTime() + "";
                        endTime = endDate.getTime() + "";
                        // Paging restarts at the first page, so returned rows replace the list
                        // rather than being appended to it.
                        currentPage = START_PAGE;
                        getUserIntegral();
                    } else if (tv_start_time.getTag() == null && tv_end_time.getTag() == null){
                        startTime = "";
                        endTime = "";
                        currentPage = START_PAGE;
                        getUserIntegral();
                    } else {
                        Utils.showToast(mContext, "请选择完整的时间");
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * 获取用户积分数据，全部明细和指定日期范围的明细
     */
    private void getUserIntegral(){
        startProgressDialog("加载中...");

        // With a range set, the rows are emptied as soon as a request is sent, whatever page it
        // asks for, so an empty filtered result shows no rows.
        if (!"".equals(startTime) && !"".equals(endTime)){
            datas.clear();
            adapter.notifyDataSetChanged();
        }

        RequestManager.getUserIntegral(Utils.toInt(GlobalData.getInstance().getUserId()), currentPage,
                PAGE_SIZE, startTime, endTime, new HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResponse(ResultData resultData) {
                        JSONObject jsonObject = resultData.getJsonObject();
                        // optInt yields 0 when countgral is absent, so the total reads 0 rather
                        // than failing; it is shown before the list is parsed, even when the list
                        // is empty.
                        int countgral = jsonObject.optInt("countgral");

                        tv_total_score.setText(countgral + "");

                        try {
                            // getJSONArray throws when gralData is missing or not an array; the
                            // catch below then leaves datas and the already shown total as they
                            // are.
                            JSONArray gralData = jsonObject.getJSONArray("gralData");

                            if (gralData != null && gralData.length() > 0){
                                // Only a non-empty first page replaces the rows; an empty first
                                // page leaves datas as it was.
                                if (currentPage == START_PAGE){
                                    datas.clear();
                                }

                                for (int i = 0; i < gralData.length(); i++){
                                    JSONObject object;

                                    // A null or non-object entry becomes an empty object, so it
                                    // still adds a row, with an empty reason and 0 for score, time
                                    // and id.
                                    if (gralData.optJSONObject(i) == null){
                                        object = new JSONObject();
                                    } else {
                                        object = gralData.optJSONObject(i);
                                    }

                                    ScoreDetail scoreDetail = new ScoreDetail();

                                    String reason = object.optString("reason");
                                    int score = object.optInt("score");
                                    long addTime = object.optLong("addTime");
                                    int id = object.optInt("id");

                                    scoreDetail.setId(id);
                                    scoreDetail.setScore(score);
                                    scoreDetail.setAddTime(addTime);
                                    scoreDetail.setReason(reason);

                                    datas.add(scoreDetail);
                                }

                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty later page calls stopLoadMore; currentPage is left on
                                // that page.
                                if (currentPage != START_PAGE){
                                    listview.stopLoadMore();
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResult() {
                        super.onResult();
                        // Ends the list's loading state and closes the dialog opened at the start
                        // of getUserIntegral.
                        listview.LoadComplete();
                        stopProgressDialog();
                    }

                    @Override
                    public void onError(Call call, String e) {
                        super.onError(call, e);
                        Utils.showToast(mContext, e);
                        // A failed later page is asked for again by the next load-more.
                        if (currentPage > START_PAGE){
                            currentPage--;
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Going back to the first page makes the callback replace the rows instead of appending to
        // them.
        currentPage = START_PAGE;
        getUserIntegral();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request and onError steps it back, so moving from
        // START_PAGE to START_PAGE + 1 and failing returns the counter to START_PAGE.
        currentPage++;
        getUserIntegral();
    }
}
