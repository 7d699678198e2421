/*
 * Lets the user pick one car-wash project and hands the choice back to the calling screen.
 * getWashPrice fetches the projects, and addView builds one tappable row per project inside
 * ll_washcar_project. A row tap checks only that row's box and copies its id, name and price into
 * the fields below. The confirm button returns those fields with result code 103 and closes, but
 * only after some row has been tapped.
 */
package com.seltevel.cctong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class WashCarProjectActivity extends BaseActivity {
    @ViewID(id = R.id.ll_washcar_project)
    private LinearLayout ll_washcar_project;
    @ViewID(id = R.id.btn_confirm)
    private Button btn_confirm;
    /**
     * -1 means no project has been chosen yet. The confirm handler checks for it, and the row
     * click listener replaces it.
     */
    private int washId = -1;
    private String proName;
    private double proPrice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wash_car_project);

        initViews();
        init();
        initEvents();
    }
@Override
protected void initEvents() {
    super.initEvents();
    btn_confirm.setOnClickListener(this);
}
    @Override
    protected void init() {
        super.init();
        setDefaultTitle("选择洗车项目", R.mipmap.back_btn, null);
        getWashPrice();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (washId != -1) {
                    Intent intent = new Intent();
                    // The caller reads the choice from the extras washId, proName and proPrice.
                    intent.putExtra("washId", washId);
                    intent.putExtra("proName", proName);
                    intent.putExtra("proPrice", proPrice);
                    setResult(103, intent);
                    finishWithAnim();
                }
                break;
            default:
                break;
        }
    }

    public void getWashPrice() {
        startProgressDialog("加载中...");
        RequestManager.getWashPrice(new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData response) {
                JSONArray jsonArray = response.getJsonArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is parsed in its own try block. An element that is not a JSON
                    // object throws, is printed and skipped, and the remaining projects still get
                    // rows.
                    try {
                   JSONObject jsonObject = jsonArray.getJSONObject(i);
                   int wId = jsonObject.optInt("wId");
                   long addTime = jsonObject.optLong("addTime");
                   // optDouble yields NaN when price is missing, which addView then shows as the
                   // price text.
                   double price = jsonObject.optDouble("price");
                   String description = jsonObject.optString("description");
                   String proname = jsonObject.optString("proname");
                    addView(wId,addTime,price,description,proname);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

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
    /**
     * Inflates one row and fills its name, description and price text (a price of 25.0 shows as
     * ￥25.0). It stores the id, name and price as view tags and appends the row to the layout.
     */
    private  void addView(int wId ,long addTime, double price,String description,String proname){
        View view = View.inflate(mContext, R.layout.item_wash_car_project, null);
        TextView tv_proname = (TextView) view.findViewById(R.id.tv_proname);
        TextView tv_description = (TextView) view.findViewById(R.id.tv_description);
        TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
        tv_proname.setText(proname);
        tv_description.setText(description);
        tv_price.setText("￥"+price);
        // The click listener reads the row's values back from these tags. The id is boxed as
        // Integer and the price as Double, matching the casts in onClick.
        view.setTag(R.id.tag_first, wId);
        view.setTag(R.id.tag_second, proname);
        view.setTag(R.id.tag_third, price);
        ll_washcar_project .addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecks every row's checkbox and then checks the tapped one, so at most one row
                // is checked. Tapping the checked row again keeps it checked.
                for (int j = 0; j < ll_washcar_project.getChildCount(); j++) {
                    View view = ll_washcar_project.getChildAt(j);
                    CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
                    checkbox.setChecked(false);
                }
                CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);
                checkbox.setChecked(true);
                int id = (int) v.getTag(R.id.tag_first);
                String name = (String) v.getTag(R.id.tag_second);
                double price = (double) v.getTag(R.id.tag_third);
                // Only the last tapped row's values are kept for the confirm button.
                washId = id;
                proName = name;
                proPrice = price;
            }
        });
    }
}
