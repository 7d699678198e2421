/*
 * Two-tab screen that shows either the unused or the used voucher fragment in a single container.
 * A tab tap recolours the two labels, finds the tab's fragment by tag or creates a new one, and
 * swaps it into the container in a back-stack transaction. init opens the unused tab first.
 */
package com.seltevel.cctong.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.fragment.UnusedFragment;
import com.seltevel.cctong.fragment.UsedFragment;
import com.seltevel.cctong.util.ViewID;

public class VouchersActivity extends BaseActivity {

    /**
     * View id of the container that both fragments are swapped into.
     */
    private static final int CONTAINER = R.id.navigate_vouchers;

    /**
     * Each tag is used both to look up an existing fragment and as the name of its back-stack
     * entry.
     */
    private static final String TAG_UNUSED = "unused";
    private static final String TAG_USED = "used";
    @ViewID(id = R.id.tv_unused)
    private TextView tv_unused;
    @ViewID(id = R.id.tv_used)
    private TextView tv_used;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vouchers);

        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle("出行券", R.mipmap.back_btn, null);
        navigateToUnused();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        tv_unused.setOnClickListener(this);
        tv_used.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
        case R.id.tv_unused:
            navigateToUnused();
            break;
        case R.id.tv_used:
            navigateToUsed();
            break;
        default:
            break;
        }
    }

    private void navigateToUnused() {
        setNavBg(0);
        String tag = TAG_UNUSED;
        FragmentManager fm = this.getSupportFragmentManager();
        // Looking up by tag first means a fragment the manager still holds is reused instead of a
        // second instance being created.
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = new UnusedFragment();

        }
        replaceFragment(fm, frg, tag);
    }

    private void navigateToUsed() {
        setNavBg(1);
        String tag = TAG_USED;
        FragmentManager fm = this.getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = new UsedFragment();

        }
        replaceFragment(fm, frg, tag);
    }

    private void replaceFragment(FragmentManager fm, Fragment fragment, String tag) {

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(CONTAINER, fragment, tag);
        // Every switch, including the first one from init, adds a back-stack entry. Going unused,
        // used, unused records three entries, so Back undoes them one replace at a time.
        ft.addToBackStack(tag);
        ft.commit();

    }

    /**
     * Resets both labels to the plain colour, then highlights unused for 0 or used for 1; any
     * other value leaves both plain.
     */
    private void setNavBg(int position) {
        tv_unused.setTextColor(getResources().getColor(R.color.color_txt_9));
        tv_used.setTextColor(getResources().getColor(R.color.color_txt_9));

        switch (position) {
        case 0:
            tv_unused.setTextColor(getResources().getColor(R.color.color_button_default));
            tv_used.setTextColor(getResources().getColor(R.color.color_txt_9));
            break;
        case 1:
            tv_unused.setTextColor(getResources().getColor(R.color.color_txt_9));
            tv_used.setTextColor(getResources().getColor(R.color.color_button_default));
            break;
        default:
            break;
        }
    }

}
