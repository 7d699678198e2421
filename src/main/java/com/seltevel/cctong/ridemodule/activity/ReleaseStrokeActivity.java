/*
 * Lets the user set up a trip: departure and destination from a search screen, a swap button, a
 * departure time picked on three wheels (day, hour, five-minute step) and a passenger count on a
 * fourth wheel, then on to the route screen. Clicks go to onClick, which opens bottom dialogs;
 * each dialog builds its wheels and fills the shared TextInfo lists through prepareData or
 * personnelData. The one fling listener copies each settled wheel's position and text into the
 * select* fields. The confirm buttons check those fields against the Calendar taken in onCreate
 * and write the labels. Place names come back through onActivityResult.
 */
package com.seltevel.cctong.ridemodule.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevel.cctong.R;
import com.seltevel.cctong.activity.SearchActivity;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.util.DiaLogBuider;
import com.seltevel.cctong.util.StringUtils;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;
import com.seltevel.cctong.view.widget.TosGallery;
import com.seltevel.cctong.view.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReleaseStrokeActivity extends BaseActivity {
    //初始化按钮数据
    @ViewID(id = R.id.right_btn)
    private TextView right_btn;
    @ViewID(id = R.id.select_clock)
    private TextView select_clock;
    @ViewID(id = R.id.select_personnel)
    private TextView select_personnel;

    /**
     * Both dialogs are built again each time they open, so these fields only hold the dialog shown
     * last.
     */
    private DiaLogBuider select_time_dialog;
    private DiaLogBuider select_personnel_dialog;

    /**
     * Taken once in onCreate. Every "today", "this hour" and relative-day label compares against
     * this snapshot, not the clock at confirm time. The adapters read it in their constructors, so
     * it must be set before any dialog opens.
     */
    private Calendar calendar=null;

    /**
     * The fling listener looks these lists up by wheel position, so each list must be the same
     * list the matching wheel's adapter shows.
     */
    List<TextInfo> mMinute = new ArrayList<>();
    List<TextInfo> mHour = new ArrayList<>();
    List<TextInfo> mDates = new ArrayList<>();
    List<TextInfo> mPersonnalNum = new ArrayList<>();

    //滚轮
    WheelView mDateWheel = null;
    WheelView mHourWheel = null;
    WheelView mMinuteWheel = null;
    WheelView mPersonnalWheel = null;

    /**
     * prepareData sets these. setDate later moves mCurDate to the day of month of the chosen date
     * entry.
     */
    int mCurDate = 0; //当前日期
    int mCurMonth = 0; //当前月份
    int mCurHour = 0; //当前小时
    int mCurYear = 0;  //当前年份
    //配置各级别存储值
    private String selectDataTimeStr = null; //日期
    private String selectHourTimeStr = null; //小时
    private String selectMinuteTimeStr = null; //分钟
    private String selectPersonnelNumStr = null; //人数
    /**
     * Each of these is a wheel position. selectMinuteNum is an index into MINUTE_FIVE, so the
     * minute is index times 5. selectDataNum counts from the first day of the current month, so
     * index 0 is day 1.
     */
    private int selectHourNum = 0;
    private int selectMinuteNum = 0;
    private int selectDataNum = 0;

    /**
     * The position equals the hour of day, so HOUR_OF_DAY can be used directly as a wheel
     * position.
     */
    private final static String[] HOUR_NAME = {"00", "01", "02", "03", "04", "05", "06", "07点", "08点", "09点", "10点", "11点",
            "12点", "13点", "14点", "15点", "16点", "17点", "18点", "19点", "20点", "21点", "22点", "23点"};
    /**
     * Twelve five-minute steps: position 4 means minute 20.
     */
    private final static String[] MINUTE_FIVE = {"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
    private final static String[] PERSONNEL_NUM = {"1", "2", "3", "4"};
    /**
     * Indexed by the 0-based Calendar.MONTH. February is set to 28 or 29 in prepareDayData.
     */
    private final static int[] DAYS_PER_MONTH = {31, 28, 31, 30, 31, 30,
            31, 31, 30, 31, 30, 31};

    //控件
    @ViewID(id = R.id.from_place)
    private TextView from_place;
    @ViewID(id = R.id.end_place)
    private TextView end_place;
    @ViewID(id = R.id.reversion)
    private ImageView reversion;
    @ViewID(id = R.id.confirm_release)
    private TextView confirm_release;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_stroke);
        calendar=Calendar.getInstance();
        // initEvents uses the view fields, so it runs after initViews and init.
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        // Sets the title text, the back icon, and the label of the right button.
        setDefaultTitleTxt("发布行程", R.mipmap.back_btn, "计价规则");
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        // The activity itself is the listener for every button, so all of them go through onClick
        // below.
        right_btn.setOnClickListener(this);
        select_clock.setOnClickListener(this);
        select_personnel.setOnClickListener(this);
        confirm_release.setOnClickListener(this);
        from_place.setOnClickListener(this);
        end_place.setOnClickListener(this);
        reversion.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.select_clock: //选择时钟
                showSelectTimeDiaLog();
                break;
            case R.id.select_personnel: //选择人数
                showSelectPersonnelNumDiaLog();
                break;
            case R.id.from_place: //从什么地方
                // Request codes 100 and 101 tell onActivityResult which place field receives the
                // returned location.
                startActivityForResult(new Intent(ReleaseStrokeActivity.this, SearchActivity.class), 100);
                break;
            case R.id.end_place: //你要去哪儿
                startActivityForResult(new Intent(ReleaseStrokeActivity.this, SearchActivity.class), 101);
                break;
            case R.id.reversion: //反转
                // These are the placeholder texts. Swapping is skipped unless both fields differ
                // from them exactly.
                if(from_place.getText().toString().equals("从什么地方") || end_place.getText().toString().equals("你要去哪")){
                    break;
                }else{
                    String endplace = end_place.getText().toString();
                    String fromplace = from_place.getText().toString();

                    from_place.setText(endplace);
                    end_place.setText(fromplace);
                }
                break;
            case R.id.confirm_release: //提交发布
                // Opens the route screen without passing any of the chosen values.
                startActivity(new Intent(ReleaseStrokeActivity.this, TravelRouteActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 人数选择dialog
     */
    private void showSelectPersonnelNumDiaLog() {
        // Inflated with no parent, fresh each time the dialog opens.
        View personnelLayout = LayoutInflater.from(this).inflate(R.layout.dialog_select_personnel_num, null);
        select_personnel_dialog = new DiaLogBuider(this);
        select_personnel_dialog.setContentView(personnelLayout).setFullScreen().setGravity(Gravity.BOTTOM)
                .setAnimation(R.style.dialog_anim).setShow();
        /***********************初始化控件资源****************************/
        TextView determine = (TextView) personnelLayout.findViewById(R.id.determine); //确定按钮
        TextView cancel = (TextView) personnelLayout.findViewById(R.id.cancel);
        RelativeLayout wheelLayout = (RelativeLayout) personnelLayout.findViewById(R.id.layout);
        mPersonnalWheel = (WheelView) personnelLayout.findViewById(R.id.parentPanel_num_wheelview);
        // Measuring with UNSPECIFIED gives a measured height before layout. That height is halved
        // below to set the wheel item height.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        wheelLayout.measure(w, h);
        mPersonnalWheel.setOrientation(TosGallery.HORIZONTAL);
        mPersonnalWheel.setSoundEffectsEnabled(true);
        mPersonnalWheel.setOnEndFlingListener(mTosListener);
        WheelTextAdapter2 wheelTextAdapter2 = new WheelTextAdapter2(this);
        mPersonnalWheel.setAdapter(wheelTextAdapter2);
        // Width 150 is passed through as given. Height is converted from dp to pixels inside
        // setItemSize.
        wheelTextAdapter2.setItemSize(150, wheelLayout.getMeasuredHeight() / 2);
        // Refills the count list and moves the wheel to its first item, "1".
        personnelData();
        determine.setOnClickListener(new View.OnClickListener() { //设置确定按钮点击事件
            @Override
            public void onClick(View v) {
                //传递人数数据
                if (TextUtils.isEmpty(selectPersonnelNumStr)) {
                    select_personnel.setText("1人");
                } else {
                    select_personnel.setText(selectPersonnelNumStr + "人");
                }
                select_personnel_dialog.setDismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() { //设置取消按钮事件
            @Override
            public void onClick(View v) {
                select_personnel_dialog.setDismiss();
            }
        });
    }

    /**
     * 获取时间选择的dialog
     */
    private void showSelectTimeDiaLog() {
        //年月日dialog
        View selectTimeLayout = LayoutInflater.from(this).inflate(R.layout.dialog_select_data, null);
        select_time_dialog = new DiaLogBuider(this);
        select_time_dialog.setContentView(selectTimeLayout).setFullScreen().setGravity(Gravity.BOTTOM)
                .setAnimation(R.style.dialog_anim).setShow();
        /***********************初始化控件资源****************************/
        TextView determine = (TextView) selectTimeLayout.findViewById(R.id.determine); //确定按钮
        TextView cancel = (TextView) selectTimeLayout.findViewById(R.id.cancel);
        mDateWheel = (WheelView) selectTimeLayout.findViewById(R.id.wheel_view_month);
        mHourWheel = (WheelView) selectTimeLayout.findViewById(R.id.wheel_view_house);
        mMinuteWheel = (WheelView) selectTimeLayout.findViewById(R.id.wheel_view_minute);
        mDateWheel.setOnEndFlingListener(mTosListener);
        mHourWheel.setOnEndFlingListener(mTosListener);
        mMinuteWheel.setOnEndFlingListener(mTosListener);
        mDateWheel.setSoundEffectsEnabled(true);
        mHourWheel.setSoundEffectsEnabled(true);
        mMinuteWheel.setSoundEffectsEnabled(true);

        // The date wheel uses WheelTextAdapter so entries can show today, tomorrow or yesterday.
        // Hour and minute use the plain adapter.
        mDateWheel.setAdapter(new WheelTextAdapter(ReleaseStrokeActivity.this));
        mHourWheel.setAdapter(new WheelTextAdapter2(ReleaseStrokeActivity.this));
        mMinuteWheel.setAdapter(new WheelTextAdapter2(ReleaseStrokeActivity.this));
        /*************初始化数据**************/
        prepareData();

        determine.setOnClickListener(new View.OnClickListener() { //设置确定按钮点击事件
            @Override
            public void onClick(View v) {
                //传递日期数据
                boolean isToday = TextUtils.isEmpty(selectDataTimeStr) || calendar.get(Calendar.DAY_OF_MONTH) == selectDataNum + 1;
                if (TextUtils.isEmpty(selectDataTimeStr)) {
                    // With no date chosen, the label becomes "今天 周" plus the weekday of the
                    // snapshot date.
                    selectDataTimeStr = "今天" + " 周" + StringUtils.getWeek(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
                } else if (calendar.get(Calendar.DAY_OF_MONTH) > selectDataNum + 1) {
                    // Only a comparison of day numbers is made here. Example: today is the 15th
                    // and index 10 (the 11th) is chosen; 15 > 11, so the confirm stops.
                    Log.d("------------", "------------" + calendar.get(Calendar.DAY_OF_MONTH) + "---------" + selectDataNum);
                    // Returning leaves the dialog open and keeps the chosen values.
                    Toast.makeText(ReleaseStrokeActivity.this, "选择日期不能比当前时间小", Toast.LENGTH_LONG).show();
                    return;
                }
                //传递时
                boolean isThisHour = isToday && (TextUtils.isEmpty(selectHourTimeStr) || selectHourNum == calendar.get(Calendar.HOUR_OF_DAY));
                if (TextUtils.isEmpty(selectHourTimeStr)) {
                    // The default hour is the snapshot hour as an unpadded number, e.g. 9 becomes
                    // "9".
                    selectHourTimeStr = calendar.get(Calendar.HOUR_OF_DAY) + "";
                } else if (isToday && selectHourNum < calendar.get(Calendar.HOUR_OF_DAY)) {
                    // The hour is only checked against the clock when the date is today.
                    Toast.makeText(ReleaseStrokeActivity.this, "选择小时不能比当前时间小", Toast.LENGTH_LONG).show();
                    return;

                }
                //传递分
                if (TextUtils.isEmpty(selectMinuteTimeStr)) {
                    // The default minute is the first step, "00".
                    selectMinuteTimeStr = "00";
                } else if (isThisHour && (selectMinuteNum * 5) < calendar.get(Calendar.MINUTE)) {
                    // Example: the snapshot is 10:17, today and hour 10 are chosen, and minute
                    // index 3 (15) is picked; 15 < 17, so it is rejected. Index 4 (20) would pass.
                    Toast.makeText(ReleaseStrokeActivity.this, "选择分钟需大于当前时间", Toast.LENGTH_LONG).show();
                    return;
                }

                // Always true at this point, so the dismiss and reset below run after every
                // confirm that gets this far.
                boolean isSelectCorrectly = true;
                // Label format is the date text, a space, hour:minute, then "分".
                select_clock.setText(selectDataTimeStr + " " + selectHourTimeStr + ":" + selectMinuteTimeStr + "分");

                // 数据确定之后  后续操作
                // 第一步 关闭时间dialog
                if (isSelectCorrectly) {
                    // The fields are cleared after dismissing. The next opening rebuilds the
                    // wheels at the snapshot time, and the defaults above then apply again.
                    select_time_dialog.setDismiss();
                    //第二步 将数据重置为初始化状态

                    selectDataTimeStr = "";
                    selectHourTimeStr = "";
                    selectMinuteTimeStr = "";
                    selectHourNum = 0;
                    selectMinuteNum = 0;
                    selectDataNum = 0;
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() { //设置取消按钮事件
            @Override
            public void onClick(View v) {
                // Cancel does not clear the select* fields. Values flung here stay in effect at
                // the next opening, even though the wheels are reset.
                select_time_dialog.setDismiss();
            }
        });
    }

    /****************初始化数据*******************/
    private void prepareData() {
        // The lists are reused across openings, so they are emptied before being refilled.
        mMinute.clear();
        mHour.clear();
        mDates.clear();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        mCurDate = day;
        mCurMonth = month;
        mCurHour = hour;
        mCurYear = year;

        for (int i = 0; i < HOUR_NAME.length; i++) {
            // Only the current hour's entry is created as selected, which draws it highlighted.
            mHour.add(new TextInfo(i, HOUR_NAME[i], i == hour));
        }
        for (int i = 0; i < MINUTE_FIVE.length; i++) {
            mMinute.add(new TextInfo(i, MINUTE_FIVE[i], false));
        }

        ((WheelTextAdapter2) mHourWheel.getAdapter()).setData(mHour);
        ((WheelTextAdapter2) mMinuteWheel.getAdapter()).setData(mMinute);
        // Builds the current and next month's days and gives them to the date wheel.
        prepareDayData(year, month, day);

        /*设置当前时间*/
        mHourWheel.setSelection(hour);
        mMinuteWheel.setSelection(0);
        mDateWheel.setSelection(day - 1);
    }

    /**
     * 人数适配器
     */
    protected class WheelTextAdapter2 extends BaseAdapter {

        /**
         * Plain text adapter used for the hour, minute and count wheels. mWidth -1 is the
         * MATCH_PARENT value. mHeight starts as 50 dp and is converted to pixels in the
         * constructor.
         */
        List<TextInfo> mData = new ArrayList<>();
        int mWidth = -1;
        int mHeight = 50;
        Context mContext = null;
        int mCurDay = 0;

        public WheelTextAdapter2(Context context) {
            mContext = context;
            mHeight = (int) Utils.dpToPixel(context, mHeight);
            if (calendar != null) {
                mCurDay = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }

        public void setData(List<TextInfo> data) {
            // Keeps a reference to the caller's list, so later changes to that list show after the
            // next notify.
            mData = data;
            notifyDataSetChanged();
        }

        /**
         * width is used in pixels as given, and height is taken in dp.
         */
        public void setItemSize(int width, int height) {
            mWidth = width;
            mHeight = (int) Utils.dpToPixel(mContext, height);
        }

        @Override
        public int getCount() {
            return mData != null ? mData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns no item. getView reads mData by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;
            // A new TextView is styled only when there is no recycled view; recycled views keep
            // their size and style.
            if (convertView == null) {
                convertView = new TextView(mContext);
                convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth,
                        mHeight));
                textView = (TextView) convertView;
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                textView.setTextColor(Color.BLACK);
            }
            if (null == textView) {
                textView = (TextView) convertView;
            }
            TextInfo info = mData.get(position);
            textView.setText(info.mText);
            // The entry's own color replaces the black set above, so selected entries stay orange.
            textView.setTextColor(info.mColor);
            return convertView;
        }
    }

    /**
     * 月份adapter
     */
    protected class WheelTextAdapter extends BaseAdapter {

        /**
         * Date adapter. It shares the sizing rules of WheelTextAdapter2 and adds relative day
         * labels.
         */
        List<TextInfo> mMonthData = new ArrayList<TextInfo>();
        int mWidth = -1;
        int mHeight = 50;
        Context mContext = null;
        int mCurDay = 0;

        public WheelTextAdapter(Context context) {
            mContext = context;
            mHeight = (int) Utils.dpToPixel(context, mHeight);
            if (calendar != null) {
                mCurDay = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }

        public void setData(List<TextInfo> data) {
            // Clears the list held before the swap. A caller must not pass that same list back in,
            // or it would be emptied.
            mMonthData.clear();
            mMonthData = data;
            notifyDataSetChanged();
        }

        public void setItemSize(int width, int height) {
            mWidth = width;
            mHeight = (int) Utils.dpToPixel(mContext, height);
        }

        @Override
        public int getCount() {
            return mMonthData != null ? mMonthData.size() : 0;
        }

        @Override
        public TextInfo getItem(int position) {
            return mMonthData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;

            if (convertView == null) {
                convertView = new TextView(mContext);
                convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth,
                        mHeight));
                textView = (TextView) convertView;
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                textView.setTextColor(Color.BLACK);
            }

            if (null == textView) {
                textView = (TextView) convertView;
            }
            TextInfo info = mMonthData.get(position);
            // Position p stands for day p + 1 of the current month. Example: with mCurDay 15,
            // position 14 reads 今天, 15 reads 明天 and 13 reads 昨天. Next-month entries start at the
            // month's length, so they match only when mCurDay is near the month's end.
            if (position == mCurDay - 1) {
                textView.setText("今天");
            } else if (position == mCurDay) {
                textView.setText("明天");
            } else if (position == mCurDay - 2) {
                textView.setText("昨天");
            } else {
                textView.setText(info.mText);
            }
            // An entry marked by a fling is set to orange and keeps that color from then on.
            if (info.mIsSelected) {
                info.mColor = 0xffffac1e;
            }
            textView.setTextColor(info.mColor);
            return convertView;
        }

    }

    /**
     * 内部类
     */
    protected class TextInfo {
        public boolean mIsSelected = false;
        public int mColor = 0xff000000;
        /**
         * For hours and minutes this is the position. For dates it is the 1-based day of month
         * within that entry's own month.
         */
        public int mIndex;
        public String mText;

        public TextInfo(int index, String text, boolean isSelected) {
            mIndex = index;
            mText = text;
            mIsSelected = isSelected;
            // Entries that start selected get the orange highlight; all others keep black.
            if (isSelected) {
                mColor = 0xffffac1e;
            }
        }
    }

    /**** 各级别事件处理函数 *******/

    /**
     * 获取数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 102 with a non-empty "location" extra changes a field. Request code 100
        // fills the departure and 101 fills the destination.
        if (resultCode == 102) {
            if (data != null) {
                if (requestCode == 100) {
                    if (!TextUtils.isEmpty(data.getStringExtra("location"))){
                        from_place.setText(data.getStringExtra("location"));
                    }
                } else if (requestCode == 101) {
                    if (!TextUtils.isEmpty(data.getStringExtra("location"))){
                        end_place.setText(data.getStringExtra("location"));
                    }
                }
            }
        }
    }

    /**
     * One listener serves all four wheels and tells them apart by identity. Its position indexes
     * the list behind that wheel.
     */
    private TosGallery.OnEndFlingListener mTosListener = new TosGallery.OnEndFlingListener() {

        @Override
        public void onEndFling(TosGallery v) {
            int pos = v.getSelectedItemPosition();
            if (v == mDateWheel) {
                TextInfo info = mDates.get(pos);
                selectDataTimeStr = info.mText;
                // The flag is never cleared, so every date landed on stays orange for the rest of
                // that dialog.
                info.mIsSelected = true;
                selectDataNum = pos;
                // Passes the day of month (mIndex), not the wheel position.
                setDate(info.mIndex);
            } else if (v == mHourWheel) {
                selectHourNum = pos;
                TextInfo info = mHour.get(pos);
                selectHourTimeStr = info.mText;
            } else if (v == mMinuteWheel) {
                selectMinuteNum = pos;
                TextInfo info = mMinute.get(pos);
                selectMinuteTimeStr = info.mText;
            } else if (v == mPersonnalWheel) {
                TextInfo info = mPersonnalNum.get(pos);
                selectPersonnelNumStr = info.mText;
            }
        }
    };

    /**
     * Only stores the day in mCurDate; the wheels are not refreshed from it.
     */
    private void setDate(int date) {
        if (date != mCurDate) {
            mCurDate = date;
        }
    }

    /**
     * 人数
     */
    private void personnelData() {
        // The list is cleared first because the dialog, and this method, runs on every opening.
        mPersonnalNum.clear();
        for (int i = 0; i < PERSONNEL_NUM.length; i++) {
            mPersonnalNum.add(new TextInfo(i, PERSONNEL_NUM[i], false));
        }
        ((WheelTextAdapter2) mPersonnalWheel.getAdapter()).setData(mPersonnalNum);
        mPersonnalWheel.setSelection(0);
    }

    private void prepareDayData(int year, int month, int curDate) {
        mDates.clear();
        // month is 0-based. The table gives the non-leap length, and February is replaced below.
        int days = DAYS_PER_MONTH[month];
        if (1 == month) { // 判断2月天数
            if (isLeapYear(year)) {
                days = 29;
            } else {
                days = 28;
            }
        }
        // Adds days 1 to the month's length, with labels like "5月3日 周" plus the weekday. Only the
        // entry for curDate starts selected.
        for (int i = 1; i <= days; i++) {
            mDates.add(new TextInfo(i, (month + 1) + "月" + String.valueOf(i) + "日 周" + StringUtils.getWeek(year + "-" + (month + 1) + "-" + i), i == curDate));
        }

        // 下个月的年份和月份（1-12）
        int nextYear = year;
        // nextMonth is 1-based: the 0-based month plus 2. Example: May (4) gives 6, June. December
        // (11) wraps to January of the next year.
        int nextMonth = month + 2;
        if (month==11){
            nextYear = year + 1;
            nextMonth = 1;
        }
        // Takes a 1-based month, matching nextMonth.
        int nextMonthDays = getDaysByYearMonth(nextYear, nextMonth);

        for (int i = 1; i <= nextMonthDays; i++) {
            // Next-month entries never start selected.
            mDates.add(new TextInfo(i, nextMonth + "月" + String.valueOf(i) + "日 周" + StringUtils.getWeek(nextYear + "-" + nextMonth + "-" + i), false));
        }
        ((WheelTextAdapter) mDateWheel.getAdapter()).setData(mDates);
    }

    /**
     * 是否是闰年
     */
    private boolean isLeapYear(int year) {
        // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }
    /**
     * 获取指定年月的天数
     */
    public static int getDaysByYearMonth(int year, int month) {

        // roll changes DATE without carrying into the month. Going back one from the 1st therefore
        // wraps to the last day of the same month. Example: year 2024, month 2 gives February 1,
        // which rolls to 29.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // The 1-based month argument is turned into Calendar's 0-based month.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DATE, 1);//把日期设置为当月第一天
        cal.roll(Calendar.DATE, -1);//日期回滚一天，也就是最后一天
        int maxDate = cal.get(Calendar.DATE);
        return maxDate;

    }
}
