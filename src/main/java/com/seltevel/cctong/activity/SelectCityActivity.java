/*
 * Loads a list of areas from the server when the screen opens and shows them in the city list,
 * with a second county list built the same way beside it. Each list is backed by a List of
 * Location objects owned by this activity. Selection state lives in each Location's select flag,
 * which the adapters read when notified. The city list is single-select, while the county list
 * lets the user toggle its one selected row off again. onCreate binds the annotated views, then
 * init builds both lists and starts the request, then initEvents runs.
 */
package com.seltevel.cctong.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.adapter.LocationAdapter;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.base.BaseRecyclerAdapter;
import com.seltevel.cctong.bean.Location;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCityActivity extends BaseActivity {

    @ViewID(id = R.id.tv_current_location)
    TextView tv_current_location;
    @ViewID(id = R.id.tv_tip)
    TextView tv_tip;
    @ViewID(id = R.id.rv_city)
    RecyclerView rv_city;
    @ViewID(id = R.id.rv_county)
    RecyclerView rv_county;
    @ViewID(id = R.id.right_btn)
    private TextView right_btn;
    /**
     * Backing lists handed to the adapters by reference, so adding to or flagging entries here and
     * then notifying the adapter is how either list is redrawn.
     */
    private List<Location> cityDatas = new ArrayList<>();
    private List<Location> countyDatas = new ArrayList<>();
    private LocationAdapter cityAdapter, countyAdapter;
    private String  contry,cityCode,city,commitCity;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        
        initViews();
        init();
        initEvents();
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        
        switch (v.getId()) {
            default:
                break;
        }
    }
    
    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("选择城市", R.mipmap.icon_circle_close, "确定");
        choose();
        // One divider decoration, size 5 in the dividing line colour, is built once and added to
        // both lists.
        HorizontalDividerItemDecoration defaultItemDecoration = new HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.dividing_line_color).
                size(5).build();
        rv_city.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        cityAdapter = new LocationAdapter(cityDatas);
        rv_city.setAdapter(cityAdapter);
        rv_city.addItemDecoration(defaultItemDecoration);
        
        rv_county.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        countyAdapter = new LocationAdapter(countyDatas);
        rv_county.setAdapter(countyAdapter);
        rv_county.addItemDecoration(defaultItemDecoration);
        cityAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position) {
               // Clears every city's flag before setting the tapped one, so exactly one city stays
               // selected. With three cities, tapping index 2 after index 0 leaves only index 2
               // flagged. Tapping an already selected city keeps it selected.
               for(int i=0;i<cityDatas.size();i++){
                   cityDatas.get(i).setSelect(false);
               }
                cityDatas.get(position).setSelect(true);
                cityAdapter.notifyDataSetChanged();

            }
        });
        countyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position) {
                // Clears every county except the tapped one, so the check below can still see its
                // old flag and invert it. Tapping a new county selects only that county, and
                // tapping the selected one again leaves no county selected.
                for(int i=0;i<countyDatas.size();i++){
                    if(i!=position){
                        countyDatas.get(i).setSelect(false);
                    }
                }
                if(countyDatas.get(position).isSelect()){
                    countyDatas.get(position).setSelect(false);
                }else {
                    countyDatas.get(position).setSelect(true);
                }
                countyAdapter.notifyDataSetChanged();

            }
        });
    }
    
    /**
     * Shows the progress dialog, requests the area list and appends one Location per array element
     * to cityDatas. Entries are added without clearing the list first, so each call adds to what
     * is already there.
     */
    public void choose() {
        startProgressDialog("加载中...");
        RequestManager.choose(new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData response) {
                JSONArray jsonArray = response.getJsonArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A null or non-object element becomes an empty object, so it still yields a
                    // Location with the default id 0 and an empty name instead of failing.
                    JSONObject jsonObject = jsonArray.optJSONObject(i) == null
                            ? new JSONObject() : jsonArray.optJSONObject(i);
                    
                    int id = jsonObject.optInt("id");
                    String areaname = jsonObject.optString("areaname");


                    Location location = new Location();
                    location.setId(id);
                    location.setAreaname(areaname);

                    cityDatas.add(location);
                }
                cityAdapter.notifyDataSetChanged();
            }
            
            @Override
            public void onResult() {
                // Closes the dialog opened in choose; errors are shown as a toast in onError.
                super.onResult();
                stopProgressDialog();
            }
            
            @Override
            public void onError(Call call, String msg) {
                super.onError(call, msg);
                Utils.showToast(mContext, msg);
            }
        });
    }

    /**
     * Sends the given id and type to the second-level request, using the same progress dialog and
     * toast handling as choose.
     */
    private void twoChoose(int id,String type){
        startProgressDialog("加载中...");
        RequestManager.twoChoose(id,type,new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData response) {
            }

            @Override
            public void onResult() {
                super.onResult();
                stopProgressDialog();
            }

            @Override
            public void onError(Call call, String msg) {
                super.onError(call, msg);
                Utils.showToast(mContext, msg);
            }
        });
    }
}
