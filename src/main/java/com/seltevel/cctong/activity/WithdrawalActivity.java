/*
 * Lets a logged-in user ask to withdraw money to a bank card. On start it fills the name field
 * with the stored username and locks it, then asks the server for the user's income, which sets
 * the balance and the hint on the amount field. Submitting first checks that the three fields hold
 * text, then compares the typed amount with that balance, and only then sends the request. A
 * server answer to the withdrawal triggers another income request, so balance and hint follow the
 * server after each withdrawal. The balance field is written by the income callback and read by
 * the submit check.
 */
package com.seltevel.cctong.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.StringUtils;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;

import okhttp3.Call;

import org.json.JSONObject;

public class WithdrawalActivity extends BaseActivity {

    @ViewID(id = R.id.et_account)
    private EditText et_account;
    @ViewID(id = R.id.et_bank_card_number)
    private EditText et_bank_card_number;
    @ViewID(id = R.id.et_money)
    private EditText et_money;
    @ViewID(id = R.id.submit_btn)
    private Button submit_btn;

    /**
     * This stays 0 until the income request answers. Until then, any amount above 0 fails the
     * balance check.
     */
    private double balance;
    private String username;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_withdrawal);

        // init and initEvents work on the view fields, so they run after the layout is set and
        // initViews has run; init also starts the first income request.
        initViews();

        init();

        initEvents();

    }

    @Override
    protected void init() {
        super.init();

        setDefaultTitle("提现", R.mipmap.back_btn, null);
        // The username comes from the stored login data; it fills the locked name field and is
        // sent with each withdrawal request.
        username = (String) GlobalData.getInstance().getLoginMessage().get("username");

        et_account.setText(username);
        // With the field disabled, the name always equals the login username, so the emptiness
        // check on it in onClick fails only when that username is empty or missing.
        et_account.setEnabled(false);

        //  获取用户收入信息
        getUserIncome();

    }

    @Override
    protected void initEvents() {
        super.initEvents();

        submit_btn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.submit_btn:

                // The fields are checked in order and only the first empty one is reported; with
                // the card number missing, for example, the toast asks for it and the amount is
                // never looked at. Only when all three hold text does the request path start.
                if (TextUtils.isEmpty(et_account.getText().toString())) {
                    Utils.showToast(mContext, "请输入姓名");
                } else if (TextUtils.isEmpty(et_bank_card_number.getText().toString())) {
                    Utils.showToast(mContext, "请输入银行卡号");
                } else if(TextUtils.isEmpty(et_money.getText().toString())) {
                    Utils.showToast(mContext, "请输入金额");
                } else {
                    //  申请提现
                    applyWithdrawals();
                }

                break;
        }

    }

    private void  applyWithdrawals() {

        // The typed amount is read as a decimal for this check only (text that is no number reads
        // as 0). The request below sends the text as it was entered.
        double amount;
        try {
            amount = Double.parseDouble(et_money.getText().toString());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        // An amount equal to the balance passes: with a balance of 50, typing 50 goes on to the
        // request while 50.01 is refused with a toast.
        if(amount > balance) {

            Utils.showToast(mContext, "您提现的金额应不超过您的余额");

        } else {

            // Without a username nothing is sent and no message is shown; this return comes before
            // the progress dialog starts, so no dialog is left open.
            if ("".equals(username) || username == null)
                return;

            int userId = Utils.toInt(GlobalData.getInstance().getUserId());

            String phone = (String) GlobalData.getInstance().getLoginMessage().get("phone");

            String bankCardNumber = et_bank_card_number.getText().toString();

            String money = et_money.getText().toString();

            // The dialog opened here is closed in the callback's onResult below.
            startProgressDialog("加载中...");

            RequestManager.applyWithdrawals(userId, username, phone, 0, money, bankCardNumber, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData response) {

                    // The server's message is shown as it arrives, then income is asked for again
                    // so the balance used by the next check and the amount hint match the server.
                    Utils.showToast(mContext, response.getMessage());

                    //  重新获取用户的收入信息
                    getUserIncome();
                }

                @Override
                public void onError(Call request, String errorMsg) {
                    super.onError(request, errorMsg);
                    Utils.showToast(mContext, errorMsg);
                }

                @Override
                public void onResult() {
                    super.onResult();
                    stopProgressDialog();
                }
            });
        }
    }

    private void getUserIncome() {

        startProgressDialog("加载中...");

        // The answer's JSON object carries the balance; it replaces the stored value, and the hint
        // on the amount field is rebuilt from it through StringUtils.
        RequestManager.getUserIncome(Utils.toInt(GlobalData.getInstance().getUserId()), new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData response) {

                JSONObject jsonObject = response.getJsonObject();

                balance = jsonObject.optDouble("balance");

                et_money.setHint("本次可提现" + StringUtils.getValueWithLengthSuffix(balance, 2) + "元");
            }

            @Override
            public void onError(Call request, String errorMsg) {
                super.onError(request, errorMsg);
                Utils.showToast(mContext, errorMsg);
            }

            @Override
            public void onResult() {
                super.onResult();
                stopProgressDialog();
            }
        });
    }
}
