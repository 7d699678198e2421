/*
 * Shows a driver's profile header and a paged list of their evaluations, both taken from
 * getPersonalCenter responses. init reads driverId and role from the intent, wires the XListView
 * to this activity and its adapter, and requests the current page. When currentPage is 1 the
 * response fills the header and replaces the list; on later pages the comments are appended.
 * Pull-to-refresh resets currentPage to 1 and load-more increments it, both then calling
 * getDriverEvaluation again. A failed load-more rolls currentPage back.
 */
package com.seltevel.cctong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.adapter.DriverEvaluationAdapter;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.bean.DriverEvaluation;
import com.seltevel.cctong.custom.RoundedImageView;
import com.seltevel.cctong.custom.XListView;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.ImgTools;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverHomeActivity extends BaseActivity implements XListView.IXListViewListener{

    /**
     * Wraps the datas list, so changes to that list reach the screen through notifyDataSetChanged.
     */
    private DriverEvaluationAdapter adapter;
    /**
     * Shared by every page; it is only cleared when a first-page response carries comments.
     */
    private List<DriverEvaluation> datas=new ArrayList<>();
    /**
     * 司机的id
     */
    private int driverId;
    /**
     * Passed unchanged to getPersonalCenter, and -1 when the extra is absent.
     */
    private int role;
    @ViewID(id = R.id.headportrait)
    private RoundedImageView headportrait;
    @ViewID(id = R.id.tv_card)
    private TextView tv_card;
    @ViewID(id = R.id.tv_name)
    private TextView tv_name;
    @ViewID(id = R.id.tv_car_style)
    private TextView tv_car_style;
    @ViewID(id = R.id.tv_score)
    private TextView tv_score;
    @ViewID(id = R.id.tv_alternative)
    private TextView tv_alternative;
    @ViewID(id = R.id.tv_ranking_list)
    private TextView tv_ranking_list;
    @ViewID(id = R.id.listview)
    private XListView listview;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_home);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle("司机主页",R.mipmap.back_btn,null);
        // With no extra, driverId stays -1 and getDriverEvaluation sends no request.
        driverId = getIntent().getIntExtra("driverId", -1);
        role=getIntent().getIntExtra("role",-1);
        getDriverEvaluation();
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        adapter=new DriverEvaluationAdapter(mApplication,mContext,datas);
        listview.setAdapter(adapter);
    }

    private void getDriverInfo() {
        if (driverId != -1) {
            RequestManager.getPersonalCenter(driverId, role, 0, 10, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(final ResultData resultData) {
                    JSONObject jsonObject = resultData.getJsonObject();
                    final int ordernum = jsonObject.optInt("ordernum");// 接单数
                    final String name = jsonObject.optString("name");
                    final double score = jsonObject.optDouble("score");
                    final String cartnum = jsonObject.optInt("cartnum") + "";
                    final String headUrl = jsonObject.optString("headUrl");
                    final int ranking = jsonObject.optInt("ranking");// 排名
                    ImgTools.getInstance().getImgFromNetByUrl(headUrl, headportrait, R.mipmap.icon_default);
                    String show_id = cartnum.substring(0, 5) + "********" + cartnum.substring(13);
                    tv_name.setText(name);
                    tv_card.setText(show_id);
                    tv_score.setText(score + "");
                    tv_alternative.setText(ordernum + "");
                    tv_ranking_list.setText(ranking + "");
                }
            });
        }
    }
    private void getDriverEvaluation() {
        if (driverId != -1) {
            startProgressDialog("加载中...");
            // Requests ten evaluations per page, using the page number that onRefresh and
            // onLoadMore set.
            RequestManager.getPersonalCenter(driverId, role, currentPage, 10, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(final ResultData resultData) {
                    JSONObject jsonObject = resultData.getJsonObject();
                    // The header is filled only from the first page, so load-more responses leave
                    // it as it is.
                    if (currentPage == 1) {
                        final int ordernum = jsonObject.optInt("ordernum");// 接单数
                        final String name = jsonObject.optString("name");
                        final double total_score = jsonObject.optDouble("score");
                        final String cardnum = jsonObject.optString("cardnum");
                        final String headUrl = jsonObject.optString("headUrl");
                        final int ranking = jsonObject.optInt("ranking");// 排名
                        final String cartype = jsonObject.optString("cartype");
                        final String carnum = jsonObject.optString("carnum");
                        // The car label is shown only when both plate and type are non-empty, with
                        // the plate placed before the type; optString yields "" for a missing key.
                        if (!"".equals(cartype) && cartype != null && !"".equals(carnum) && carnum != null) {
                            tv_car_style.setVisibility(View.VISIBLE);
                            tv_car_style.setText(carnum + cartype);
                        }
                        ImgTools.getInstance().getImgFromNetByUrl(headUrl, headportrait, R.mipmap.icon_default);
                        tv_name.setText(name);
                        // An 18-character value is masked as an ID number, keeping the first 5 and
                        // last 5 characters, so "ABCDEFGHIJKLMNOPQR" becomes "ABCDE********NOPQR";
                        // any other length is shown unmasked under an address label.
                        if (cardnum.length() == 18) {
                            String show_id = cardnum.substring(0, 5) + "********" + cardnum.substring(13);
                            tv_card.setText("身份证号：" + show_id);
                        } else {
                            tv_card.setText("地址：" + cardnum);
                        }

                        // A missing score gives NaN from optDouble, and that is what gets shown.
                        tv_score.setText(total_score + "");
                        tv_alternative.setText(ordernum + "");
                        tv_ranking_list.setText(ranking + "");
                    }
                    try {
                        // getJSONArray throws when "commentList" is missing, and the catch below
                        // then leaves the list unchanged.
                        final JSONArray commentList = jsonObject.getJSONArray("commentList");
                        if (commentList != null && commentList.length() > 0) {
                            // The clear happens only when the first page brings comments, so a
                            // refresh that returns none keeps the old entries.
                            if (currentPage == 1)
                                datas.clear();
                            for (int i = 0; i < commentList.length(); i++) {
                                JSONObject object;
                                // A null entry is replaced by an empty object, so its evaluation
                                // gets 0 for time and score and "" for content.
                                if (commentList.optJSONObject(i) == null)
                                    object = new JSONObject();
                                else
                                    object = commentList.optJSONObject(i);
                                final long   addTime = object.optLong("addTime");
                                final int    score   = object.optInt("score");
                                final String content = object.optString("content");
                                DriverEvaluation driverEvaluation=new DriverEvaluation();
                                driverEvaluation.setAddTime(addTime);
                                driverEvaluation.setScore(score);
                                driverEvaluation.setConten(content);
                                datas.add(driverEvaluation);
                            }
                            adapter.notifyDataSetChanged();
                        }else {
                            // An empty later page ends load-more, while an empty first page
                            // changes nothing.
                            if (currentPage!=1)
                                listview.stopLoadMore();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResult() {
                    super.onResult();
                    // Runs the list's loading-finished step and closes the dialog opened before
                    // the request.
                    listview.LoadComplete();
                    stopProgressDialog();
                }

                @Override
                public void onError(final Call call, final String e) {
                    super.onError(call, e);
                    // A failed load-more gives its page back, so the next load-more asks for it again.
                    if (currentPage > 1)
                        currentPage--;
                    Utils.showToast(mContext, e);
                }
            });
        }
    }
    @Override
    public void onRefresh() {
        // Going back to page 1 makes the response refill the header and replace the list.
        currentPage=1;
        getDriverEvaluation();
    }

    @Override
    public void onLoadMore() {
        // The page moves ahead before the request, and onError moves it back if the request fails.
        currentPage++;
        getDriverEvaluation();
    }

}
