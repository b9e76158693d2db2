/*
 * Bottom-sheet fragment for choosing a product spec and quantity, then adding it to the cart or
 * redeeming it directly. Callers set either the goods data or a goods id, plus an optional
 * preselected spec key and listeners, before the fragment is shown; onActivityCreated then builds
 * the spec rows from the data, fetching it first if needed. Every spec tap rebuilds a comma-joined
 * key from the selected chips, looks it up in productValue and refreshes price, image, stock and
 * button state through onSpecSwitch. submit reads the quantity field, checks it against the
 * selected stock and posts the cart request, reporting through AddCartListener.
 */
package com.mall.yougou.trade.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.AddCartResp;
import com.mall.yougou.trade.model.GoodDetailResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.widget.LoadingBarTools;
import com.mall.yougou.trade.widget.ToastDialog;
import com.vansz.glideimageloader.GlideImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCartDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Decides the button label, the price format and the "new" request flag; initData overwrites
     * it from storeInfo.isExchangeProduct(), so a value passed to setFromExchange only holds until
     * the data is loaded.
     */
    private boolean fromExchange = false;

    /**
     * Reports the outcome of submit: onSuccess with the returned cart id after a successful add,
     * and onFail both on a failed response and on a request error.
     */
    public interface AddCartListener {
        void onSuccess(String cartId);
        void onFail();
    }
    /**
     * Called from onSpecSwitch each time a spec combination resolves to an existing product value,
     * with the sorted key and that value.
     */
    public interface SwitchSpecListener {
        void onSwitch(String selectSpecKey, GoodDetailResp.ProductValue selectProductValue);
    }
    private AddCartListener addCartSuccessListener = null;
    private SwitchSpecListener switchSpecListener = null;
    private String good_id, selectSpecUnique = null;
    private String goodsImage = null;
    /**
     * The product value that the quantity checks and submit work against; it is built from
     * storeInfo for goods without specs, and is otherwise set only when a selected combination is
     * found.
     */
    private GoodDetailResp.ProductValue selectProductValue;
    private GoodDetailResp.DataBean goods_data;
    /**
     * Preselected spec as comma-separated values, matched to the spec rows by position in
     * initData.
     */
    private String goodSpecKey;
    private ImageView iv_goods_image;
    private TextView tv_goods_title;
    private TextView tv_price;
    private LinearLayout spec_layout;
    private EditText tv_num;
    private TextView submit_button; // 提交按钮
    private View operate_layout;  // 加减布局

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Without a dialog there is no window to configure, so setup stops here.
        if(dialog == null) return ;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(DialogInterface::dismiss);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Pins the window to the bottom edge at full width, with its height following the content
        // and the BottomDialog_Animation style for enter and exit.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.windowAnimations = R.style.BottomDialog_Animation;
        window.setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_cart_dialog_layout, container, false);
    }

    private void hideInput() {
        // 得到InputMethodManager的实例
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tv_num.getWindowToken(), 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv_goods_image = view.findViewById(R.id.iv_goods_image);
        tv_goods_title = view.findViewById(R.id.tv_goods_title);
        tv_price = view.findViewById(R.id.tv_price);
        spec_layout = view.findViewById(R.id.spec_layout);
        tv_num = view.findViewById(R.id.tv_num);
        submit_button = view.findViewById(R.id.submit_button);
        operate_layout = view.findViewById(R.id.operate_layout);

        // The IME search action on the quantity field only closes the keyboard; the typed number
        // is read later by getGoodsNum.
        tv_num.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideInput();
                return true;
            }
            return false;
        });

        iv_goods_image.setOnClickListener(this);
        view.findViewById(R.id.close_button).setOnClickListener(this);
        view.findViewById(R.id.reduce_button).setOnClickListener(this);
        view.findViewById(R.id.add_button).setOnClickListener(this);
        view.findViewById(R.id.submit_button).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Data handed in through setGoodData is used directly; otherwise it is fetched by good_id,
        // so one of the two setters must be called before the fragment reaches this point.
        if(goods_data != null) {
            initData();
        } else {
            requestData();
        }
    }
    public void setGoodId(String goodId) {
        good_id = goodId;
    }
    public void setGoodData(GoodDetailResp.DataBean goodData) {
        goods_data = goodData;
    }
    public void setSelectSpec(String spec) {
        goodSpecKey = spec;
    }
    public void setFromExchange(boolean fromExchange) {
        this.fromExchange = fromExchange;
    }
    public void setAddCartSuccessListener(AddCartListener listener) {
        addCartSuccessListener = listener;
    }
    public void setSwitchSpecListener(SwitchSpecListener listener) {
        switchSpecListener = listener;
    }

    private void requestData() {
        ShopApi.getGoodDetail(good_id, new HttpCallback<GoodDetailResp>() {
            @Override
            public void onSuccess(GoodDetailResp data) {
                // Only onSuccess is handled here; initData runs once the response arrives.
                goods_data = data.data;
                initData();
            }
        });
    }

    private void initData() {
        if(goods_data == null)
            return ;
        fromExchange = goods_data.storeInfo.isExchangeProduct();
        submit_button.setText(fromExchange ? "直接换购" : "加入购物车");
        // 初始化规格信息
        tv_goods_title.setText(goods_data.storeInfo.store_name);
        // One row per attribute: each row holds the attribute name and a flexbox of value chips,
        // and its first chip starts selected.
        if(goods_data.productAttr != null && goods_data.productAttr.size() > 0) {
            for (GoodDetailResp.ProductAttrBean attrBean : goods_data.productAttr) {
                View view = LayoutInflater.from(spec_layout.getContext()).inflate(R.layout.item_cart_spec_layout, spec_layout, false);
                TextView tv_attr_name = view.findViewById(R.id.tv_attr_name);
                FlexboxLayout flex_layout = view.findViewById(R.id.flex_box_layout);
                tv_attr_name.setText(attrBean.attr_name);
                spec_layout.addView(view);
                int idx = 0;
                for (String attr : attrBean.attr_values) {
                    TextView tv_attr = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.item_good_spec_value, flex_layout, false);
                    tv_attr.setText(attr);
                    tv_attr.setSelected(idx == 0); // 默认选择第一个
                    // Selection within a row is single: a tap clears every chip in the same
                    // flexbox, selects the tapped one and re-resolves the whole combination.
                    tv_attr.setOnClickListener(v -> {
                        for (int i = 0; i < flex_layout.getChildCount(); i++) {
                            flex_layout.getChildAt(i).setSelected(false);
                        }
                        v.setSelected(true);
                        updateAfterSwitchSpec();
                    });
                    flex_layout.addView(tv_attr);
                    idx++;
                }
            }

            // 单独针对初始化选规格
            if(!TextUtils.isEmpty(goodSpecKey)) {
                // Key value i is applied to row i, selecting the chip whose text equals it and
                // clearing the rest; for example, "Red,XL" selects Red in the first row and XL in
                // the second. Extra keys or rows are ignored, and a row with no matching text ends
                // up with nothing selected.
                String[] keys = goodSpecKey.split(",");
                for (int i = 0; i < spec_layout.getChildCount() && i < keys.length; i++) {
                    // Relies on the row layout keeping the FlexboxLayout as the second child of a
                    // ConstraintLayout root; getFinalSpec makes the same cast.
                    FlexboxLayout flex_layout = (FlexboxLayout)(((ConstraintLayout) spec_layout.getChildAt(i)).getChildAt(1));
                    for (int j = 0; j < flex_layout.getChildCount(); j++) {
                        TextView textView = (TextView) flex_layout.getChildAt(j);
                        if(textView.getText().equals(keys[i])) {
                            textView.setSelected(true);
                        } else {
                            textView.setSelected(false);
                        }
                    }
                }
            }

            // 初始化选择规格
            updateAfterSwitchSpec();
        } else {
            // 初始化基础信息
            selectProductValue = new GoodDetailResp.ProductValue();
            // Without specs, a product value is assembled from storeInfo so that the quantity
            // checks and submit work the same way; unique is not copied here.
            selectProductValue.stock = goods_data.storeInfo.stock;
            selectProductValue.image = goods_data.storeInfo.image;
            selectProductValue.ot_price = goods_data.storeInfo.ot_price;
            selectProductValue.price = goods_data.storeInfo.price;
            selectProductValue.product_id = goods_data.storeInfo.id;
            selectProductValue.sales = goods_data.storeInfo.sales;
            updateAfterSingleSpec();
        }

    }
    private void updateAfterSingleSpec() {
        // Shows the image and price of the assembled value; unlike onSpecSwitch, it leaves the
        // button and stock state as initData set them.
        if(selectProductValue == null) return;
        goodsImage = selectProductValue.image;
        Glide.with(iv_goods_image).load(selectProductValue.image).into(iv_goods_image);
        if(fromExchange) {
            String price = selectProductValue.price;
            String unit = "优币";
            SpannableString ss = new SpannableString(price + ' ' + unit);
            // Exchange prices read as price, space, unit, with the unit shrunk: for price "12" the
            // text is 5 characters long and the 0.7 span covers indices 2 to 5, which are the
            // space and the unit.
            ss.setSpan(new RelativeSizeSpan(0.7f), price.length(), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_price.setText(ss);
        } else {
            SpannableString ss = new SpannableString("¥ " + selectProductValue.price);
            // Cash prices shrink only the first two characters, the currency sign and its space;
            // for example, "¥ 12" keeps "12" at full size.
            ss.setSpan(new RelativeSizeSpan(0.7f), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_price.setText(ss);
        }
    }
    // 切换规格的时候
    private void updateAfterSwitchSpec() {
        // Goods without a productValue map are left unchanged, so the displayed price and button
        // stay as they were.
        if(goods_data == null || goods_data.productValue == null || goods_data.productValue.size() <= 0)
            return ;
        // 获取最终选择的规格
        GoodDetailResp.ProductValue selectValue = null;
        String finalSelectSpec = getFinalSpec();
        // 在productValue中获取对应选择规格的数据
        for (Map.Entry<String, GoodDetailResp.ProductValue> entry : goods_data.productValue.entrySet()) {
            // Exact string match: the map key must list the values in the same sorted,
            // comma-joined form that getFinalSpec produces.
            if(finalSelectSpec.equals(entry.getKey())) {
                selectValue = entry.getValue();
                break;
            }
        }

        onSpecSwitch(finalSelectSpec, selectValue);
    }

    private void onSpecSwitch(String finalSelectSpec, GoodDetailResp.ProductValue selectValue) {
        // When no product matches the combination, the price is cleared, the quantity controls are
        // hidden and the button is disabled, while selectProductValue keeps its previous value.
        if(selectValue == null) {
            tv_price.setText("");
            operate_layout.setVisibility(View.INVISIBLE);
            tv_goods_title.setText("该型号已下架，请选择其他型号");
            submit_button.setText("已下架");
            submit_button.setEnabled(false);
            return ;
        }
        // 更新价格以及图片
        selectProductValue = selectValue;
        // Restores the title, controls and button that an earlier unmatched combination may have
        // replaced.
        if(goods_data != null && goods_data.storeInfo != null)
            tv_goods_title.setText(goods_data.storeInfo.store_name);
        operate_layout.setVisibility(View.VISIBLE);
        submit_button.setText(fromExchange ? "直接换购" : "加入购物车");
        submit_button.setEnabled(true);
        goodsImage = selectProductValue.image;
        Glide.with(iv_goods_image).load(selectProductValue.image).into(iv_goods_image);
        if(fromExchange) {
            String price = selectProductValue.price;
            String unit = "优币";
            SpannableString ss = new SpannableString(price + ' ' + unit);
            ss.setSpan(new RelativeSizeSpan(0.7f), price.length(), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_price.setText(ss);
        } else {
            SpannableString ss = new SpannableString("¥ " + selectProductValue.price);
            ss.setSpan(new RelativeSizeSpan(0.7f), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_price.setText(ss);
        }

        // 如果当前商品没有库存
        if(selectValue.stock <= 0) {
            // Runs after the normal refresh, so an out-of-stock value keeps its price and image
            // but loses the quantity controls and the enabled button.
            operate_layout.setVisibility(View.INVISIBLE);
            submit_button.setText("暂无库存");
            submit_button.setEnabled(false);
        }

        // 回调切换规格
        if(switchSpecListener != null) {
            // Only reached with a non-null value, including out-of-stock ones.
            switchSpecListener.onSwitch(finalSelectSpec, selectValue);
        }
    }

    // 获取最终的商品下标字段（用于在productValue的map里获取对应的商品数据）
    private String getFinalSpec() {
        List<String> result = new ArrayList<>();
        // Collects the text of each selected chip across all rows; with single selection per row,
        // this gives at most one value per row.
        for (int i = 0; i < spec_layout.getChildCount(); i++) {
            FlexboxLayout flex_layout = (FlexboxLayout)(((ConstraintLayout) spec_layout.getChildAt(i)).getChildAt(1));
            for (int j = 0; j < flex_layout.getChildCount(); j++) {
                TextView tv_attr =(TextView) flex_layout.getChildAt(j);
                if(tv_attr.isSelected()) {
                    result.add(tv_attr.getText().toString());
                }
            }
        }
        // 对获取到的数据进行字典序排序
        Collections.sort(result, new Comparator<String>() {
            @Override
            public int compare(String arg0, String arg1) {
                return arg0.compareTo(arg1);
            }
        });

        // 拼装排序完成的数据
        StringBuilder sb = new StringBuilder();
        // The sort makes the key independent of row order, so selections "XL" and "Red" join as
        // "Red,XL"; with nothing selected, the key is the empty string.
        for (String s : result) {
            if(sb.length() > 0) {
                sb.append(",");
            }
            sb.append(s);
        }
        return sb.toString();
    }

    private int getGoodsNum() {
        // Defaults to 1 when the field does not parse, for example when it is empty; zero or
        // negative input passes through and is caught in submit.
        int num = 1;
        try {
            num = Integer.parseInt(tv_num.getText().toString());
        } catch (NumberFormatException e) {

        }
        return num;
    }

    private void reduceGood() {
        int num = getGoodsNum();
        // Stops at 1; a field that does not parse counts as 1, so it is left as it is.
        if(num <= 1)
            return;
        --num;
        tv_num.setText(String.valueOf(num));
    }
    private void addGood() {
        int num = getGoodsNum();
        // At or above stock, the field is clamped to stock instead of incremented: with stock 5, 4
        // becomes 5, but 5 or 9 show the limit message and become 5.
        if(selectProductValue != null && num >= selectProductValue.stock) {
            ToastDialog.toast("最多可买" + selectProductValue.stock);
            tv_num.setText(String.valueOf(selectProductValue.stock));
            return;
        }
        ++num;
        tv_num.setText(String.valueOf(num));
    }

    private void submit() {
        if(selectProductValue == null)
            return ;
        int num = getGoodsNum();
        // Quantity must lie in 1..stock: 0 is rejected, and 8 with stock 5 is reset to 5 without
        // submitting.
        if(num < 1) {
            ToastDialog.toast("最低1件起购");
            return ;
        }
        if(selectProductValue != null && num > selectProductValue.stock) {
            ToastDialog.toast("最多可买" + selectProductValue.stock);
            tv_num.setText(String.valueOf(selectProductValue.stock));
            return;
        }

        AlertDialog loadingBar = LoadingBarTools.newLoading(getActivity());
        Map<String, String> args = new HashMap<>();
        args.put("cartNum", String.valueOf(num));
        args.put("productId", selectProductValue.product_id);
        if(!TextUtils.isEmpty(selectProductValue.unique)) {
            args.put("uniqueId", selectProductValue.unique);
        }
        // "new" is 1 for direct redemption and 0 for a normal cart add; uniqueId is sent only when
        // the value carries one.
        args.put("new", fromExchange ? "1" : "0");
        ShopApi.addCart(args, new HttpCallback<AddCartResp>() {
            @Override
            public void onSuccess(AddCartResp data) {
                // On success, the dialog closes after notifying the listener; on failure or error
                // it stays open, and onFinish closes the loading bar opened above.
                if(!fromExchange) /*成功加入购物车*/
                    ToastDialog.toast("成功加入购物车");
                /*回调方法*/
                if(addCartSuccessListener != null)
                    addCartSuccessListener.onSuccess(data.data.cartId);
                ShopCartDialog.this.dismiss();
            }

            @Override
            public void onFailed(AddCartResp data) {
                if(addCartSuccessListener != null)
                    addCartSuccessListener.onFail();
            }

            @Override
            public void onError(String errorCode, String error) {
                if(addCartSuccessListener != null)
                    addCartSuccessListener.onFail();
            }

            @Override
            public void onFinish() {
                loadingBar.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click hides the keyboard first; the quantity buttons also clear the field's focus
        // before changing the number.
        hideInput();
        switch (v.getId()) {
            case R.id.reduce_button: /*减数量*/
                tv_num.clearFocus();
                reduceGood();
                break;
            case R.id.add_button: /*增数量*/
                tv_num.clearFocus();
                addGood();
                break;
            case R.id.close_button:
                dismiss();
                break;
            case R.id.submit_button: /*提交*/
                submit();
                break;
            case R.id.iv_goods_image:
                // Opens a full-screen viewer with only the currently shown image; nothing happens
                // until an image URL is known.
                if(TextUtils.isEmpty(goodsImage)) {
                    return ;
                }
                List<String> list = new ArrayList<>();
                list.add(goodsImage);
                Transferee.getDefault(getActivity()).apply(
                        TransferConfig.build()
                                .setImageLoader(GlideImageLoader.with(getActivity()))
                                .setSourceImageList(list)
                                .create()).show();
                break;
        }
    }
}
