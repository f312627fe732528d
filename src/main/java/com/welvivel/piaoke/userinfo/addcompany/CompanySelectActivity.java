/*
 * Lets the user search for a company near the located city and hands the chosen one back to the
 * calling screen as an activity result. Typing in the search box stores the text as search_key and
 * asks the pull-to-refresh list to reload. onRefresh then builds a paged GET request from the
 * application's city, coordinates, page number and key, and its callback fills the entities list
 * that CompanySelectAdapter renders. On a first-page load with a non-empty key, an entry named
 * after the typed text goes at the head of the list so the text itself can be picked. Tapping a
 * row returns that company, and pressing back returns an entity with empty fields, both under the
 * same extra key.
 */
package com.welvivel.piaoke.userinfo.addcompany;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jack.lib.AppException;
import com.jack.lib.net.RequestInformation;
import com.jack.lib.net.callback.JsonCallback;
import com.jack.utils.Trace;
import com.jack.utils.Utils;
import com.welvivel.piaoke.BaseFragmentActivity;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.login.LoginActivity;
import com.welvivel.piaoke.pull.widget.PullToRefreshView;
import com.welvivel.piaoke.userinfo.addcompany.adapter.CompanySelectAdapter;
import com.welvivel.piaoke.userinfo.addcompany.entity.CompanyEntity;
import com.welvivel.piaoke.userinfo.addcompany.entity.CompanyListEntity;
import com.welvivel.piaoke.views.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class CompanySelectActivity extends BaseFragmentActivity implements
        View.OnClickListener , AdapterView.OnItemClickListener, PullToRefreshView.OnRefreshListener {
    /**
     * Search box whose text becomes search_key on every edit.
     */
    private EditText tv_serach;
    private TextView search_cancel;
    private ImageView city_close;
    private EditText search_input;
    /**
     * 1-based page of the latest request. It is reset to 1 on a refresh, advanced on a load-more,
     * and stepped back when a load fails so the next load-more asks for the same page again.
     */
    private int currPage = 1;
    private PullToRefreshView brand_listView;
    private CompanySelectAdapter companySelectAdapter;
    // 公司列表
    private ArrayList<CompanyEntity> entities;

    /**
     * Mirrors the search box text and is empty after clearing; it is URL-encoded into the
     * search_name parameter.
     */
    private String search_key = "";
    // 是否提醒过登录
    private boolean has_ask_login = false;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_brandselect_layout);
    }

    /**
     * Shows the error text of a failed load; a status-200 reply hides it.
     */
    private TextView msgInfoTv;

    @Override
    protected void initializeViews() {

        msgInfoTv = (TextView) findViewById(R.id.msgInfoTv);
        city_close = (ImageView) findViewById(R.id.city_close);
        city_close.setOnClickListener(this);
        tv_serach = (EditText) findViewById(R.id.tv_serach);
        tv_serach.setHint("输入你的公司名称");
        tv_serach.clearFocus();

        tv_serach.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        tv_serach.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The key is stored before the reload below so that the request it triggers uses
                // the new text.
                search_key = s + "";
                // Mode 0 is the mode onRefresh treats as a fresh first-page load: it resets
                // currPage to 1 and clears entities.
                brand_listView.initRefresh(0);
                if (s.length() > 0) {
                    city_close.setVisibility(View.VISIBLE);
                    View sv = findViewById(R.id.search_layout);
                    if (sv.getVisibility() == View.GONE) {
                        sv.setVisibility(View.VISIBLE);
                    }
                } else {
                    city_close.setVisibility(View.GONE);
                    // Emptying the box hides the keyboard instead of showing the clear icon.
                    closeKeyBoard();
                }
            }
        });

        entities = new ArrayList<CompanyEntity>();

        brand_listView = (PullToRefreshView) findViewById(R.id.brand_listView);
        brand_listView.setOnItemClickListener(this);
        brand_listView.setOnRefreshListener(this);

        companySelectAdapter = new CompanySelectAdapter(this);
        brand_listView.setAdapter(companySelectAdapter);

    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever view holds focus;
     * the null check covers an unavailable service.
     */
    public void closeKeyBoard() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }

    @Override
    protected void initializeData() {

    }

    @Override
    public void onBackPressed() {
        setActivityResult();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int pos,
            long itemId) {
        CompanyEntity companyEntity = (CompanyEntity) adapterView.getAdapter().getItem(pos);

        // Keeps only the text before the first space, e.g. "Acme Trading" becomes "Acme". This
        // changes the entity held in the shared list as well as the one returned.
        if (companyEntity.getName().contains(" ")) {
            String name = companyEntity.getName();
            name = name.substring(0, name.indexOf(" "));
            companyEntity.setName(name);
        }
        // The class on a result intent plays no part in delivery; the intent only carries the
        // extra.
        Intent intent2 = new Intent(this, CompanySelectActivity.class);
        intent2.putExtra("BACK_XIAOQU_MAPENTITY", companyEntity);
        setResult(Activity.RESULT_OK, intent2);
        finish();
    }

    private void setActivityResult() {
        Intent intent2 = new Intent(this, AddCompanyActivity.class);
        CompanyEntity companyEntity = new CompanyEntity();
        companyEntity.setId("");
        companyEntity.setName("");
        companyEntity.setAddress("");
        intent2.putExtra("BACK_XIAOQU_MAPENTITY", companyEntity);
        setResult(Activity.RESULT_OK, intent2);
        Trace.d("setResult:empty");
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.city_close:
                tv_serach.setText("");
                city_close.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 按当前城市和搜索关键字加载公司列表
     */
    @Override
    public void onRefresh(final int mode) {
        PiaoKeApplication application = (PiaoKeApplication) getApplication();
        String city = application.getCity();

        // Used when none of the application's known cities occurs in the located city name.
        String target_city = "上海";
        // Without a located city no request is sent, and the refresh is ended as failed so the
        // list stops its spinner.
        if (city == null || city.equals("")) {
            Utils.showMessage("定位失败,请打开定位权限后再尝试 ");
            brand_listView.onRefreshComplete(mode, false);
            return;
        }
        ArrayList<String> cites = application.getCities();
        // The last known city contained in the located name wins, e.g. a located "上海市" containing
        // "上海" yields "上海".
        for (String city1 : cites) {

            if (city.contains(city1)) {
                target_city = city1;
            }
        }

        // Example: after pages 1 and 2 a load-more asks for page 3, while a pull-down refresh goes
        // back to page 1.
        currPage = (mode == 0) ? 1 : currPage + 1;
        StringBuilder sb = null;
        try {
            sb = new StringBuilder("http://api.example/"
                    + "company/company_search?lat="
                    + application.getLatitude() + "&lng="
                    + application.getLongitude() + "&page="
                    + currPage
                    + "&city=" + target_city
                    + "&search_name="
                    + URLEncoder.encode(search_key, "utf-8"));
            Trace.d(sb.toString());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        RequestInformation request = new RequestInformation(
                sb.toString(), "GET");

        request.setCallback(new JsonCallback<CompanyListEntity>() {
            @Override
            public void onCallback(final CompanyListEntity callback) {
                stopProgressDialog();
                // A null reply means nothing usable came back, so the page step is undone and the
                // error is shown without touching the current list.
                if (callback == null) {
                    currPage = currPage - 1;
                    msgInfoTv.setText(R.string.get_info_fail);
                    msgInfoTv.setVisibility(View.VISIBLE);
                    brand_listView.setVisibility(View.VISIBLE);
                    brand_listView.onRefreshComplete(mode, false);
                    brand_listView.enableFooter(false);
                } else {
                    if (callback.getStat() == 200) {
                        msgInfoTv.setVisibility(View.GONE);

                        // A refresh replaces the results, while a load-more appends to them.
                        if (mode == 0) {
                            entities.clear();
                        }

                        if (callback.getList() != null) {

                            ArrayList<CompanyEntity> keylist = callback
                                    .getList();
                            if (keylist == null) {
                                keylist = new ArrayList<CompanyEntity>();

                            }
                            // The typed text is offered as a pick of its own with empty id and
                            // address. The adapter draws position 0 as the custom-label row with
                            // an add icon.
                            if (mode == 0
                                    && (search_key != null && !search_key
                                    .equals(""))) {
                                CompanyEntity entity = new CompanyEntity();

                                entity.setName(search_key);
                                entity.setId("");
                                entity.setAddress("");
                                keylist.add(0, entity);
                            }
                            entities.addAll(callback.getList());
                        }
                        companySelectAdapter.setEntities(entities);
                        companySelectAdapter.notifyDataSetChanged();
                        brand_listView.onRefreshComplete(mode, true);

                        // The footer is turned off only when a load-more returns no rows, which
                        // signals the end of the results; a first-page load always keeps it on.
                        if (mode != 0
                                && (callback.getList() == null || callback
                                .getList().size() <= 0)) {
                            brand_listView.enableFooter(false);
                        } else {
                            brand_listView.enableFooter(true);
                        }
                    } else {

                        // 登录
                        if (callback.getStat() == 500
                                && !has_ask_login) {
                            // Ensures a status-500 reply opens LoginActivity only once per
                            // instance of this screen, however many loads fail afterwards.
                            has_ask_login = true;
                            Intent login_intent = new Intent(
                                    CompanySelectActivity.this,
                                    LoginActivity.class);
                            CompanySelectActivity.this
                                    .startActivity(login_intent);
                        }

                        stopProgressDialog();

                        // Undoes the page step so a later load-more retries the failed page.
                        currPage = currPage - 1;
                        msgInfoTv.setText(callback.getMsg());
                        msgInfoTv.setVisibility(View.VISIBLE);
                        brand_listView.onRefreshComplete(mode, false);
                        brand_listView.enableFooter(false);
                    }
                }
            }

            @Override
            public void onFailure(AppException e) {

                stopProgressDialog();
                currPage = currPage - 1;
                // A failed refresh drops the old results so rows from an earlier key are not left
                // on screen.
                if (mode == 0) {
                    entities.clear();
                }
                companySelectAdapter.notifyDataSetChanged();

                brand_listView.onRefreshComplete(mode, false);
                brand_listView.enableFooter(false);
                msgInfoTv.setText(R.string.get_info_fail);
                msgInfoTv.setVisibility(View.VISIBLE);
            }
        }.setReturnType(CompanyListEntity.class));
        request.execute();

    }

    private CustomProgressDialog progressDialog = null;

    /**
     * Reuses the existing dialog and only creates one when none is held.
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }

        progressDialog.show();
    }

    private void stopProgressDialog() {
        // Clearing the field after dismissing means the next start builds a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
