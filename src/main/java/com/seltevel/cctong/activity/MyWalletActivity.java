/*
 * Shows the wallet screen, which displays the user's income and balance and links to the
 * withdrawal, recharge, score, voucher, income detail and record screens. The figures are fetched
 * from the server in onResume rather than in init, so they refresh whenever the screen returns to
 * the front. The withdrawal button checks the "isauth" flag from the stored login message. It
 * opens the withdrawal screen only when the flag is "1", and when the flag is "0" it offers a
 * dialog that leads to certification.
 */
package com.seltevel.cctong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.dialog.MessageDialog;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.StringUtils;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity {

    /**
     * tv_amount shows the income figure and tv_balance shows the balance, both filled by
     * getUserIncome.
     */
    @ViewID(id = R.id.tv_amount)
    private TextView tv_amount;

    @ViewID(id = R.id.tv_balance)
    private TextView tv_balance;

    @ViewID(id = R.id.btn_recharge)
    private Button btn_recharge;

    @ViewID(id = R.id.btn_withdrawal)
    private Button btn_withdrawal;

    @ViewID(id = R.id.rl_score)
    private RelativeLayout rl_score;

    @ViewID(id = R.id.rl_vouchers)
    private RelativeLayout rl_vouchers;

    @ViewID(id = R.id.rl_detail)
    private RelativeLayout rl_detail;

    @ViewID(id = R.id.rl_record)
    private RelativeLayout rl_record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle("我的钱包", R.mipmap.back_btn, null);
    }

    /**
     * Calling the request here rather than in init means the amounts reload after returning from,
     * say, the recharge or withdrawal screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUserIncome();
    }

    /**
     * Requests income data for the stored user id, converted to an int with Utils.toInt, while a
     * progress dialog is shown. onResult closes that dialog.
     */
    private void getUserIncome() {
        startProgressDialog("加载中...");
        RequestManager.getUserIncome(Utils.toInt(GlobalData.getInstance().getUserId()),
                new HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResponse(ResultData resultData) {
                        JSONObject jsonObject = resultData.getJsonObject();
                        // optDouble returns NaN when a key is missing or is not a number, and that
                        // value is then passed to the formatter.
                        double income = jsonObject.optDouble("income");
                        double balance = jsonObject.optDouble("balance");
                        // Each value is formatted by StringUtils with 2 as its second argument and
                        // given the yuan sign as a prefix.
                        tv_amount.setText("￥" + StringUtils.getStringValueWithLengthSuffix(income, 2));
                        tv_balance.setText("￥" + StringUtils.getStringValueWithLengthSuffix(balance, 2));
                    }

                    @Override
                    public void onError(Call call, String e) {
                        super.onError(call, e);
                        // The error text from the callback is shown to the user as a toast.
                        Utils.showToast(mContext, e);
                    }

                    @Override
                    public void onResult() {
                        super.onResult();
                        stopProgressDialog();
                    }
                });
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        btn_withdrawal.setOnClickListener(this);
        btn_recharge.setOnClickListener(this);
        rl_score.setOnClickListener(this);
        rl_vouchers.setOnClickListener(this);
        rl_detail.setOnClickListener(this);
        rl_record.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_withdrawal: {
                // The cast assumes the login message stores "isauth" as a String. The equals
                // checks are written on the literal, so a null flag matches neither branch and the
                // click has no effect.
                String isAuth = (String) GlobalData.getInstance().getLoginMessage().get("isauth");
                if ("1".equals(isAuth)) {
                    startActivity(new Intent(this, WithdrawalActivity.class));
                    startSlideRightInAnim();
                } else if ("0".equals(isAuth)) {
                    // The braces around this case scope the final dialog variable, which the
                    // anonymous action below needs in order to dismiss the dialog.
                    final MessageDialog messageDialog = new MessageDialog("提示",
                            "你还未进行实名认证", "请认证通过后再申请提现！", "确定", "取消");
                    messageDialog.show(getSupportFragmentManager(), "MessageDialog");
                    // The action is attached after show. Confirm opens CertificationActivity and
                    // dismisses the dialog; cancel only dismisses it.
                    messageDialog.setMessageDialogAction(new MessageDialog.MessageDialogAction() {
                        @Override
                        public void confirmOnClick() {
                            startActivity(new Intent(mContext, CertificationActivity.class));
                            startSlideRightInAnim();
                            messageDialog.dismiss();
                        }

                        @Override
                        public void cancelOnClick() {
                            messageDialog.dismiss();
                        }
                    });
                }
            }
            break;
            // The remaining entries each start their screen with the same slide-in animation and
            // pass no extras.
            case R.id.btn_recharge:
                startActivity(new Intent(this, RechargeActivity.class));
                startSlideRightInAnim();
                break;
            case R.id.rl_score:
                startActivity(new Intent(this, ScoreDetailActivity.class));
                startSlideRightInAnim();
                break;
            case R.id.rl_vouchers:
                startActivity(new Intent(this, VouchersActivity.class));
                startSlideRightInAnim();
                break;
            case R.id.rl_detail:
                startActivity(new Intent(this, IncomeDetailActivity.class));
                startSlideRightInAnim();
                break;
            case R.id.rl_record:
                startActivity(new Intent(this, RechargeOrWithdrawalRecordActivity.class));
                startSlideRightInAnim();
                break;
        }
    }
}
