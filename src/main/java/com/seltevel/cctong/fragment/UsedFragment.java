/*
 * Shows a paged list of the current user's vouchers, requested with status "0" and turned into
 * Voucher items for VouchersAdapter. The root view is inflated once and reused. init issues the
 * first request and hooks this class into the list's refresh and load-more events. Both events
 * adjust the inherited currentPage and then call getUserVoucher. Its handler replaces the rows on
 * the first page, appends them on later pages, and steps the page back after a failed load-more.
 */
package com.seltevel.cctong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltevel.cctong.R;
import com.seltevel.cctong.adapter.VouchersAdapter;
import com.seltevel.cctong.base.BaseFragment;
import com.seltevel.cctong.bean.Voucher;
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
 * 已使用
 */
public class UsedFragment extends BaseFragment implements XListView.IXListViewListener{
    /**
     * Cached root so that recreating the fragment's view does not inflate the layout again or lose
     * the loaded rows.
     */
    private View rootView=null;
    @ViewID(id=R.id.listview) private XListView listview;
    private VouchersAdapter adapter;

    /**
     * The list the adapter displays. Rows are added or cleared here and the adapter is then
     * notified.
     */
    private List<Voucher> datas=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView==null){
            rootView=inflater.inflate(R.layout.fragment_used,container,false);
            initViews(rootView);
            initEvents(rootView);
            init(rootView);
        }
        // Android views can have only one parent, so the reused root is detached before it is
        // handed back.
        ViewGroup parent=(ViewGroup) rootView.getParent();
        if(parent!=null){
            parent.removeView(rootView);
        }
        return rootView;
    }


    @Override
    protected void init(View rootView) {
        super.init(rootView);

        getUserVoucher();
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);

        adapter=new VouchersAdapter(mApplication,mContext,datas);
        listview.setAdapter(adapter);
    }

    private void getUserVoucher(){
        startProgressDialog("加载中...");
        int userid= Utils.toInt(GlobalData.getInstance().getUserId());
        // Same request as UnusedFragment, but with status "0".
        RequestManager.getUserVoucher(userid, "0", currentPage, PAGE_SIZE, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                JSONArray jsonArray=resultData.getJsonArray();
                if(jsonArray!=null&&jsonArray.length()>0){
                    // Old rows are cleared only when the first page has data, so an empty refresh
                    // keeps what is already shown.
                    if(currentPage==START_PAGE){
                        datas.clear();
                    }
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject object=null;
                        // A null from optJSONObject (an entry that is not an object) becomes an
                        // empty object, so the fields default to 0 or "" instead of failing.
                        if(jsonArray.optJSONObject(i)==null){
                            object=new JSONObject();
                        }else{
                            object=jsonArray.optJSONObject(i);
                        }
                        // Missing keys fall back to 0 for the numeric fields and "" for money.
                        long expireTime = object.optLong("expireTime");
                        String money = object.optString("money");
                        int state = object.optInt("state");
                        int id = object.optInt("id");
                        int type = object.optInt("type");
                        int vouchertype = object.optInt("vouchertype");
                        Voucher voucher=new Voucher();
                        voucher.setId(id);
                        voucher.setExpireTime(expireTime);
                        voucher.setMoney(money);
                        voucher.setState(state);
                        voucher.setType(type);
                        voucher.setVouchertype(vouchertype);
                        datas.add(voucher);
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    // An empty later page stops load-more. An empty first page leaves the list as
                    // it is.
                    if(currentPage!=START_PAGE){
                        listview.stopLoadMore();
                    }
                }
            }

            @Override
            public void onError(Call call, String errorMsg) {
                super.onError(call, errorMsg);
                Utils.showToast(mContext,errorMsg);
                // A failed later page is asked for again by the next load-more.
                if(currentPage>START_PAGE){
                    // Undoes the increment from onLoadMore. Example: 2 becomes 3, the request
                    // fails, and currentPage is 2 again.
                    currentPage-=1;
                }
            }

            @Override
            public void onResult() {
                super.onResult();
                // Closes the list's loading state and the progress dialog started at the top of
                // getUserVoucher.
                listview.LoadComplete();
                stopProgressDialog();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Restarting at the first page makes the next non-empty response replace the list.
        currentPage=START_PAGE;
        getUserVoucher();
    }

    @Override
    public void onLoadMore() {
        // Advanced first, because the request reads currentPage when it is built.
        currentPage+=1;
        getUserVoucher();
    }
}
