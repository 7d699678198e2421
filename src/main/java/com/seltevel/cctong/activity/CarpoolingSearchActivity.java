/*
 * Address search screen that returns a chosen place to its caller. Every edit of the search box
 * that is still non-empty after trimming sends an asynchronous AMap input-tips query. Each
 * successful reply rebuilds the list with one row per tip that has coordinates. Tapping a row
 * splits the tip's district into city and county, then finishes with result code 102 carrying
 * coordinates, name, address, city and county. The back and right buttons finish without setting a
 * result.
 */
package com.seltevel.cctong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.util.ViewID;

import java.util.List;

public class CarpoolingSearchActivity extends BaseActivity implements TextWatcher, Inputtips.InputtipsListener {
    @ViewID(id = R.id.et_search_content)
    private EditText et_search_content;
    @ViewID(id = R.id.right_btn)
    private TextView right_btn;
    @ViewID(id = R.id.ll_location_adaptive)
    private LinearLayout ll_location_adaptive;
    @ViewID(id = R.id.back_btn)
    private ImageButton back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpooling_search);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        back_btn.setOnClickListener(this);
        right_btn.setOnClickListener(this);
        et_search_content.addTextChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both buttons close the screen without calling setResult, so the caller gets no 102
        // result.
        switch (view.getId()) {
            case R.id.back_btn:
            case R.id.right_btn:
                finishWithAnim();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only input counts as empty and sends no query, leaving the last list in
        // place.
        String newText = s.toString().trim();
        if (newText == null || "".equals(newText)) {
            return;
        }
        // The keyword is the trimmed text; the city argument is left empty.
        InputtipsQuery inputquery = new InputtipsQuery(newText, "");
        Inputtips inputTips = new Inputtips(this, inputquery);
        inputTips.setInputtipsListener(this);
        // One request is sent per edit. Replies can arrive in any order, and the last successful
        // one to arrive decides the list.
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // 1000 is the AMap services success code. A failed request (e.g. no network) brings no
        // list, and the rows already shown stay.
        if (rCode == 1000) {
            addLocationItem(list);
        }
    }

    // 添加自适应地址列表
    private void addLocationItem(List<Tip> tipList) {
        // Old rows and dividers are cleared first, so each reply replaces the list instead of
        // adding to it.
        ll_location_adaptive.removeAllViews();
        for (int i = 0; i < tipList.size(); i++) {
            // Tips without coordinates, such as a transit line, are left out, because a chosen
            // item must return a latitude and longitude.
            if (tipList.get(i).getPoint() == null) {
                continue;
            }
            View view = View.inflate(this, R.layout.item_location_adaptive, null);
            Tip tip = tipList.get(i);
            TextView tv_location_1 = (TextView) view.findViewById(R.id.tv_location_1);
            TextView tv_location_2 = (TextView) view.findViewById(R.id.tv_location_2);
            tv_location_1.setText(tip.getName());
            tv_location_2.setText(tip.getAddress());
            // The tag carries the Tip to the click handler below.
            view.setTag(tip);
            ll_location_adaptive.addView(view);
            View line = new View(this);
            // A divider 1 pixel high with 10-pixel side margins follows each row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = 10;
            params.rightMargin = 10;
            line.setBackgroundColor(getResources().getColor(R.color.color_line_default));
            ll_location_adaptive.addView(line, params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tip tip = (Tip) v.getTag();
                    String district = tip.getDistrict();
                    // For example, "广东省深圳市南山区" gives city "深圳市" and county "南山区", and
                    // "新疆维吾尔自治区乌鲁木齐市天山区" gives "乌鲁木齐市" and "天山区". With no "省" or "自治区",
                    // the city starts at index 0, so "北京市朝阳区" gives "北京市". With no "市" after the
                    // province, as in "湖北省神农架林区", the city is empty and the county is the rest.
                    int cityStart = district.contains("自治区") ? district.indexOf("自治区") + 3 : district.indexOf("省") + 1;
                    // Math.max keeps cityEnd from falling before cityStart, which would make
                    // substring throw. An empty district gives 0 and 0, so city and county are
                    // both empty.
                    int cityEnd = Math.max(cityStart, district.indexOf("市") + 1);
                    String city = district.substring(cityStart, cityEnd);
                    String county = district.substring(cityEnd);
                    Intent intent = new Intent();
                    // getPoint is non-null here because rows without a point were skipped when the
                    // list was built.
                    intent.putExtra("latitude", tip.getPoint().getLatitude());
                    intent.putExtra("longitude", tip.getPoint().getLongitude());
                    intent.putExtra("location", tip.getName());
                    intent.putExtra("detail", tip.getAddress());
                    intent.putExtra("city", city);
                    intent.putExtra("county", county);
                    // Result code 102 carries these extras back, and finishWithAnim then closes
                    // the screen.
                    setResult(102, intent);
                    finishWithAnim();
                }
            });
        }
    }
}
