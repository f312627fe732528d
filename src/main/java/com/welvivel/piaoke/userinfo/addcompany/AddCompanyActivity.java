/*
 * Shows the user's companies in a paged list and lets the user add or delete one through GET
 * requests whose JSON replies drive the screen. To add, add_bt reveals the form and opens
 * CompanySelectActivity, onActivityResult copies the picked name, address and id into the form,
 * bt_ok validates with doVerify, and addCompany sends the request and reloads page 1 on success.
 * onRefresh loads a page and keeps currPage, the shared entities list and the footer in step with
 * the reply. Deleting starts from a long press and a confirmation dialog.
 */
package com.welvivel.piaoke.userinfo.addcompany;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jack.lib.AppException;
import com.jack.lib.net.RequestInformation;
import com.jack.lib.net.callback.JsonCallback;
import com.jack.utils.Utils;
import com.welvivel.piaoke.BaseEntity;
import com.welvivel.piaoke.BaseFragmentActivity;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.entity.LoginUserEntity;
import com.welvivel.piaoke.home.listener.NavigationListener;
import com.welvivel.piaoke.login.LoginActivity;
import com.welvivel.piaoke.pull.widget.PullToRefreshView;
import com.welvivel.piaoke.userinfo.addcompany.adapter.AddCompanyAdapter;
import com.welvivel.piaoke.userinfo.addcompany.entity.CompanyEntity;
import com.welvivel.piaoke.userinfo.addcompany.entity.CompanyListEntity;
import com.welvivel.piaoke.views.CustomDialog;
import com.welvivel.piaoke.views.CustomDialogListener;
import com.welvivel.piaoke.views.CustomProgressDialog;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class AddCompanyActivity extends BaseFragmentActivity implements
        View.OnClickListener, PullToRefreshView.OnRefreshListener, AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Static, so the 1500 ms throttle in onClick is shared by every instance of this activity and
     * outlives a single instance; starting at 0 lets the first click through.
     */
    private static long firstTime = 0;//上次点击的时间，防止重复点击

    private PullToRefreshView home_listview;

    private AddCompanyAdapter groupFragmentAdapter;

    private TextView msgInfoTv;
    private Button add_bt;
    private CustomProgressDialog progressDialog = null;

    /**
     * Loaded rows in page order; refresh and delete callbacks change this list and then tell the
     * adapter to redraw.
     */
    private ArrayList<CompanyEntity> entities;

    /**
     * Last page requested; a failed request undoes the step made at the start of onRefresh.
     */
    private int currPage = 1;

    private EditText address_et;
    private EditText company_et;

    private LinearLayout input_layout;
    /**
     * Id of the company picked in CompanySelectActivity; stays "" until a pick returns, and is
     * sent as the id parameter when adding.
     */
    private String selected_company_id = "";

    private Button bt_ok;

    private CompanyEntity companyEntity=null;

    private NavigationListener listener;

    /**
     * Request code used by both ways of opening CompanySelectActivity and matched in
     * onActivityResult.
     */
    public static final int MAPENTITY_REQUEST_INT = 8889;

    public AddCompanyActivity() {
        super();
    }

    public AddCompanyActivity(NavigationListener listener) {
        super();
        this.listener = listener;
    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_add_company);
        msgInfoTv = (TextView) findViewById(R.id.msgInfoTv);

        TextView title = (TextView) findViewById(R.id.title);

        title.setText("我的公司");

        View back = findViewById(R.id.back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);

        entities = new ArrayList<CompanyEntity>();

        home_listview = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
        home_listview.setRefreshAble(false);
        home_listview.setOnRefreshListener(this);
        home_listview.setOnItemClickListener(this);
        home_listview.setOnItemLongClickListener(this);

        groupFragmentAdapter = new AddCompanyAdapter(this);
        home_listview.setAdapter(groupFragmentAdapter);
        groupFragmentAdapter.setEntities(entities);
        // The dialog opened here is dismissed by the first onRefresh callback, whether it succeeds
        // or fails.
        startProgressDialog();
    }

    @Override
    protected void initializeViews() {
        add_bt = (Button) findViewById(R.id.add_bt);
        add_bt.setOnClickListener(this);
        input_layout = (LinearLayout) findViewById(R.id.input_layout);
        input_layout.setOnClickListener(this);
        address_et = (EditText) findViewById(R.id.address_et);
        address_et.requestFocus();
        company_et = (EditText) findViewById(R.id.company_et);
        // Tapping the company field opens CompanySelectActivity, whose result fills the form.
        company_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

               Intent gettextIntent = new Intent(AddCompanyActivity.this,
                      CompanySelectActivity.class);
               startActivityForResult(gettextIntent, MAPENTITY_REQUEST_INT);
            }
        });
        bt_ok = (Button) findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(this);
    }

    @Override
    protected void initializeData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // initRefresh(0) runs on every resume, including when the selection screen returns.
        home_listview.initRefresh(0);
    }

    /**
     * A click counts only if more than 1500 ms passed since the last counted one: after a counted
     * click at 10000 ms, one at 11000 is dropped (11500 > 11000) and one at 11600 is handled;
     * dropped clicks do not reset the timer.
     */
    @Override
    public void onClick(View v) {
        // 两次点击间隔超过1.5秒才处理
        if (firstTime + 1500L < System.currentTimeMillis()) {
            switch (v.getId()) {
                case R.id.add_bt:

                    // add_bt toggles the form: a second press hides it without opening the
                    // selection screen.
                    if (input_layout.getVisibility() == View.VISIBLE) {
                        input_layout.setVisibility(View.GONE);
                    } else {
                        input_layout.setVisibility(View.VISIBLE);
                        Intent gettextIntent = new Intent(this,
                                CompanySelectActivity.class);
                        startActivityForResult(gettextIntent, MAPENTITY_REQUEST_INT);
                    }
                    break;
                case R.id.bt_ok:
                    if (doVerify()) {
                        addCompany(company_et.getText().toString(),
                                address_et.getText().toString(),
                                selected_company_id);
                    }
                    break;
                case R.id.back:
                    finish();
                    break;

                default:
                    break;
            }
            firstTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer to MAPENTITY_REQUEST_INT is used; a cancelled pick leaves the
        // form and selected_company_id unchanged.
        if ((requestCode == MAPENTITY_REQUEST_INT) && (resultCode == RESULT_OK)) {
            companyEntity=(CompanyEntity) data.getSerializableExtra("BACK_XIAOQU_MAPENTITY");
            // A field is overwritten unless it has text and the picked value is null, so a picked
            // entity without a name keeps what company_et already holds.
            if (!(company_et.getText() != null && companyEntity.getName() == null)) {
                company_et.setText(companyEntity.getName());
            }
            if (!(address_et.getText() != null && companyEntity.getAddress() == null)) {
                address_et.setText(companyEntity.getAddress());
            }
            selected_company_id = companyEntity.getId();
        }
    }

    private void addCompany(String nanme, String address, String id) {
        // The city comes from the application object; a null or empty city stops here with a
        // message asking for location permission, before any request is sent.
        PiaoKeApplication app = (PiaoKeApplication) AddCompanyActivity.this
                .getApplication();
        String city = app.getCity();
        if (city != null && !city.equals("")) {
            ArrayList<String> cites = app.getCities();
            for (String mycity : cites) {
                if (city.contains(mycity)) {
                }
            }
        } else {
            Utils.showMessage("定位失败,请打开定位权限后再尝试 ");
            return;
        }

        // Name and address pass through Uri.encode so spaces, & and non-ASCII characters do not
        // break the query string.
        StringBuilder urlBuilder = new StringBuilder(
                "http://app-server.example/company/add?name=" + Uri.encode(nanme) + "&address="
                        + Uri.encode(address) + "&city=" + city + "&id=" + id);
        RequestInformation request = new RequestInformation(
                urlBuilder.toString(), "GET");
        request.setCallback(new JsonCallback<CompanyListEntity>() {

            @Override
            public void onCallback(CompanyListEntity callback) {
                if (callback != null) {
                    // On status 200 the form is hidden, page 1 is reloaded and the company
                    // returned by the server is stored on the cached login user; any other status
                    // shows the server's message, and a null reply shows nothing.
                    if (callback.getStat() == 200) {
                        Utils.showCenterMessage("添加成功");
                        input_layout.setVisibility(View.GONE);
                        home_listview
                                .initRefresh(0);

                        // 更新个人信息中的公司
                        LoginUserEntity loginUserEntity = PiaoKeApplication
                                .getUserInfo();
                        loginUserEntity.setCompany(callback.getCompany());
                        PiaoKeApplication.setUserInfo(loginUserEntity);
                    } else {
                        Utils.showMessage(callback.getMsg());
                    }
                }

            }

            @Override
            public void onFailure(AppException exception) {
                Utils.showMessage("获取网络数据失败");
            }
        }.setReturnType(CompanyListEntity.class));
        request.execute();

    }

    /**
     * Deletes by id and, on status 200, removes that same entity from entities so the row
     * disappears without a reload; currPage is left unchanged.
     */
    private void deleteCompany(CompanyEntity entity) {
        StringBuilder urlBuilder = new StringBuilder(
                "http://app-server.example/company/del?id=" + entity.getId());
        RequestInformation request = new RequestInformation(
                urlBuilder.toString(), "GET");
        request.setCallback(new JsonCallback<BaseEntity>() {

            @Override
            public void onCallback(BaseEntity callback) {
                if (callback != null) {
                    if (callback.getStat() == 200) {
                        Utils.showCenterMessage("删除成功");
                        entities.remove(entity);
                        groupFragmentAdapter.notifyDataSetChanged();
                    } else {
                        Utils.showMessage(callback.getMsg());
                    }
                }

            }

            @Override
            public void onFailure(AppException exception) {
                Utils.showMessage("获取网络数据失败");
            }
        }.setReturnType(BaseEntity.class));
        request.execute();

    }

    /**
     * Checks the address before the company and stops at the first problem with one message: empty
     * address, address under 5 characters, empty company name, or name under 3. For example,
     * address "abcd" gives the address-too-short message and the company name is never checked.
     */
    private boolean doVerify() {
        boolean isOk = false;
        if (address_et.getText() != null && !address_et.getText().toString().equals("")) {
            if (address_et.getText().length() < 5) {
                Utils.showMessage("地址字数太短");
            } else {
                if (company_et.getText() != null
                        && !company_et.getText().toString().equals("")) {
                    if (company_et.getText().length() < 3) {
                        Utils.showMessage("公司名称太短");
                    } else {
                        isOk = true;
                    }
                } else {
                    Utils.showMessage("公司名不能为空");
                }
            }
        } else {
            Utils.showMessage("地址不能为空");
        }

        return isOk;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    @Override
    public void onRefresh(final int mode) {
        // Mode 0 restarts at page 1; any other mode asks for the next page, e.g. from 2 to 3.
        if (mode == 0) {
            currPage = 1;
        } else {
            currPage += 1;
        }

        StringBuilder urlBuilder = new StringBuilder("http://app-server.example/"
                + "company?page=" + currPage);
        RequestInformation request = new RequestInformation(
                urlBuilder.toString(), "GET");
        request.setCallback(new JsonCallback<CompanyListEntity>() {

            @Override
            public void onCallback(CompanyListEntity callback) {
                stopProgressDialog();
                if (callback == null) {
                    // Every failure path undoes the page step: a load-more from 2 to 3 that fails
                    // leaves currPage at 2, and a failed mode 0 load drops it to 0, so the next
                    // load-more asks for page 1.
                    currPage -= 1;
                    msgInfoTv.setText(R.string.get_info_fail);
                    msgInfoTv.setVisibility(View.VISIBLE);
                    home_listview.setVisibility(View.VISIBLE);
                    home_listview.onRefreshComplete(mode, false);
                    home_listview.enableFooter(false);
                } else if (callback.getStat() == 200) {
                    msgInfoTv.setVisibility(View.GONE);
                    // Mode 0 replaces the list; other modes append the returned page.
                    if (mode == 0) {
                        entities.clear();
                    }
                    if (callback.getList() != null) {
                        entities.addAll(callback.getList());
                    }
                    groupFragmentAdapter.setEntities(entities);
                    groupFragmentAdapter.notifyDataSetChanged();
                    home_listview.onRefreshComplete(mode, true);
                    // The footer stays on after a mode 0 load even if the first page is empty, and
                    // is turned off after a load-more that returns nothing.
                    if (mode == 0
                            || (callback.getList() != null && callback.getList().size() > 0)) {
                        home_listview.enableFooter(true);
                    } else {
                        home_listview.enableFooter(false);
                    }
                } else {
                    // Status 500 also opens the login screen with back_home_key false, while the
                    // message and page rollback below still run.
                    if (callback.getStat() == 500) {// 身份认证失败
                        Intent login_intent = new Intent(
                                AddCompanyActivity.this, LoginActivity.class);
                        login_intent.putExtra(LoginActivity.back_home_key, false);
                        startActivity(login_intent);
                    }
                    stopProgressDialog();
                    currPage -= 1;
                    msgInfoTv.setText(callback.getMsg());
                    msgInfoTv.setVisibility(View.VISIBLE);
                    home_listview.onRefreshComplete(mode, false);
                    home_listview.enableFooter(false);
                }
            }

            @Override
            public void onFailure(AppException exception) {
                stopProgressDialog();
                currPage -= 1;
                // On a network failure a mode 0 load empties the list, while a failed load-more
                // keeps the rows already shown.
                if (mode == 0) {
                    entities.clear();
                }
                groupFragmentAdapter.notifyDataSetChanged();
                home_listview.onRefreshComplete(mode, false);
                home_listview.enableFooter(false);
                msgInfoTv.setText(R.string.get_info_fail);
                msgInfoTv.setVisibility(View.VISIBLE);
            }
        }.setReturnType(CompanyListEntity.class));
        request.execute();
    }

    // 加载进度圈
    private void startProgressDialog() {
        // The dialog is built on demand and set to null when stopped, so each start after a stop
        // creates a new one.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {

        // Only BUTTON_POSITIVE deletes. The item is read from the adapter when the dialog closes,
        // using the position captured at the long press.
        CustomDialog customDialog = new CustomDialog(AddCompanyActivity.this,
                new CustomDialogListener() {
                    @Override
                    public void onDialogClosed(int closeType) {
                        switch (closeType) {
                            case CustomDialogListener.BUTTON_POSITIVE:
                                CompanyEntity entity = (CompanyEntity) parent
                                        .getAdapter().getItem(position);
                                deleteCompany(entity);
                                break;
                            default:
                                break;
                        }
                    }
                });
        customDialog.setCustomMessage("确认要删除此公司吗?");
        customDialog.setCancelable(false);
        customDialog.setType(CustomDialog.DOUBLE_BTN);

        customDialog.show();

        // Returning false leaves the long press unconsumed, so the list may also deliver an item
        // click, which onItemClick ignores.
        return false;
    }

}
