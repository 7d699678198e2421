/*
 * Lets the user pick a place by typing, showing saved history while the field is empty and map
 * input suggestions once it holds text. addLocationItem draws every list, history or suggestions,
 * into one LinearLayout. Tapping a row returns its coordinates, name, address, city and county to
 * the caller with result code 102. The row is stored in history when isHasSameData reports no
 * entry for its name, and the screen then closes. The clear button empties the stored history and
 * is shown only alongside the history list.
 */
package com.seltevel.cctong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.bean.LocationTip;
import com.seltevel.cctong.database.HistoryLocationDBManager;
import com.seltevel.cctong.util.ViewID;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements TextWatcher, Inputtips.InputtipsListener {


    /**
     * Rebuilt for each successful suggestion response; it holds only the tips that carried a
     * point.
     */
    private List<LocationTip> locationTips;
    @ViewID(id = R.id.back_btn)
    private ImageButton back_btn;
    @ViewID(id = R.id.right_btn)
    private TextView right_btn;
    @ViewID(id = R.id.et_search_content)
    private EditText et_search_content;
    @ViewID(id = R.id.ll_location_adaptive)
    private LinearLayout ll_location_adaptive;
    @ViewID(id = R.id.tv_clear)
    private TextView tv_clear;

    private HistoryLocationDBManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        manager = new HistoryLocationDBManager();
        // The screen opens on the stored history, the same list afterTextChanged restores when the
        // field is emptied.
        List<LocationTip> list = manager.getLocations(this, 10);

        addLocationItem(list);
        tv_clear.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        back_btn.setOnClickListener(this);
        right_btn.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        et_search_content.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back_btn:
            case R.id.right_btn:
                finishWithAnim();
                break;
            case R.id.tv_clear:
                // Rows are removed only when clearTable reports success, so a failed clear leaves
                // the history on screen.
                boolean success = manager.clearTable(this);
                if (success){
                    ll_location_adaptive.removeAllViews();
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String newText = s.toString().trim();
        // Whitespace alone counts as empty. Each change sends a new asynchronous query with an
        // empty city string, and the answers come back through onGetInputtips.
        if (!"".equals(newText)) {
            //提示查询
            InputtipsQuery inputquery = new InputtipsQuery(newText, "");
            Inputtips inputTips = new Inputtips(this, inputquery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
            // The clear button acts on history, so it is hidden while suggestions are shown.
            tv_clear.setVisibility(View.GONE);

        } else {
            List<LocationTip> list = manager.getLocations(this, 10);
            addLocationItem(list);
            tv_clear.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // A failed request (any code but 1000) brings no list, and suggestions that arrive after
        // the field was cleared would replace the history shown again: both leave the list as is.
        if (rCode != 1000 || "".equals(et_search_content.getText().toString().trim())) {
            return;
        }

        locationTips = new ArrayList<>();
        for (Tip tip : list) {
            // Tips without a point are skipped, since the result needs latitude and longitude.
            if (tip.getPoint() != null){
                LocationTip locationTip = new LocationTip();
                locationTip.setName(tip.getName());
                locationTip.setAddress(tip.getAddress());

                String district = tip.getDistrict();
                // The city runs from after the province ("省", or "自治区" for an autonomous region) up
                // to and including "市", and the county is the rest. "广东省深圳市南山区" gives "深圳市" and
                // "南山区", "广西壮族自治区南宁市青秀区" gives "南宁市" and "青秀区", and "北京市朝阳区" gives "北京市"
                // and "朝阳区". Without "市" after the province, as in "湖北省神农架林区", the city is empty
                // and the county is the rest.
                int cityStart = district.contains("自治区") ? district.indexOf("自治区") + 3 : district.indexOf("省") + 1;
                // indexOf gives -1 when a marker is missing, so adding 1 makes it 0. Math.max
                // keeps cityEnd from falling below cityStart, which would make substring throw.
                // For "湖北省神农架林区", cityStart is 3 and indexOf("市") + 1 is 0, so cityEnd is 3.
                int cityEnd = Math.max(cityStart, district.indexOf("市") + 1);
                String city = district.substring(cityStart, cityEnd);
                String county = district.substring(cityEnd);


                locationTip.setCity(city);
                locationTip.setCounty(county);
                locationTip.setLatitude(tip.getPoint().getLatitude());
                locationTip.setLongitude(tip.getPoint().getLongitude());

                locationTips.add(locationTip);
            }
        }

        addLocationItem(locationTips);
    }

    private void addLocationItem(List<LocationTip> list) {
        // Each call replaces the whole list, so history and suggestions never mix.
        ll_location_adaptive.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View view = View.inflate(this, R.layout.item_location_adaptive, null);
            final LocationTip tip = list.get(i);

            TextView tv_location_1 = (TextView) view.findViewById(R.id.tv_location_1);
            TextView tv_location_2 = (TextView) view.findViewById(R.id.tv_location_2);

            tv_location_1.setText(tip.getName());
            tv_location_2.setText(tip.getAddress());

            // The tip is kept in the row's tag so the click listener can read it back from the
            // view.
            view.setTag(tip);
            ll_location_adaptive.addView(view);

            View line = new View(this);
            // A 1-pixel divider with 10-pixel side margins follows every row, the last one
            // included.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = 10;
            params.rightMargin = 10;
            line.setBackgroundColor(getResources().getColor(R.color.color_line_default));
            ll_location_adaptive.addView(line, params);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocationTip tip = (LocationTip) v.getTag();
                    Intent intent = new Intent();
                    intent.putExtra("latitude", tip.getLatitude());
                    intent.putExtra("longitude", tip.getLongitude());
                    intent.putExtra("location", tip.getName());
                    intent.putExtra("detail", tip.getAddress());
                    intent.putExtra("city", tip.getCity());
                    intent.putExtra("county", tip.getCounty());
                    // Result code 102 carries the tip's name under location and its address under
                    // detail.
                    setResult(102, intent);
                    // The duplicate check is given the name alone; the full record is saved only
                    // when it reports no match.
                    if (!manager.isHasSameData(SearchActivity.this, tip.getName())) {
                        manager.saveLocation(SearchActivity.this, tip.getName(), tip.getAddress(), "" + tip.getLatitude(), "" + tip.getLongitude(), tip.getCity(), tip.getCounty());
                    }
                    finishWithAnim();
                }
            });
        }
    }
}
