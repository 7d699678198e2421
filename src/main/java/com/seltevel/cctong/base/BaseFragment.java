/*
 * Gives fragments the same helpers as the activity base, with views looked up under a root passed
 * in. onCreate stores the application instance and the host activity as mContext, which the
 * dialog, animation, toast and size helpers depend on. On each resume, until a denial clears
 * isNeedCheck, it asks for five runtime permissions through RxPermissions, and when not all are
 * granted it shows a MessageDialog whose buttons open this app's settings page or finish the host
 * activity. A second path built on ActivityCompat finds missing permissions, requests them under
 * PERMISSON_REQUESTCODE and routes a denial to the same dialog and flag.
 */
package com.seltevel.cctong.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevel.cctong.R;
import com.seltevel.cctong.dialog.MessageDialog;
import com.seltevel.cctong.dialog.ProgressDialogFragment;
import com.seltevel.cctong.util.ViewID;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 描述：fragment基类
 */
public class BaseFragment extends Fragment implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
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

    /**
     * Matched in onRequestPermissionsResult to tell this request's results from others.
     */
    private static final int PERMISSON_REQUESTCODE = 0;

    /**
     * 需要进行检测的权限数组
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Starts true and is set false after the first denial on either path; from then on onResume
     * asks nothing for the life of this instance.
     */
    private boolean isNeedCheck=true;
    /**
     * Kept so onDestroy can cancel the pending request; each resume that asks replaces it.
     */
    private Subscription permissionSubscription;
    @Override
    public void onResume() {
        super.onResume();
        if(!isNeedCheck){
            return;
        }
        // This runs on every resume until a denial clears isNeedCheck. RxPermissions emits one
        // Boolean, which is true only when all five permissions are granted, so one denial brings
        // up the dialog.
        permissionSubscription = RxPermissions.getInstance(mContext)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // The flag is cleared before the dialog shows, so coming back from the
                        // settings page, which resumes this fragment again, does not ask a second
                        // time.
                        if (!granted) {
                            isNeedCheck = false;
                            // 权限被拒绝，提示去设置中开启
                            final MessageDialog messageDialog = new MessageDialog("提示","当前应用缺少必要权限。请于\"设置\"－\"应用\"-\"权限\"中配置权限。",
                                    null,"确认","取消");
                            // onDestroy cancels the subscription, so getActivity() is still
                            // non-null when the result arrives.
                            messageDialog.show(getActivity().getSupportFragmentManager(),"MessageDialog");

                            // Confirm opens this app's detail page in system settings; cancel
                            // finishes the whole host activity, not just this fragment.
                            messageDialog.setMessageDialogAction(new MessageDialog.MessageDialogAction() {
                                @Override
                                public void confirmOnClick() {
                                    startAppSettings();
                                }

                                @Override
                                public void cancelOnClick() {
                                    finishWithAnim();

                                }
                            });
                        }
                    }
                });
    }

    /**
     * Only permissions that findDeniedPermissions returns are requested; for example, if all but
     * READ_PHONE_STATE are granted a one-element array is sent, and an empty list sends no
     * request.
     */
    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
                ActivityCompat.requestPermissions(getActivity(),
                        needRequestPermissonList.toArray(
                        new String[needRequestPermissonList.size()]),
                        PERMISSON_REQUESTCODE);
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            // A permission is listed when it is not granted or when the platform says a rationale
            // should be shown for it.
            if (ContextCompat.checkSelfPermission(getActivity(),
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    getActivity(), perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
            // An empty array yields true, so a request that returns no results, as when it is
            // cancelled, shows no dialog; one non-granted entry is enough for false.
            for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                            return false;
                    }
            }
            return true;
    }

    /**
     * 权限请求结果回调，未全部授权时显示提示对话框
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results under other request codes are ignored; on any denial the dialog shows and
        // onResume stops asking.
        if (requestCode == PERMISSON_REQUESTCODE) {
                if (!verifyPermissions(grantResults)) {
                    showMissingPermissionDialog();
                    isNeedCheck = false;

                }
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        final MessageDialog messageDialog = new MessageDialog("提示","当前应用缺少必要权限。\\n\\n请点击\\\"设置\\\"-\\\"权限\\\"-打开所需权限。",
                null,"确认","取消");
        // The fragment must be attached, since the dialog goes to the host activity's fragment
        // manager.
        messageDialog.show(getActivity().getSupportFragmentManager(),"MessageDialog");

        messageDialog.setMessageDialogAction(new MessageDialog.MessageDialogAction() {
            @Override
            public void confirmOnClick() {
                startAppSettings();
            }

            @Override
            public void cancelOnClick() {
                finishWithAnim();

            }
        });
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        // The package URI points the settings screen at this app; getActivity must be non-null
        // here.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = BaseApplication.getInstance();
        // getActivity() is non-null by onCreate, so mContext is the host activity, which the
        // animation helpers cast to Activity.
        mContext = getActivity();
    }

    /**
     * 控件注入
     */
    protected void initViews(View parent) {
        // 获取所有属性
        Field[] fields = this.getClass().getDeclaredFields();
        // 检测异常
        if (fields == null || fields.length == 0) {
            return;
        }
        // 遍历注入控件资源
        for (Field field : fields) {
            // parent must be the view holding the ids, such as the root inflated in onCreateView;
            // only fields declared by the runtime class are seen, a missing id sets the field to
            // null, and a type that does not fit is printed and skipped.
            ViewID viewID = field.getAnnotation(ViewID.class);
            if (viewID != null) {
                field.setAccessible(true);
                try {
                    field.set(this, parent.findViewById(viewID.id()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void startSlideRightInAnim() {
        ((Activity) mContext).overridePendingTransition(R.anim.ac_slide_right_in, R.anim.ac_slide_left_out);
    }

    public void startSlideLeftInAnim() {
        ((Activity) mContext).overridePendingTransition(R.anim.ac_slide_left_in, R.anim.ac_slide_right_out);
    }

    /**
     * 加载窗弹出
     */
    protected void startProgressDialog(String message) {
        // Unlike the activity version, this shows through getFragmentManager(), the manager
        // holding this fragment, and returns nothing; the message is fixed when the instance is
        // first built.
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment(mContext, message);
            progressDialog
                    .setCancelListener(new ProgressDialogFragment.onCancelListener() {
                        @Override
                        public void onCancel() {
                        }
                    });
        }
        // A dialog already given to show has a fragment manager at once, before the commit has run
        // and it is visible, so it is not shown twice.
        if (progressDialog.getFragmentManager() == null) {
            // A fresh random tag per showing; show commits a transaction, so it throws if state
            // has already been saved.
            progressDialog.show(getFragmentManager(), UUID.randomUUID().toString());
        }
    }

    /**
     * 加载窗关闭
     */
    protected void stopProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.getFragmentManager() != null) {
                // dismissAllowingStateLoss closes the dialog even after state is saved, and
                // clearing the field lets the next start build a new dialog with a new message.
                progressDialog.dismissAllowingStateLoss();
                progressDialog = null;
            }
        }
    }

    /**
     * Empty hooks for subclasses; nothing in this class calls this or init.
     */
    protected void initEvents(View parent) {

    }

    protected void init(View parent) {

    }

    /**
     * Finishes the whole host activity, then applies the slide pair to that finish through
     * mContext, which is the same activity.
     */
    protected void finishWithAnim() {
        getActivity().finish();
        startSlideLeftInAnim();
    }

    /**
     * Same rules as the activity's title helper, but ids are looked up under parent; a null icon
     * leaves that button as the layout defines it, and the layout must contain title.
     */
    protected void setDefaultTitle(View parent, String titleValue, Integer leftlayout, Integer rightLayout) {
        if (leftlayout != null) {
            ImageButton imgBtnBack = (ImageButton) parent.findViewById(R.id.back_btn);
            imgBtnBack.setImageResource(leftlayout);
            imgBtnBack.setVisibility(View.VISIBLE);
            imgBtnBack.setOnClickListener(this);
        }
        if (rightLayout != null) {
            ImageButton imgBtnRight = (ImageButton) parent.findViewById(R.id.right_btn);
            imgBtnRight.setImageResource(rightLayout);
            imgBtnRight.setVisibility(View.VISIBLE);
            imgBtnRight.setOnClickListener(this);
        }
        TextView title = (TextView) parent.findViewById(R.id.title);
        title.setText(titleValue);
        title.setVisibility(View.VISIBLE);
    }
    /**
     * right_btn is a TextView here; rightLayout is used only when rightTextVal is non-null and is
     * drawn at the right of the text. setCompoundDrawables draws nothing without bounds, so they
     * are set to the drawable's minimum size first.
     */
    protected void setDefaultTitle(View parent, String titleValue, Integer leftlayout, String rightTextVal, Integer rightLayout) {
        if (leftlayout != null) {
            ImageButton imgBtnBack = (ImageButton) parent.findViewById(R.id.back_btn);
            imgBtnBack.setImageResource(leftlayout);
            imgBtnBack.setVisibility(View.VISIBLE);
            imgBtnBack.setOnClickListener(this);
        }
        if (rightTextVal != null) {
            TextView txt = (TextView) parent.findViewById(R.id.right_btn);
            if (rightLayout != null) {
                Drawable drawable= getResources().getDrawable(rightLayout);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt.setCompoundDrawables(null, null, drawable, null);
            }
            txt.setText(rightTextVal);
            txt.setVisibility(View.VISIBLE);
            // Clicks reach onClick, which handles only back_btn, so a subclass overrides it to act
            // on them.
            txt.setOnClickListener(this);
        }
        TextView title = (TextView) parent.findViewById(R.id.title);
        title.setText(titleValue);
        title.setVisibility(View.VISIBLE);
    }
    /**
     * title must be an ImageView in layouts used with this variant, while the other two cast it to
     * TextView.
     */
    private void setDefaultTitle(View parent, Integer titleLayout, Integer leftlayout, Integer rightLayout) {
        if (leftlayout != null) {
            ImageButton imgBtnBack = (ImageButton) parent.findViewById(R.id.back_btn);
            imgBtnBack.setImageResource(leftlayout);
            imgBtnBack.setVisibility(View.VISIBLE);
            imgBtnBack.setOnClickListener(this);
        }
        if (rightLayout != null) {
            ImageButton imgBtnRight = (ImageButton) parent.findViewById(R.id.right_btn);
            imgBtnRight.setImageResource(rightLayout);
            imgBtnRight.setVisibility(View.VISIBLE);
            imgBtnRight.setOnClickListener(this);
        }
        ImageView title = (ImageView) parent.findViewById(R.id.title);
        title.setImageResource(titleLayout);
        title.setVisibility(View.VISIBLE);
    }

    /**
     * Receives clicks from back_btn and from right_btn in every title variant; only back_btn has a
     * case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finishWithAnim();
                break;
        }
    }

    /**
     * Null, empty or whitespace-only text shows no toast.
     */
    protected void showView(String txt) {
        if (txt != null && !"".equals(txt.trim())) {
            Toast.makeText(mContext, txt, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the subscription from the most recent resume is held, and that is the one cancelled
        // here.
        if (permissionSubscription != null) {
            permissionSubscription.unsubscribe();
        }
    }

    /**
     * 获得屏幕宽度(单位px)
     */
    protected int getDisplayWidth() {
        // Uses mContext, so onCreate must have run; the result is in pixels.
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
}
