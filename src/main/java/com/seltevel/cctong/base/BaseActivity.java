/*
 * Gives every screen that extends it shared setup and helpers. onCreate stores the application
 * instance, the activity itself as mContext and the input method service, and the helpers read
 * those fields, so they work only after super.onCreate has run. Taps that no view consumes hide
 * the soft keyboard, and both the back key and a back_btn click finish the screen with a slide
 * animation. Subclasses also get reflection-based filling of @ViewID fields, title bar setup, one
 * reusable progress dialog, toasts, and screen and status bar sizes.
 */
package com.seltevel.cctong.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevel.cctong.R;
import com.seltevel.cctong.dialog.ProgressDialogFragment;
import com.seltevel.cctong.util.ViewID;

import java.lang.reflect.Field;
import java.util.UUID;

/**
 * 描述：活动基类
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected final String TAG = this.getClass().getSimpleName();
    protected Context mContext;
    protected BaseApplication mApplication;
    private ProgressDialogFragment progressDialog;
    /**
     * 起始页
     */
    protected static final int START_PAGE = 1;
    /**
     * 页大小
     */
    protected static final int PAGE_SIZE = 10;
    /**
     * 当前页数
     */
    protected int currentPage = START_PAGE;
    private InputMethodManager manager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = BaseApplication.getInstance();
        mContext = this;
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The activity receives only touches that no view under it consumed, so this reacts to taps on
     * blank areas; ACTION_DOWN alone hides the keyboard once per gesture, and HIDE_NOT_ALWAYS
     * leaves open a keyboard that was shown with SHOW_FORCED.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 点击空白位置 隐藏软键盘
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Only back_btn has a case; setDefaultTitle also makes this the right_btn listener, so a
        // subclass that acts on right clicks overrides this and calls super to keep the back
        // behaviour.
        switch (v.getId()) {
            case R.id.back_btn:
                finishWithAnim();
                break;
        }
    }

    /**
     * 控件注入
     */
    protected void initViews() {
        // 获取所有属性
        Field[] fields = this.getClass().getDeclaredFields();
        // 检测异常
        if (fields == null || fields.length == 0) {
            return;
        }
        // 遍历注入控件资源
        for (Field field : fields) {
            // getDeclaredFields lists only fields declared by the runtime class, not inherited
            // ones; this must run after setContentView or findViewById returns null and the field
            // gets null, and a field whose type does not fit the view makes set throw, which is
            // printed and skipped.
            ViewID viewID = field.getAnnotation(ViewID.class);
            if (viewID != null) {
                field.setAccessible(true);
                try {
                    field.set(this, findViewById(viewID.id()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * super is not called, so the back key closes the screen with the same slide animation as
     * back_btn.
     */
    @Override
    public void onBackPressed() {
        finishWithAnim();
    }

    /**
     * 设置标题
     *
     * @param titleValue  标题
     * @param leftlayout  左
     * @param rightLayout 右
     */
    protected void setDefaultTitle(String titleValue, Integer leftlayout, Integer rightLayout) {
        // A null icon leaves that button as the layout defines it; a non-null one shows it with
        // that image and makes this its listener. right_btn is an ImageButton here but a TextView
        // in setDefaultTitleTxt, so a layout suits only one of the two, and it must contain title
        // or the last lines throw.
        if (leftlayout != null) {
            ImageButton imgBtnBack = (ImageButton) findViewById(R.id.back_btn);
            imgBtnBack.setImageResource(leftlayout);
            imgBtnBack.setVisibility(View.VISIBLE);
            imgBtnBack.setOnClickListener(this);
        }
        if (rightLayout != null) {
            ImageButton imgBtnRight = (ImageButton) findViewById(R.id.right_btn);
            imgBtnRight.setImageResource(rightLayout);
            imgBtnRight.setVisibility(View.VISIBLE);
            imgBtnRight.setOnClickListener(this);
        }
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(titleValue);
        title.setVisibility(View.VISIBLE);
    }

    /**
     * 设置标题栏
     *
     * @param titleValue  标题
     * @param leftlayout  左
     * @param right_btn   右文字
     */
    protected void setDefaultTitleTxt(String titleValue, Integer leftlayout, String right_btn) {
        if (leftlayout != null) {
            ImageButton imgBtnBack = (ImageButton) findViewById(R.id.back_btn);
            imgBtnBack.setImageResource(leftlayout);
            imgBtnBack.setVisibility(View.VISIBLE);
            imgBtnBack.setOnClickListener(this);
        }
        // No click listener is set on the right text, unlike the image button in setDefaultTitle.
        if (right_btn != null) {
            TextView imgBtnRight = (TextView) findViewById(R.id.right_btn);
            imgBtnRight.setText(right_btn);
            imgBtnRight.setVisibility(View.VISIBLE);
        }
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(titleValue);
        title.setVisibility(View.VISIBLE);
    }
    /**
     * Empty hooks for subclasses; nothing in this class calls this or initEvents.
     */
    protected void init() {

    }

    protected void initEvents() {

    }

    /**
     * The first animation is for the entering screen and the second for the leaving one; they
     * apply to the transition started by the startActivity or finish call just before.
     */
    public void startSlideRightInAnim() {
        ((Activity) mContext).overridePendingTransition(R.anim.ac_slide_right_in, R.anim.ac_slide_left_out);
    }

    public void startSlideLeftInAnim() {
        ((Activity) mContext).overridePendingTransition(R.anim.ac_slide_left_in, R.anim.ac_slide_right_out);
    }

    /**
     * 加载窗弹出
     */
    public ProgressDialogFragment startProgressDialog(String message) {
        // The message is used only when the instance is built, so a later call with other text
        // still shows the first text; the same instance is returned in both branches.
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment(mContext, message);
            progressDialog.setCancelListener(new ProgressDialogFragment.onCancelListener() {
                @Override
                public void onCancel() {
                }
            });
        }
        // A dialog already given to show has a fragment manager at once, before the commit has run
        // and it is visible, so one dialog instance is never shown twice.
        if (progressDialog.getFragmentManager() != null) {
            return progressDialog;
        } else {
            // A random tag keeps each showing distinct; show commits a transaction, so calling
            // this after the activity state is saved throws IllegalStateException.
            progressDialog.show(getSupportFragmentManager(), UUID.randomUUID().toString());
            return progressDialog;
        }
    }

    /**
     * Null, empty or whitespace-only text shows nothing; other text is shown untrimmed.
     */
    protected void showView(String txt) {
        if (txt != null && !"".equals(txt.trim())) {
            Toast.makeText(mContext, txt, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 加载窗关闭
     */
    public void stopProgressDialog() {
        // The reference is cleared only if the dialog was shown, even if its show is still pending.
        // Otherwise the same instance, with its old message, is used again.
        if (progressDialog != null) {
            if (progressDialog.getFragmentManager() != null) {
                // dismissAllowingStateLoss lets the dialog close even after the activity state is
                // saved.
                progressDialog.dismissAllowingStateLoss();
                progressDialog = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * finish comes first because the animation pair applies to the transition that call starts.
     */
    protected void finishWithAnim() {
        this.finish();
        startSlideLeftInAnim();
    }

    /**
     * 获得屏幕宽度(单位px)
     */
    protected int getDisplayWidth() {
        // Reads the default display through mContext, so onCreate must have run; the result is in
        // pixels.
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * 获得屏幕高度(单位px)
     */
    protected int getDisplayHeight() {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * 通过系统资源获取状态栏高度
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no such dimen, and the method then returns
        // 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
}
