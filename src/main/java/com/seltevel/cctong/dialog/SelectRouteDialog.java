/*
 * Shows a bottom-styled dialog listing the first two entries of a price list as start--end routes
 * with their prices, and reports the chosen index through RouteSelectorAction. Tapping a route row
 * or toggling a checkbox records the choice in route, where -1 means nothing is picked. The
 * confirm button passes 0 or 1 to the action and dismisses, or shows a toast while nothing is
 * picked. Back presses are consumed and outside touches don't cancel, so neither closes the
 * dialog. setAction must be called before the user confirms, since onClick calls the stored action
 * directly.
 */
package com.seltevel.cctong.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.bean.Price;
import com.seltevel.cctong.util.Utils;

import java.util.List;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class SelectRouteDialog extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Selected route index: -1 for none, 0 for the first price, 1 for the second. Both onClick and
     * onCheckedChanged write it.
     */
    private int                 route = -1;
    private List<Price>         prices;
    private RouteSelectorAction action;

    private RelativeLayout rl_route_1;
    private TextView       tv_route_1;
    private TextView       tv_route_price_1;
    private CheckBox       checkbox_1;
    private RelativeLayout rl_route_2;
    private TextView       tv_route_2;
    private TextView       tv_route_price_2;
    private CheckBox       checkbox_2;
    private TextView       tv_confirm;

    /**
     * Keeps the given list; onCreateView reads its entries 0 and 1, so it needs at least two
     * prices by then.
     */
    public SelectRouteDialog(List<Price> prices) {
        this.prices = prices;
    }

    /**
     * Used when the system recreates the fragment. The prices and the action are not kept then,
     * so the dialog closes itself in onCreateView and the screen asks for a price again.
     */
    public SelectRouteDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null here skips the list reads below, which could not work on a null list.
        if (prices == null) {
            dismiss();
            return null;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_route_dialog, null);
        rl_route_1 = (RelativeLayout) view.findViewById(R.id.rl_route_1);
        tv_route_1 = (TextView) view.findViewById(R.id.tv_route_1);
        tv_route_price_1 = (TextView) view.findViewById(R.id.tv_route_price_1);
        checkbox_1 = (CheckBox) view.findViewById(R.id.checkbox_1);

        rl_route_2 = (RelativeLayout) view.findViewById(R.id.rl_route_2);
        tv_route_2 = (TextView) view.findViewById(R.id.tv_route_2);
        tv_route_price_2 = (TextView) view.findViewById(R.id.tv_route_price_2);
        checkbox_2 = (CheckBox) view.findViewById(R.id.checkbox_2);

        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);

        rl_route_1.setOnClickListener(this);
        rl_route_2.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        checkbox_1.setOnCheckedChangeListener(this);
        checkbox_2.setOnCheckedChangeListener(this);

        // Each route renders as "start--end" and each price with two decimals after a yen sign,
        // e.g. a price of 12.5 shows as ￥12.50. Locale.CHINA keeps the decimal point a dot
        // whatever the device locale is.
        String routeText1 = String.format(Locale.CHINA, "%s--%s", prices.get(0).getStrat(), prices.get(0).getEnd());
        tv_route_1.setText(routeText1);
        tv_route_price_1.setText(String.format(Locale.CHINA, "￥%.2f", prices.get(0).getPrice()));
        String routeText2 = String.format(Locale.CHINA, "%s--%s", prices.get(1).getStrat(), prices.get(1).getEnd());
        tv_route_2.setText(routeText2);
        tv_route_price_2.setText(String.format(Locale.CHINA, "￥%.2f", prices.get(1).getPrice()));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Stretches the window to full width and content height; done after the view is created so
        // the dialog and its window exist.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for KEYCODE_BACK consumes the key, so back never closes the
                // dialog; other keys return false and get default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be shown after the host has saved its state
        // without throwing, at the cost that the add can be lost if that state is restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
        // Returns 1 rather than a back-stack id; nothing here puts the transaction on the back
        // stack.
        return 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Only 0 and 1 reach the action; -1 keeps the dialog open with a toast asking for
                // a route.
                if (route == 0) {
                    action.routeSelector(0);
                    dismiss();
                } else if (route == 1) {
                    action.routeSelector(1);
                    dismiss();
                } else {
                    Utils.showToast(getActivity(), "请选择路线！");
                }
                break;
            case R.id.rl_route_1:
                // selectCheck unchecks both boxes first, which fires onCheckedChanged and may set
                // route to -1, then checks the chosen box. Setting route afterwards makes the
                // row's index the final value either way.
                selectCheck(0);
                route = 0;
                break;
            case R.id.rl_route_2:
                selectCheck(1);
                route = 1;
                break;
            default:
                break;
        }
    }

    /**
     * Positions other than 0 and 1 leave both boxes unchecked.
     */
    private void selectCheck(int position) {
        unCheckAll();
        switch (position) {
            case 0:
                checkbox_1.setChecked(true);
                break;
            case 1:
                checkbox_2.setChecked(true);
                break;
            default:
                break;
        }
    }

    private void unCheckAll() {
        checkbox_1.setChecked(false);
        checkbox_2.setChecked(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkbox_1:
                // Checking a box sets its index; unchecking sets -1, the value confirm treats as
                // no choice.
                route = isChecked ? 0 : -1;
                break;
            case R.id.checkbox_2:
                route = isChecked ? 1 : -1;
                break;
            default:
                break;
        }
    }

    public interface RouteSelectorAction {
        void routeSelector(int position);
    }

    /**
     * Stores the callback that confirm invokes; it is not kept when the fragment is recreated.
     */
    public void setAction(RouteSelectorAction action) {
        this.action = action;
    }

}
