/*
 * Lets the user pick a time from three wheels: one of the next three dates, an hour from 00 to 23,
 * and a minute in steps of ten. Each wheel's end-of-fling callback copies the settled text into
 * selectDay, selectHour or selectMin, and copies the date wheel's index into position. On confirm
 * these are joined as "yyyy-MM-dd HH:mm" and checked against the present through TimeUtils. The
 * time is then passed, with a 今天/明天/后天 label, to the OnDateSelectedListener.
 */
package com.seltevel.cctong.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.util.TimeUtils;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.view.widget.TosGallery;
import com.seltevel.cctong.view.widget.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * SelectDateDlalog to choose receipt date
 */

public class SelectDateDlalog extends DialogFragment implements View.OnClickListener {
    /**
     * 时 wheel
     */
    private WheelView mHourWheel;
    /**
     * 分 whell
     */
    private WheelView mMinuteWheel;
    /**
     * 日期
     */
    private WheelView mDateWheel;

    /**
     * 日期数据
     */
    private List<String> mDayList = new ArrayList<>();
    /**
     * Each index equals its hour, so the current hour from TimeUtils selects its own entry
     * directly.
     */
    private static final String[] HOUR_NAME = {"00", "01", "02", "03",
            "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15"
            , "16", "17", "18", "19", "20", "21", "22", "23"};
    private List<String> mHourList = Arrays.asList(HOUR_NAME);
    /**
     * Only six minute values exist, so a chosen time always falls on a multiple of ten minutes.
     */
    private static final String[] MINUTE_TEN = {"00", "10", "20", "30",
            "40", "50"};
    private List<String> mMinList = Arrays.asList(MINUTE_TEN);


    private String selectDay; //选中的天数


    private String selectMin;//选中的分钟


    private String selectHour;//选中的小时


    /**
     * Called without a null check on confirm, so it has to be set before the user can confirm.
     */
    private OnDateSelectedListener listener;


    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_date, null);


        TextView determine = (TextView) view.findViewById(R.id.determine);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        mDateWheel = (WheelView) view.findViewById(R.id.wheel_view_month);
        mHourWheel = (WheelView) view.findViewById(R.id.wheel_view_house);
        mMinuteWheel = (WheelView) view.findViewById(R.id.wheel_view_minute);

        mDateWheel.setOnEndFlingListener(mTosListener);
        mHourWheel.setOnEndFlingListener(mTosListener);
        mMinuteWheel.setOnEndFlingListener(mTosListener);


        // Fills mDayList synchronously, because Observable.just with no scheduler emits on the
        // calling thread; index 0 is therefore ready on the next line.
        getNextThreeDays();
        selectDay = mDayList.get(0);
        int hour = TimeUtils.getTimeHour(System.currentTimeMillis());  //获取当前时间的小时
        int minute = TimeUtils.getTimeMinute(System.currentTimeMillis()); // 获取当前分钟
        // 10分钟为单位滚动，从当前分钟的下一个出发，不超过最后一项
        int minuteIndex = Math.min(minute / 10 + 1, mMinList.size() - 1);
        // These defaults match the wheel positions set below, so confirming without scrolling uses
        // them.
        selectHour = mHourList.get(hour);
        selectMin = mMinList.get(minuteIndex);


        mDateWheel.setAdapter(new WheelTextAdapter(mDayList, 0));
        mHourWheel.setAdapter(new WheelTextAdapter(mHourList, 1));
        mMinuteWheel.setAdapter(new WheelTextAdapter(mMinList, 2));
        mDateWheel.setSelection(-1);
        mHourWheel.setSelection(hour);//当前的小时
        mMinuteWheel.setSelection(minuteIndex);//从当前分钟的下一个出发


        cancel.setOnClickListener(this);
        determine.setOnClickListener(this);


        return view;
    }


    /**
     * 获得从今天开始的三天
     */
    private void getNextThreeDays() {
        // Emits the offsets 0, 1 and 2; each is added to today's date and formatted as yyyy-MM-dd,
        // giving today, tomorrow and the day after, in that order.
        Observable.just(0, 1, 2).map(new Func1<Integer, String>() {
            @Override
            public String call(Integer integer) {
                String mdate = "";
                Date date = new Date();// 取时间
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date);
                calendar.add(Calendar.DATE, integer);//把日期往后增加integer天
                date = calendar.getTime(); //这个时间就是日期往后推integer天的结果
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                mdate = formatter.format(date);

                return mdate;
            }
        }).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {
                // Items arrive in the order 0, 1, 2, so each list index matches the day offset
                // later stored in position.
                mDayList.add(s);
            }
        });

    }

    /**
     * 根据年 月 日 转成星期
     */
    private String dayForWeek(String pTime) {
        // Called for every date row the adapter draws, and returns the Chinese weekday name for a
        // yyyy-MM-dd string.
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        Date date = new Date();

        try {
            // If parsing fails, the stack trace is printed and date keeps the current time, so the
            // current weekday is returned.
            date = format.parse(pTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        c.setTime(date);
        int dayForWeek;
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // weeks directly; for example, a Wednesday gives 4 - 1 = 3, which is "星期三".
        dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayForWeek < 0)
            dayForWeek = 0;
        return weeks[dayForWeek];

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.determine:
                if (selectDay == null || selectHour == null || selectMin == null) {
                    return;
                }
                // The result has the form "<day> HH:mm"; for example, hour "09" and minute "30"
                // end the string in "09:30".
                String selectTime = String.format(Locale.CHINA, "%s %s:%s", selectDay, selectHour, selectMin);
                String msg = "";
                // position is the date wheel index from the last fling, or 0 if that wheel was
                // never scrolled, and it picks the label prefix; any index above 1 is labelled 后天.
                if (position == 0) {
                    msg = String.format(Locale.CHINA, "今天 %s:%s", selectHour, selectMin);
                } else if (position == 1) {
                    msg = String.format(Locale.CHINA, "明天 %s:%s", selectHour, selectMin);
                } else {
                    msg = String.format(Locale.CHINA, "后天 %s:%s", selectHour, selectMin);
                }
                // Only a negative interval from TimeUtils is accepted, and it closes the dialog;
                // otherwise a toast asks for a time later than now and the dialog stays open.
                long interval = TimeUtils.getTimeInterval(TimeUtils.parseTimeMillisecond(selectTime));
                if (interval < 0) {
                    listener.onDateSelected(selectTime, msg);
                    dismiss();

                } else {
                    Utils.showToast(getActivity(), "选择的时间应大于当前的时间");
                }

                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }


    /**
     * Builds each wheel row as a fresh TextView; type 0 marks the date wheel, 1 the hour wheel and
     * 2 the minute wheel, and the type decides the row text.
     */
    private class WheelTextAdapter extends BaseAdapter {

        private List<String> mData = new ArrayList<>();
        private int type;

        public WheelTextAdapter(List<String> data, int type) {
            this.mData = data;
            this.type = type;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values, so the selection is read by index from
            // the lists, through getSelectedItemPosition, rather than through the adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(getActivity());
            // Each row is 100 pixels tall, since LayoutParams sizes are given in pixels.
            TosGallery.LayoutParams layoutParams = new TosGallery.LayoutParams(TosGallery.LayoutParams.WRAP_CONTENT, 100);
            tv.setLayoutParams(layoutParams);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(Color.BLACK);
            tv.setText(mData.get(position));

            // The plain text set above is replaced by a label: date rows get the day word plus the
            // weekday, and hour and minute rows get 时 or 分 appended.
            if (type == 0) {
                String week = dayForWeek(mData.get(position));
                if (position == 0) {
                    tv.setText(String.format(Locale.CHINA, "今天（%s）", week));
                } else if (position == 1) {
                    tv.setText(String.format(Locale.CHINA, "明天（%s）", week));
                } else if (position == 2) {
                    tv.setText(String.format(Locale.CHINA, "后天（%s）", week));
                }
            } else if (type == 1) {
                tv.setText(String.format(Locale.CHINA, "%s时", mData.get(position)));
            } else if (type == 2) {
                tv.setText(String.format(Locale.CHINA, "%s分", mData.get(position)));
            }

            return tv;
        }
    }

    /**
     * Runs when a wheel stops after a fling, and finds which wheel it was by comparing it with
     * each field; the settled index maps straight into the matching list.
     */
    private TosGallery.OnEndFlingListener mTosListener = new TosGallery.OnEndFlingListener() {

        @Override
        public void onEndFling(TosGallery v) {
            int pos = v.getSelectedItemPosition();
            if (v == mDateWheel) {
                selectDay = mDayList.get(pos);
                position = pos;
            } else if (v == mHourWheel) {
                selectHour = mHourList.get(pos);
            } else if (v == mMinuteWheel) {
                selectMin = mMinList.get(pos);
            }
        }
    };
    /**
     * Index of the chosen date row, changed only in mTosListener; its starting value of 0 matches
     * selectDay's first value, the first day.
     */
    private int position = 0;


    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Tapping outside does not close the picker; only cancel, or confirming a valid time,
        // closes it.
        getDialog().setCanceledOnTouchOutside(false);
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be shown even after the host has saved its
        // state, where a plain commit would throw IllegalStateException; the cost is that the add
        // can be lost on restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
        // Returns a fixed 1 rather than a back stack id.
        return 1;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }


    /**
     * 日期选择完成的回调
     */
    public interface OnDateSelectedListener {
        /**
         * 日期选择
         */
        void onDateSelected(String time, String msg);
    }
}
