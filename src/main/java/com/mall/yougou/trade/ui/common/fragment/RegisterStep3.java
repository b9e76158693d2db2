/*
 * Runs the last registration step. It collects a name, a recommender code, an unchecked address
 * and WeChat field, and a province, city and district picked from a wheel dialog. The region list
 * is fetched once into the static Tools.cityListData and reused after that, and each pick stores
 * the three region ids in fields. On register, checkForms validates the input. toRegister then
 * merges it with the phone, password and captcha kept on RegisterActivity by earlier steps, sends
 * them with ShopApi.register, and moves to the login page on success.
 */
package com.mall.yougou.trade.ui.common.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.BaseResp;
import com.mall.yougou.trade.model.CityListResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.common.RegisterActivity;
import com.mall.yougou.trade.ui.dialog.WheelDialog;
import com.mall.yougou.trade.utils.Tools;
import com.mall.yougou.trade.widget.LoadingBarTools;
import com.mall.yougou.trade.widget.ToastDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册-第三步（个人信息）
 */
public class RegisterStep3 extends Fragment implements View.OnClickListener {

    public static RegisterStep3 newInstance() {
        return new RegisterStep3();
    }

    private EditText name_edit, recommend_code_edit, address_edit, wechat_edit;
    private TextView addr_text;
    private View register_button;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_register_step3, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        name_edit = view.findViewById(R.id.name_edit);
        address_edit = view.findViewById(R.id.address_edit);
        wechat_edit = view.findViewById(R.id.wechat_edit);
        recommend_code_edit = view.findViewById(R.id.recommend_code_edit);
        addr_text = view.findViewById(R.id.addr_text);
        register_button = view.findViewById(R.id.register_button);

        // Both required fields share one watcher, so a change in either re-evaluates the button.
        // The address and wechat fields are not watched, as nothing validates them.
        name_edit.addTextChangedListener(textWatcher);
        recommend_code_edit.addTextChangedListener(textWatcher);

        addr_text.setOnClickListener(this);
        register_button.setOnClickListener(this);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkButtonEnable();
        }
    };

    private void checkButtonEnable() {
        // Enables on a non-empty name and code only. The region choice is checked later in
        // checkForms, so the button can be enabled while the form still fails.
        register_button.setEnabled(name_edit.length() > 0 && recommend_code_edit.length() > 0);
    }

    @Override
    public void onClick(View view) {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the clicked view's token, which shares the window of the edit fields.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.addr_text:
                showAddressDialog();
                break;
            case R.id.register_button:
                toRegister();
                break;
        }
    }

    // 省市区域
    private String provinceId, cityId, areaId;

    private void showAddressDialog() {
        // Tools.cityListData is a static cache. Only a call made while it is empty fetches the
        // list; later calls open the wheel straight away.
        if (Tools.cityListData == null) {
            AlertDialog dialog = LoadingBarTools.newLoading(getActivity());
            // The wheel opens from onSuccess once the list is stored; the loading dialog is
            // dismissed in onFinish.
            ShopApi.getCityList(new HttpCallback<CityListResp>() {
                @Override
                public void onSuccess(CityListResp result) {
                    Tools.cityListData = result.data;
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

    private void realShowAddressDialog() {
        // Returns without a dialog when the stored list is null, for example after a response
        // whose data was null.
        if (Tools.cityListData == null) return;
        WheelDialog dialog = new WheelDialog(getActivity());
        dialog.setRegionData(Tools.cityListData);
        dialog.setOnWheelSelectListener((provincePosition, cityPosition, areaPosition) -> {
            StringBuilder addr = new StringBuilder();
            CityListResp.ProvinceBean selectedProvince = Tools.cityListData.get(provincePosition);
            provinceId = selectedProvince.v;
            // Clearing the lower ids first keeps a city or district from an earlier pick from
            // surviving a new pick that lacks one.
            cityId = areaId = null;
            addr.append(selectedProvince.n);

            // Worked case: for a province whose c is null, cityId and areaId stay null and the
            // text shows only the province name. checkForms then rejects the form with the region
            // toast.
            if (selectedProvince.c != null) {
                CityListResp.CityBean selectedCity = selectedProvince.c.get(cityPosition);
                cityId = selectedCity.v;
                addr.append(selectedCity.n);

                if (selectedCity.c != null) {
                    CityListResp.AreaBean selectedArea = selectedCity.c.get(areaPosition);
                    areaId = selectedArea.v;
                    addr.append(selectedArea.n);

                }
            }
            addr_text.setText(addr.toString());
        });
        dialog.show();
    }

    /**
     * 校验表单
     */
    private boolean checkForms() {
        String nameStr = name_edit.getText().toString();
        if (TextUtils.isEmpty(nameStr)) {
            ToastDialog.toast("请输入姓名");
            return false;
        }
        String codeStr = recommend_code_edit.getText().toString();
        if (TextUtils.isEmpty(codeStr)) {
            ToastDialog.toast("请输入业务员的推荐码");
            return false;
        }
        // All three ids must be set, so a pick that stops at province or city level fails here.
        if (TextUtils.isEmpty(provinceId) || TextUtils.isEmpty(cityId) || TextUtils.isEmpty(areaId)) {
            ToastDialog.toast("请选择您所在的省市区");
            return false;
        }
        return true;
    }

    private void toRegister() {
        if (!checkForms()) {
            return;
        }
        // account, password and captcha come from fields on RegisterActivity filled by earlier
        // steps; captcha is the SMS code stored by step 1 in realToNext.
        RegisterActivity context = (RegisterActivity) getActivity();
        String account = context.phone;
        String password = context.password;
        String name = name_edit.getText().toString();
        String address = address_edit.getText().toString();
        String wechat = wechat_edit.getText().toString();
        String code = recommend_code_edit.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        // The same password fills both password and password_confirm, since this step takes it
        // only once.
        params.put("password_confirm", password);
        params.put("captcha", context.captcha);
        params.put("real_name", name);
        params.put("province_id", provinceId);
        params.put("city_id", cityId);
        params.put("area_id", areaId);
        // The address and wechat values are sent as typed, empty strings included, because
        // checkForms does not look at them.
        params.put("addres", address);
        params.put("wechat_phone", wechat);
        params.put("code", code);
        AlertDialog dialog = LoadingBarTools.newLoading(getActivity());
        ShopApi.register(params, new HttpCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp result) {
                // The activity is read again inside the callback, because the fragment may be
                // detached by the time the response arrives.
                RegisterActivity context = (RegisterActivity) getActivity();
                if (null != context) {
                    // 直接跳转到登陆页面并带上帐号和密码
                    context.toLoginPage(account, password);
                }
            }

            @Override
            public void onFinish() {
                // The loading dialog is dismissed only here in onFinish, not in onSuccess.
                dialog.dismiss();
            }
        });
    }
}
