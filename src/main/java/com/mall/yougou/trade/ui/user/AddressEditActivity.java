/*
 * Provides a form that creates a new shipping address or edits an existing one, and is opened for
 * a result with request code 5001. In edit mode the fields, region and default flag are prefilled
 * from the passed address. The region is chosen in a wheel picker over a city list that is fetched
 * once and cached in the static Tools.cityListData. Submit checks every field, posts the address
 * with its region nested, and on success returns RESULT_OK and closes.
 */
package com.mall.yougou.trade.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.AddressListResp;
import com.mall.yougou.trade.model.BaseResp;
import com.mall.yougou.trade.model.CityListResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.BaseActivity;
import com.mall.yougou.trade.ui.dialog.WheelDialog;
import com.mall.yougou.trade.utils.Tools;
import com.mall.yougou.trade.widget.LoadingBarTools;
import com.mall.yougou.trade.widget.ToastDialog;


public class AddressEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opens a blank form when fromAdd is true. Either way the caller receives the result under
     * 5001.
     */
    public static void launch(Activity from, boolean fromAdd) {
        Intent intent = new Intent(from, AddressEditActivity.class);
        intent.putExtra("from_add", fromAdd);
        from.startActivityForResult(intent, 5001);
    }

    /**
     * Opens in edit mode, passing the existing address under "address_date", the same key that
     * handleIntentData reads.
     */
    public static void launch(Activity from, AddressListResp.DataBean data) {
        Intent intent = new Intent(from, AddressEditActivity.class);
        intent.putExtra("from_add", false);
        intent.putExtra("address_date", data);
        from.startActivityForResult(intent, 5001);
    }

    private EditText user_name_edit;
    private EditText user_phone_edit;
    private EditText address_edit;
    private TextView tv_address;
    private View switch_button;
    /**
     * Stays null for a new address and is set from the loaded data when editing. It decides
     * whether "id" is sent.
     */
    private String addressId = null;
    /**
     * Holds the names and IDs for the three region levels. Submit requires all three IDs to be
     * non-empty, and the names are sent alongside them.
     */
    private String provinceName;
    private String cityName;
    private String areaName;
    private String provinceId;
    private String cityId;
    private String areaId;
    private AddressListResp.DataBean data;

    private boolean from_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchStatusColor(true);
        setContentView(R.layout.ac_edit_address);
        handleIntentData();
        // handleIntentData runs first because the title depends on from_add.
        initTitleBar(from_add ? "新建收货地址" : "编辑收货地址");
        initView();
        initData();
    }

    private void handleIntentData() {
        Intent intent = getIntent();
        if (intent == null) return;
        // A missing extra defaults to add mode.
        from_add = intent.getBooleanExtra("from_add", true);
        data = (AddressListResp.DataBean) intent.getSerializableExtra("address_date");
    }

    private void initView() {
        user_name_edit = findViewById(R.id.user_name_edit);
        user_phone_edit = findViewById(R.id.user_phone_edit);
        address_edit = findViewById(R.id.address_edit);
        tv_address = findViewById(R.id.tv_address);
        switch_button = findViewById(R.id.switch_button);
        tv_address.setOnClickListener(this);
        switch_button.setOnClickListener(this);
        findViewById(R.id.submit_button).setOnClickListener(this);
    }

    private void initData() {
        // Add mode has nothing to prefill, so the region fields stay null until the picker is
        // used.
        if (null == data) return;

        addressId = data.id;
        user_name_edit.setText(data.real_name);
        // Places the cursor at the end of the prefilled text.
        user_name_edit.setSelection(user_name_edit.length());
        user_phone_edit.setText(data.phone);
        user_phone_edit.setSelection(user_phone_edit.length());
        address_edit.setText(data.detail);
        address_edit.setSelection(address_edit.length());
        provinceName = data.province;
        cityName = data.city;
        areaName = data.district;
        provinceId = data.province_id;
        cityId = data.city_id;
        areaId = data.district_id;
        tv_address.setText(provinceName + cityName + areaName);
        // The button's selected state is the default flag. onClick toggles it and toSubmit reads
        // it as 1 or 0.
        switch_button.setSelected(data.isDefault());
    }

    private void toSubmit() {
        String realName = user_name_edit.getText().toString();
        String phone = user_phone_edit.getText().toString();
        String detail = address_edit.getText().toString();
        int is_default = switch_button.isSelected() ? 1 : 0;

        // Any empty field ends submit silently, with no message and no request.
        if (TextUtils.isEmpty(realName)) return;
        if (TextUtils.isEmpty(phone)) return;
        if (TextUtils.isEmpty(provinceId) || TextUtils.isEmpty(cityId) || TextUtils.isEmpty(areaId)) return;
        if (TextUtils.isEmpty(detail)) return;

        JsonObject body = new JsonObject();
        // Only an edit sends id.
        if (!TextUtils.isEmpty(addressId)) {
            body.addProperty("id", addressId);
        }
        body.addProperty("real_name", realName);
        body.addProperty("phone", phone);
        body.addProperty("detail", detail);
        body.addProperty("is_default", is_default);

        // The region is nested under "address", with a name and an ID for each level.
        JsonObject address = new JsonObject();
        address.addProperty("province", provinceName);
        address.addProperty("province_id", provinceId);
        address.addProperty("city", cityName);
        address.addProperty("city_id", cityId);
        address.addProperty("district", areaName);
        address.addProperty("district_id", areaId);
        body.add("address", address);

        AlertDialog dialog = LoadingBarTools.newLoading(self());
        ShopApi.addressEdit(body, new HttpCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp rep) {
                ToastDialog.toast(from_add ? "收货地址添加成功" : "收货地址编辑成功");
                // Signals success to the launching screen before closing.
                setResult(RESULT_OK);
                onBackPressed();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    private void showAddressDialog() {
        // The list lives in a static field shared across screens. It is fetched only while null
        // and reused afterwards without a request.
        if (null == Tools.cityListData) {
            AlertDialog dialog = LoadingBarTools.newLoading(self());
            ShopApi.getCityList(new HttpCallback<CityListResp>() {
                @Override
                public void onSuccess(CityListResp rep) {
                    Tools.cityListData = rep.data;
                    // The picker opens only after a successful fetch. The loading dialog is
                    // dismissed in onFinish either way.
                    realShowAddressDialog();
                }

                @Override
                public void onFinish() {
                    dialog.dismiss();
                }
            });
        } else {
            realShowAddressDialog();
        }
    }

    /**
     * Opens the picker over Tools.cityListData. The selected indices are used to read back
     * into it.
     */
    private void realShowAddressDialog() {
        // Returns without opening the picker if a fetch succeeded but left the cache null.
        if (Tools.cityListData == null) return;
        WheelDialog dialog = new WheelDialog(this);
        dialog.setRegionData(Tools.cityListData);
        // Each level overwrites its own name and ID, and a level is read only when its parent has
        // a child list; the levels below a province or city without one are cleared. The label
        // joins the names with no separator, for example province "A", city "B", area "C" gives
        // "ABC".
        dialog.setOnWheelSelectListener((provincePosition, cityPosition, areaPosition) -> {
            StringBuilder sb = new StringBuilder();
            CityListResp.ProvinceBean province = Tools.cityListData.get(provincePosition);
            provinceId = province.v;
            provinceName = province.n;
            cityId = cityName = areaId = areaName = null;
            sb.append(province.n);
            if (province.c != null) {
                CityListResp.CityBean city = province.c.get(cityPosition);
                cityId = city.v;
                cityName = city.n;
                sb.append(city.n);
                if (city.c != null) {
                    CityListResp.AreaBean area = city.c.get(areaPosition);
                    areaId = area.v;
                    areaName = area.n;
                    sb.append(area.n);
                }
            }
            tv_address.setText(sb.toString());

        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_address: {
                showAddressDialog();
                break;
            }
            case R.id.switch_button: {
                // Flips the default flag; it is sent only when submitted.
                switch_button.setSelected(!switch_button.isSelected());
                break;
            }
            case R.id.submit_button: {
                toSubmit();
                break;
            }
        }
    }
}
