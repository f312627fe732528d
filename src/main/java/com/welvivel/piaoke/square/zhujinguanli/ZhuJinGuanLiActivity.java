/*
 * Shows and edits a tenant's rent record, then starts a payment for it. On start, doRequest loads
 * the record and fills two areas: an edit form (modify_layout) and a pay summary (pay_layout). The
 * bt_modify and bt_cancel buttons switch between the two areas. Each form field opens its own
 * dialog, which writes the chosen value back into that field's TextView. Those TextViews are the
 * only copy of the edited values: doUpdate and getOrder read them back, and getOrder also reads
 * the last stored RentMoneyEntity to build the bill passed to PayActivity.
 */
package com.welvivel.piaoke.square.zhujinguanli;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jack.lib.AppException;
import com.jack.lib.net.RequestInformation;
import com.jack.lib.net.callback.JsonCallback;
import com.jack.utils.Trace;
import com.jack.utils.Utils;
import com.pingplusplus.libone.PayActivity;
import com.welvivel.piaoke.BaseFragmentActivity;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.views.AcountTypeListDialogAdapter;
import com.welvivel.piaoke.views.BirthDayPickDialog;
import com.welvivel.piaoke.views.EditTextDialog;
import com.welvivel.piaoke.views.PayTypeListDialogAdapter;
import com.welvivel.piaoke.views.PickAccountTypeListDialog;
import com.welvivel.piaoke.views.PickPayTypeListDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租金管理
 */
public class ZhuJinGuanLiActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Endpoint handed to PayActivity.CallPayActivity together with the bill JSON built in
     * getOrder.
     */
    public static final String URL = "https://phone.service.example/pingpay/pay";
    private LinearLayout modify_layout;
    private LinearLayout pay_layout;
    private Button bt_ok;
    private Button bt_cancel;
    private Button bt_modify;
    private Button bt_pay;
    private TextView house_owner_name;
    private TextView rent_price_tv;
    private TextView pay_type_tv;
    private TextView move_in_time_tv;
    private TextView pay_date_tv;
    private TextView account_type;
    private TextView account_tv;
    private CompoundButton notice_me_payrent;
    private TextView zhujingbao_yu_e, hongbao_yu_e, money2, house_owner_name2, pay_type2, pay_account2;

    private String pay_day_of_months = null;// 每月交租日期

    /**
     * Last response whose stat was 200, stored by doRequest or doUpdate; getOrder reads sum_rent
     * and style from it, so it stays null until one of those requests succeeds.
     */
    private RentMoneyEntity rentMoneyEntity;

    /**
     * init runs right after the layout is set, because its findViewById calls need the inflated
     * views.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_zujinguanli);
        init();
    }

    /**
     * Wires the back button, the title and the OK button. Title clicks reach onClick but match no
     * case, so they do nothing.
     */
    private void init() {
        // 两个按钮
        Button rl_back = (Button) findViewById(R.id.back);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title);
        title.setOnClickListener(this);
        title.setText("租金管理");

        // This local hides the bt_ok field; the field itself is assigned later in initializeViews,
        // which registers the same listener again.
        Button bt_ok = (Button) findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(this);
    }

    /**
     * Binds every view field and registers this activity as its click listener; onClick dispatches
     * on the view id, so any view bound here without a matching case is ignored.
     */
    @Override
    protected void initializeViews() {

        // 租金余额
        zhujingbao_yu_e = (TextView) findViewById(R.id.zhujingbao_yu_e);
        // 可用红包币
        hongbao_yu_e = (TextView) findViewById(R.id.hongbao_yu_e);

        // 房东姓名
        house_owner_name = (TextView) findViewById(R.id.house_owner_name);
        house_owner_name.setOnClickListener(this);

        // 月租价格
        rent_price_tv = (TextView) findViewById(R.id.rent_price_tv);
        rent_price_tv.setOnClickListener(this);

        // 交付方式
        pay_type_tv = (TextView) findViewById(R.id.pay_type_tv);
        pay_type_tv.setOnClickListener(this);

        // 入住时间
        move_in_time_tv = (TextView) findViewById(R.id.move_in_time_tv);
        move_in_time_tv.setOnClickListener(this);

        // 每月交租日期
        pay_date_tv = (TextView) findViewById(R.id.pay_date_tv);
        pay_date_tv.setOnClickListener(this);

        // 账户类型
        account_type = (TextView) findViewById(R.id.pay_type);
        account_type.setOnClickListener(this);

        // 账户
        account_tv = (TextView) findViewById(R.id.account_tv);
        account_tv.setOnClickListener(this);

        // 每到交款日自动提醒我交租
        notice_me_payrent = (CompoundButton) findViewById(R.id.notice_me_payrent);
        notice_me_payrent.setOnClickListener(this);

        // 提交
        bt_ok = (Button) findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(this);

        // 取消
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(this);

        // 编辑区与支付区
        modify_layout = (LinearLayout) findViewById(R.id.modify_layout);
        pay_layout = (LinearLayout) findViewById(R.id.pay_layout);
        money2 = (TextView) findViewById(R.id.money2_tv);
        // 房东姓名
        house_owner_name2 = (TextView) findViewById(R.id.house_owner_name2);
        // 交付方式
        pay_type2 = (TextView) findViewById(R.id.pay_type2);
        // 账户
        pay_account2 = (TextView) findViewById(R.id.pay_account);
        // 修改
        bt_modify = (Button) findViewById(R.id.bt_modify);
        bt_modify.setOnClickListener(this);

        // 支付
        bt_pay = (Button) findViewById(R.id.bt_pay);
        bt_pay.setOnClickListener(this);

    }

    /**
     * The initial query fills both the edit form and the pay summary from the server.
     */
    @Override
    protected void initializeData() {
        doRequest();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The edit-field cases only open dialogs; nothing is sent until bt_ok (save) or bt_pay
        // (order) is pressed.
        switch (v.getId()) {

        // 确定
            case R.id.bt_ok:
                // Saving goes ahead only when all seven form fields are non-empty; otherwise
                // doCheck shows its own message.
                if (doCheck()) {
                    doUpdate();
                }
                break;
            // 房东姓名
            case R.id.house_owner_name:
                showTextDialog();
                break;
            // 月租价格
            case R.id.rent_price_tv:
                showRentPriceDialog();
                break;
            // 交付方式
            case R.id.pay_type_tv:
                // The field's current text is passed in so the list dialog can start with that
                // entry marked.
                showPayTypeDialog(pay_type_tv.getText().toString());
                break;
            // 入住时间
            case R.id.move_in_time_tv:
                showMoveInDayDialog();
                break;
            // 每月交租日期
            case R.id.pay_date_tv:
                showPayDayInMonthDialog();
                break;
            // 房东账户类型
            case R.id.pay_type:
                showFanDoongAccountTypeDialog(account_type.getText().toString());
                break;
            // 账户
            case R.id.account_tv:
                showGetAccountDialog();
                break;
            // 取消
            case R.id.bt_cancel:
                // Only the visibility changes here, so any edits stay in the form's TextViews and
                // will be read by a later save or order.
                modify_layout.setVisibility(View.GONE);
                pay_layout.setVisibility(View.VISIBLE);
                break;
            // 修改
            case R.id.bt_modify:
                modify_layout.setVisibility(View.VISIBLE);
                pay_layout.setVisibility(View.GONE);
                break;
            // 付款
            case R.id.bt_pay:
                // The order is built from the form fields as they are shown now, whether or not
                // they were saved with bt_ok.
                getOrder();
                break;

            case R.id.back:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * 检查是否填写完整
     */
    public boolean doCheck() {
        // 房东姓名
        house_owner_name = (TextView) findViewById(R.id.house_owner_name);
        // Each of the seven fields is looked up again and re-registered as a click target before
        // its text is tested, so the checks below read the views currently in the layout.
        house_owner_name.setOnClickListener(this);

        // 月租价格
        rent_price_tv = (TextView) findViewById(R.id.rent_price_tv);
        rent_price_tv.setOnClickListener(this);

        // 交付方式
        pay_type_tv = (TextView) findViewById(R.id.pay_type_tv);
        pay_type_tv.setOnClickListener(this);

        // 入住时间
        move_in_time_tv = (TextView) findViewById(R.id.move_in_time_tv);
        move_in_time_tv.setOnClickListener(this);

        // 每月交租日期
        pay_date_tv = (TextView) findViewById(R.id.pay_date_tv);
        pay_date_tv.setOnClickListener(this);

        // 账户类型
        account_type = (TextView) findViewById(R.id.pay_type);
        account_type.setOnClickListener(this);

        // 账户
        account_tv = (TextView) findViewById(R.id.account_tv);
        account_tv.setOnClickListener(this);

        // The checks short-circuit left to right; the first empty field decides the result, and
        // then one message is shown and false is returned.
        if (!isTextNull(house_owner_name) && !isTextNull(rent_price_tv) && !isTextNull(pay_type_tv) && !isTextNull(move_in_time_tv)
                && !isTextNull(pay_date_tv) && !isTextNull(account_type) && !isTextNull(account_tv)) {
            return true;
        } else {
            Utils.showMessage("请填写完整后再尝试");
        }
        return false;

    }

    /**
     * 是否为空
     * 
     * @param textView
     * @return
     */
    public boolean isTextNull(TextView textView) {
        // Returns true when the text is null or equals the empty string, and false otherwise.
        if (textView.getText() == null || textView.getText().equals("")) {
            return true;
        }
        return false;
    }

    /**
     * 显示一个编辑填写账户的对话框
     */
    private void showGetAccountDialog() {
        // The dialog starts with the account number currently shown, so confirming without changes
        // keeps the same value.
        final EditTextDialog mEditAccountDialog = new EditTextDialog(this, account_tv.getText().toString());
        // The number input type is set first, and then the key listener limits the accepted
        // characters to ASCII letters, digits and the marks of e-mail addresses and account names.
        mEditAccountDialog.mEtEnter.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEditAccountDialog.mEtEnter.setKeyListener(DigitsKeyListener.getInstance("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz@._-"));
        mEditAccountDialog.setTitle("请输入房东帐号");
        mEditAccountDialog.setButton("取消", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mEditAccountDialog.cancel();
            }
        }, "确认", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = mEditAccountDialog.getText();
                // Only a null text keeps the dialog open; any non-null text, including an empty
                // one, replaces the shown account.
                if (text == null) {
                    mEditAccountDialog.requestFocus();
                    Utils.showMessage("请输入房东名字");
                } else {
                    account_tv.setText(text);
                    mEditAccountDialog.dismiss();
                }
            }
        });
        mEditAccountDialog.show();
    }

    /**
     * 房东账户类型
     * 
     * @param oldContent
     */
    private void showFanDoongAccountTypeDialog(String oldContent) {
        // The title line is hidden, and the adapter receives the current account type so it can
        // start with it marked.
        final PickAccountTypeListDialog pickAccountTypeDialog = new PickAccountTypeListDialog(this);
        pickAccountTypeDialog.setTitleLineVisibility(View.GONE);

        pickAccountTypeDialog.setAdapter(new AcountTypeListDialogAdapter(this, oldContent));
        pickAccountTypeDialog.setTitle("选择房东账户类型");
        pickAccountTypeDialog.setButton("取消", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                pickAccountTypeDialog.cancel();
            }
        }, "确认", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = pickAccountTypeDialog.getSelected();
                // When nothing is selected, confirming leaves the dialog open and the field
                // unchanged.
                if (text != null) {
                    account_type.setText(text);
                    pickAccountTypeDialog.dismiss();
                }
            }
        });
        pickAccountTypeDialog.show();
    }

    /**
     * 每个月交租日
     */
    private void showPayDayInMonthDialog() {
        // No initial value is passed, and setShowDayOnly limits the picker to a day, which is all
        // the monthly pay date needs.
        final BirthDayPickDialog bithdayDialog = new BirthDayPickDialog(this, null);
        bithdayDialog.setShowDayOnly();
        bithdayDialog.setTitle("选择入住时间");
        bithdayDialog.setHeadGone();
        bithdayDialog.setButton("取消", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                bithdayDialog.cancel();
            }
        }, "确认", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = bithdayDialog.getBirthDay();
                if (text != null) {
                    // Keeps only the part after the last dash and drops one leading zero; for
                    // example, a value ending in "-05" becomes "05", then "5", and the field shows
                    // 每月5日.
                    int lastIndex = text.lastIndexOf("-");
                    // This local hides the field of the same name, so only pay_date_tv receives
                    // the picked day.
                    String pay_day_of_months = text.substring(lastIndex + 1);
                    if (pay_day_of_months.startsWith("0")) {
                        pay_day_of_months = pay_day_of_months.substring(1);
                    }
                    pay_date_tv.setText("每月" + pay_day_of_months + "日");
                    bithdayDialog.dismiss();
                }
            }
        });
        bithdayDialog.show();
    }

    /**
     * 入住时间对话框Dialog
     */
    private void showMoveInDayDialog() {
        // The picker starts from the move-in date currently shown, and its confirmed value is
        // written back as returned.
        final BirthDayPickDialog bithdayDialog = new BirthDayPickDialog(this, move_in_time_tv.getText().toString());
        bithdayDialog.setTitle("选择入住时间");
        bithdayDialog.setHeadGone();
        bithdayDialog.setButton("取消", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                bithdayDialog.cancel();
            }
        }, "确认", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = bithdayDialog.getBirthDay();
                if (text != null) {
                    move_in_time_tv.setText(text);
                    bithdayDialog.dismiss();
                }
            }
        });
        bithdayDialog.show();
    }

    /**
     * 交付方式选择
     * 
     * @param oldContent
     */
    private void showPayTypeDialog(String oldContent) {
        // The same pattern as the account type dialog: the current payment style is passed for
        // preselection, and a null selection keeps the dialog open.
        final PickPayTypeListDialog pickPayTypeDialog = new PickPayTypeListDialog(this);
        pickPayTypeDialog.setTitleLineVisibility(View.GONE);

        pickPayTypeDialog.setAdapter(new PayTypeListDialogAdapter(this, oldContent));
        pickPayTypeDialog.setTitle("选择交付方式");
        pickPayTypeDialog.setButton("取消", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                pickPayTypeDialog.cancel();
            }
        }, "确认", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = pickPayTypeDialog.getSelected();
                if (text != null) {
                    pay_type_tv.setText(text);
                    pickPayTypeDialog.dismiss();
                }
            }
        });
        pickPayTypeDialog.show();
    }

    /**
     * 房东姓名
     */
    private void showTextDialog() {
        // TYPE_CLASS_TEXT allows free text for the owner's name, unlike the account dialog, which
        // limits the accepted keys.
        final EditTextDialog mEditOwnerNameDialog = new EditTextDialog(this, house_owner_name.getText().toString());
        mEditOwnerNameDialog.mEtEnter.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditOwnerNameDialog.setTitle("请输入房东名字");
        mEditOwnerNameDialog.setButton("取消", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mEditOwnerNameDialog.cancel();
            }
        }, "确认", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = mEditOwnerNameDialog.getText();
                if (text == null) {
                    mEditOwnerNameDialog.requestFocus();
                    Utils.showMessage("请输入房东名字");
                } else {
                    house_owner_name.setText(text);
                    mEditOwnerNameDialog.dismiss();
                }
            }
        });
        mEditOwnerNameDialog.show();
    }

    /**
     * 租金对话框
     */
    private void showRentPriceDialog() {
        // No input type or key listener is set here, so the rent field accepts whatever the
        // dialog's default input allows.
        final EditTextDialog mEditRentPriceDialog = new EditTextDialog(this, rent_price_tv.getText().toString());
        mEditRentPriceDialog.setTitle("请输入月租价格");
        mEditRentPriceDialog.setButton("取消", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mEditRentPriceDialog.cancel();
            }
        }, "确认", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = mEditRentPriceDialog.getText();
                // A null text and a text longer than six characters are both rejected with the
                // same message; "999999" is accepted, while "1234567" keeps the dialog open.
                if (text == null) {
                    mEditRentPriceDialog.requestFocus();
                    Utils.showMessage("请输入月租价格");
                } else if (text.length() > 6) {
                    mEditRentPriceDialog.requestFocus();
                    Utils.showMessage("请输入月租价格");
                } else {
                    rent_price_tv.setText(text);
                    mEditRentPriceDialog.dismiss();
                }

            }
        });
        mEditRentPriceDialog.show();
    }

    private void doRequest() {
        // Loads the saved rent record; the response is parsed into a RentMoneyEntity through
        // setReturnType.
        RequestInformation request = new RequestInformation("https://phone.service.example/rentmanage/query", "GET");
        request.setCallback(new JsonCallback<RentMoneyEntity>() {

            @Override
            public void onCallback(RentMoneyEntity callback) {
                // A null callback is ignored without any message, and the views keep whatever they
                // showed before.
                if (callback != null) {
                    if (callback.getStat() == 200) {
                        // Stored before the views are filled, so getOrder can use this record even
                        // if the user never saves.
                        rentMoneyEntity = callback;

                        // 房东姓名不为空时显示支付区，否则提示先填写
                        String house_owner = callback.getData().getOwner();
                        // A saved owner name switches to the pay summary; otherwise the edit form
                        // stays visible and the user is asked to fill it first.
                        if (house_owner != null && !house_owner.equals("")) {
                            modify_layout.setVisibility(View.GONE);
                            pay_layout.setVisibility(View.VISIBLE);
                        } else {
                            Utils.showMessage("数据为空，请先填写");
                        }

                        zhujingbao_yu_e.setText(callback.getData().getRent_yue());
                        hongbao_yu_e.setText(callback.getData().getRent_redenvelope());
                        house_owner_name.setText(callback.getData().getOwner());
                        rent_price_tv.setText(callback.getData().getRent());
                        String paytype = callback.getData().getStyle();
                        String temp_paytype = "";
                        // The style value is mapped by its ending, and the order of the checks
                        // matters: "0,1" gives 付一, while "0,12" does not end with 1, 3 or 6 and so
                        // reaches 付年. Any other ending leaves the field empty.
                        if (paytype.endsWith("1")) {
                            temp_paytype = "付一";
                        } else if (paytype.endsWith("3")) {
                            temp_paytype = "付三";
                        } else if (paytype.endsWith("6")) {
                            temp_paytype = "付六";
                        } else if (paytype.endsWith("12")) {
                            temp_paytype = "付年";
                        }
                        pay_type_tv.setText(temp_paytype);
                        move_in_time_tv.setText(callback.getData().getJoin_time());
                        // The bare day number is wrapped as 每月N日; doUpdate and getOrder strip this
                        // wrapper again before posting.
                        pay_date_tv.setText("每月" + callback.getData().getRent_time() + "日");
                        account_type.setText(callback.getData().getAccout_type());
                        account_tv.setText(callback.getData().getAccout_number());
                        // Only the exact string "1" turns the reminder on; any other value turns
                        // it off.
                        if (callback.getData().getRent_remind().equals("1")) {// 代表提醒我
                            notice_me_payrent.setChecked(true);
                        } else {
                            notice_me_payrent.setChecked(false);
                        }
                        money2.setText(callback.getData().getSum_rent());
                        house_owner_name2.setText(callback.getData().getOwner());
                        pay_type2.setText(callback.getData().getAccout_type());
                        pay_account2.setText(callback.getData().getAccout_number());

                    } else {
                        // A non-200 status shows the server's message and leaves rentMoneyEntity
                        // and the views unchanged.
                        Utils.showMessage(callback.getMsg());
                    }
                }

            }

            @Override
            public void onFailure(AppException e) {
                // Transport or parse failures show one fixed message; no retry is made.
                Utils.showMessage("获取网络数据失败");
            }
        }.setReturnType(RentMoneyEntity.class));
        request.execute();

    }

    // 保存提交
    private void doUpdate() {
        // Posts the whole form as the new record, with the same keys and encodings that getOrder
        // uses.
        RequestInformation request = new RequestInformation("https://phone.service.example/rentmanage/update", "POST");
        // 房东姓名
        request.addPostParams("owner", house_owner_name.getText().toString());
        // 月租价格，也就是rent房租
        request.addPostParams("rent", rent_price_tv.getText().toString());
        // ,如果是付一 返回 0，1，如果是付三返回 0，3，如果付6返回 0，6，如果付年返回 0,12
        String pt = pay_type_tv.getText().toString();
        // The default also covers an unrecognised label, so an empty or unknown style is posted as
        // "0,1".
        String ptn = "0,1";
        if (pt.equals("付一")) {
            ptn = "0,1";
        } else if (pt.equals("付三")) {
            ptn = "0,3";
        } else if (pt.equals("付六")) {
            ptn = "0,6";
        } else if (pt.equals("付年")) {
            ptn = "0,12";
        }
        request.addPostParams("style", ptn);
        // 入住时间“join_time”
        request.addPostParams("join_time", move_in_time_tv.getText().toString());
        // 房租交租日期 (每月多少号)“rent_time”
        String payday = pay_date_tv.getText().toString();
        // Strips the 每月…日 wrapper: for "每月15日", lastIndexOf gives 0, and substring(2, 4) yields
        // "15". The code relies on the field having that form, which doRequest, doUpdate and the
        // day dialog all write.
        int lastIndex = payday.lastIndexOf("每月");
        String pay_day_of_months = payday.substring(lastIndex + 2, payday.length() - 1);
        request.addPostParams("rent_time", pay_day_of_months);
        // 账户类型	accout_type
        request.addPostParams("accout_type", account_type.getText().toString());
        // 账户accout_number
        request.addPostParams("accout_number", account_tv.getText().toString());
        // 提醒Val(rent_remind)-----1:提醒我-----2:不提醒	rent_remind
        int push_notice_pay;
        // The server encodes the reminder as 1 for on and 2 for off, not as 1 and 0.
        if (notice_me_payrent.isChecked()) {
            push_notice_pay = 1;
        } else {
            push_notice_pay = 2;
        }
        request.addPostParams("rent_remind", push_notice_pay + "");

        request.setCallback(new JsonCallback<RentMoneyEntity>() {

            @Override
            public void onCallback(RentMoneyEntity callback) {
                if (callback != null) {
                    if (callback.getStat() == 200) {
                        // The saved response replaces the stored record, so a later order uses the
                        // amounts the server returned for the new values.
                        rentMoneyEntity = callback;
                        // 获取数据后更新界面
                        zhujingbao_yu_e.setText(callback.getData().getRent_yue());
                        hongbao_yu_e.setText(callback.getData().getRent_redenvelope());
                        house_owner_name.setText(callback.getData().getOwner());
                        rent_price_tv.setText(callback.getData().getRent());
                        String paytype = callback.getData().getStyle();
                        String temp_paytype = "";
                        if (paytype.endsWith("1")) {
                            temp_paytype = "付一";
                        } else if (paytype.endsWith("3")) {
                            temp_paytype = "付三";
                        } else if (paytype.endsWith("6")) {
                            temp_paytype = "付六";
                        } else if (paytype.endsWith("12")) {
                            temp_paytype = "付年";
                        }
                        pay_type_tv.setText(temp_paytype);
                        move_in_time_tv.setText(callback.getData().getJoin_time());
                        pay_date_tv.setText("每月" + callback.getData().getRent_time() + "日");
                        account_type.setText(callback.getData().getAccout_type());
                        account_tv.setText(callback.getData().getAccout_number());
                        if (callback.getData().getRent_remind().equals("1")) {// 代表提醒我
                            notice_me_payrent.setChecked(true);
                        } else {
                            notice_me_payrent.setChecked(false);
                        }
                        money2.setText(callback.getData().getSum_rent());
                        house_owner_name2.setText(callback.getData().getOwner());
                        pay_type2.setText(callback.getData().getAccout_type());
                        pay_account2.setText(callback.getData().getAccout_number());
                        // Unlike doRequest, a successful save always switches back to the pay
                        // summary and confirms with a message.
                        modify_layout.setVisibility(View.GONE);
                        pay_layout.setVisibility(View.VISIBLE);
                        Utils.showMessage("更新成功");

                    } else {
                        Utils.showMessage(callback.getMsg());
                    }
                }

            }

            @Override
            public void onFailure(AppException e) {
                Utils.showMessage("获取网络数据失败");
            }
        }.setReturnType(RentMoneyEntity.class));
        request.execute();

    }

    private void getOrder() {
        Trace.d("开始下订单");
        // Posts the current form to create an order, then launches PayActivity with a bill built
        // from the returned order number and the stored record.
        RequestInformation request = new RequestInformation("https://phone.service.example/pingpay/create_order", "POST");
        // 房东姓名
        request.addPostParams("owner", house_owner_name.getText().toString());
        // 月租价格，也就是rent房租
        request.addPostParams("rent", rent_price_tv.getText().toString());
        // ,如果是付一 返回 0，1，如果是付三返回 0，3，如果付6返回 0，6，如果付年返回 0,12
        String pt = pay_type_tv.getText().toString();
        String ptn = "0,1";
        if (pt.equals("付一")) {
            ptn = "0,1";
        } else if (pt.equals("付三")) {
            ptn = "0,3";
        } else if (pt.equals("付六")) {
            ptn = "0,6";
        } else if (pt.equals("付年")) {
            ptn = "0,12";
        }
        request.addPostParams("style", ptn);
        // 入住时间“join_time”
        request.addPostParams("join_time", move_in_time_tv.getText().toString());
        // 房租交租日期 (每月多少号)“rent_time”
        String payday = pay_date_tv.getText().toString();
        int lastIndex = payday.lastIndexOf("每月");
        String pay_day_of_months = payday.substring(lastIndex + 2, payday.length() - 1);
        Trace.d(pay_day_of_months);
        request.addPostParams("rent_time", pay_day_of_months);
        // 账户类型	accout_type
        request.addPostParams("accout_type", account_type.getText().toString());
        // 账户accout_number
        request.addPostParams("accout_number", account_tv.getText().toString());
        // 提醒Val(rent_remind)-----1:提醒我-----2:不提醒	rent_remind
        int push_notice_pay;
        if (notice_me_payrent.isChecked()) {
            push_notice_pay = 1;
        } else {
            push_notice_pay = 2;
        }
        request.addPostParams("rent_remind", push_notice_pay + "");

        request.setCallback(new JsonCallback<RentMoneyEntity>() {

            @Override
            public void onCallback(RentMoneyEntity callback) {
                if (callback != null) {
                    if (callback.getStat() == 200) {
                        // 下订单取得成功后回调
                        String order_no = callback.getOrder_no();
                        // These static flags are set on the library class before each launch and
                        // enable all four payment channels it offers.
                        PayActivity.SHOW_CHANNEL_WECHAT = true;
                        PayActivity.SHOW_CHANNEL_UPMP = true;
                        PayActivity.SHOW_CHANNEL_BFB = true;
                        PayActivity.SHOW_CHANNEL_ALIPAY = true;

                        JSONArray billList = new JSONArray();
                        // The amount comes from rentMoneyEntity, not from the form, so it reflects
                        // the last query or save; Integer.parseInt needs sum_rent to be a whole
                        // number.
                        int sum_money = Integer.parseInt(rentMoneyEntity.getData().getSum_rent());
                        // Drops the first two characters of the style: "0,3" gives "3", and "0,12"
                        // gives "12", the month count shown in the bill line.
                        String months = rentMoneyEntity.getData().getStyle().substring(2);
                        // Converts yuan to fen, so a sum_rent of "1500" becomes 150000; sum_money
                        // times 100 must fit in an int.
                        int amount = sum_money * 100;// 货币支付金额，单位为分
                        billList.put("房租 x " + months + "个月");
                        JSONObject bill = new JSONObject();
                        JSONObject displayItem = new JSONObject();

                        // On a JSONException the trace is printed and whatever keys were already
                        // put are still passed to PayActivity.
                        try {
                            displayItem.put("name", "商品");
                            displayItem.put("contents", billList);

                            JSONArray display = new JSONArray();
                            display.put(displayItem);

                            bill.put("order_no", order_no);
                            bill.put("amount", amount);
                            bill.put("display", display);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Trace.d(bill.toString());
                        // The bill goes to PayActivity as a JSON string with order_no, amount and
                        // display; the payment outcome comes back through onActivityResult.
                        PayActivity.CallPayActivity(ZhuJinGuanLiActivity.this, bill.toString(), URL);

                    } else {
                        Utils.showMessage(callback.getMsg());
                    }
                }

            }

            @Override
            public void onFailure(AppException e) {
                Utils.showMessage("获取网络数据失败");
            }
        }.setReturnType(RentMoneyEntity.class));
        request.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled; for result codes 101 and 0 the "result" extra is shown
        // as a long toast, and other codes are ignored.
        if (requestCode == 100) {
            if (resultCode == 101) {
                Toast.makeText(this, data.getExtras().getString("result"), Toast.LENGTH_LONG).show();
            } else if (resultCode == 0) {
                Toast.makeText(this, data.getExtras().getString("result"), Toast.LENGTH_LONG).show();
            }
        }
    }

}
