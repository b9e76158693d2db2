/*
 * Collects an after-sale request for one order: a required reason plus images picked by the user,
 * with further adding blocked once the image row holds three or more children. Each image row item
 * carries its local file path as a view tag. On submit, those paths are compressed and uploaded
 * one after another, and the returned URLs are joined into the final request. The screen is
 * started for result with request code 7001. A successful request sets RESULT_OK and goes back,
 * and the loading dialogs are closed on both the success path and the failure path.
 */
package com.mall.yougou.trade.ui.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.BaseResp;
import com.mall.yougou.trade.model.UploadImageResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.BaseActivity;
import com.mall.yougou.trade.utils.DensityUtil;
import com.mall.yougou.trade.widget.LoadingBarTools;
import com.mall.yougou.trade.widget.ToastDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 订单申请退货
 */
public class OrderApplyAfterSaleActivity extends BaseActivity {

    // 订单号
    private String order_no;

    // 订单价格
    private String order_amount;

    private TextView tv_order_no;
    // 实际支付：
    private TextView tv_order_amount;
    // 问题描述
    private EditText reason_edit;
    // 添加图片布局
    private LinearLayout images_layout;
    // 添加图片按钮
    private ImageView add_image_button;

    /**
     * Loading dialog created on each submit. It is closed when an upload fails or when the final
     * request finishes.
     */
    private AlertDialog dialog = null;

    // 启动页面
    public static void launch(Activity activity, String orderNo, String orderAmount) {
        Intent intent = new Intent(activity, OrderApplyAfterSaleActivity.class);
        intent.putExtra("order_no", orderNo);
        intent.putExtra("order_amount", orderAmount);
        // The extra keys must match those read in handleIntentData. Request code 7001 lets the
        // caller recognise the returned result.
        activity.startActivityForResult(intent, 7001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchStatusColor(true);
        setContentView(R.layout.ac_order_apply_after_sale);

        // Order matters: the extras must be read and the views bound before initData fills them.
        handleIntentData();
        initTitleBar("售后申请");
        initView();

        initData();
    }

    // 解析传递的数据
    private void handleIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            // With no intent, order_no and order_amount stay null.
            return;
        }

        order_no = intent.getStringExtra("order_no");
        order_amount = intent.getStringExtra("order_amount");
    }

    // 初始化页面数据
    private void initData() {
        tv_order_no.setText(order_no);
        SpannableString spannableString = new SpannableString("¥ " + order_amount);
        // The span covers only index 0, the "¥" sign, shrinking it to 70% size, so in "¥ 99.00"
        // only the currency sign is smaller.
        spannableString.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_order_amount.setText(spannableString);
    }

    private void initView() {
        tv_order_no = findViewById(R.id.tv_order_no);
        tv_order_amount = findViewById(R.id.tv_order_amount);
        reason_edit = findViewById(R.id.reason_edit);
        images_layout = findViewById(R.id.images_layout);
        add_image_button = findViewById(R.id.add_image_button);

        findViewById(R.id.add_image_button).setOnClickListener(view -> {
            addImage(view);
        });
        findViewById(R.id.submit_button).setOnClickListener(view -> {
            submit(view);
        });
    }

    /**
     * 添加图片
     */
    private void addImage(View v) {
        // The callback runs for each picked path. It adds a removable thumbnail whose tag is that
        // path, which submit later reads.
        imagePickDialog(imagePath -> {
            View item = LayoutInflater.from(images_layout.getContext()).inflate(R.layout.item_image_add_layout, images_layout, false);
            ImageView image_view = item.findViewById(R.id.image_view);
            View del_image_button = item.findViewById(R.id.del_image_button);

            images_layout.addView(item);

            // Inflating with images_layout as the parent yields LinearLayout.LayoutParams, so this
            // cast holds. Each thumbnail becomes a 90dp square with a 10dp right gap.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)item.getLayoutParams();
            params.height = params.width = DensityUtil.dip2px(getApplicationContext(), 90f);
            params.rightMargin = DensityUtil.dip2px(getApplicationContext(), 10f);
            item.setLayoutParams(params);
            item.setTag(imagePath);

            Glide.with(images_layout.getContext()).load(imagePath).into(image_view);

            // Removing a thumbnail re-shows the add button, so images can be added again after a
            // delete.
            del_image_button.setOnClickListener(view -> {
                add_image_button.setVisibility(View.VISIBLE);
                images_layout.removeView(item);
            });

            // 图片长度大于等于3： 隐藏“添加图片”按钮
            if (images_layout.getChildCount() >= 3) {
                add_image_button.setVisibility(View.GONE);
            }
        });
    }

    private void submit(View v) {
        // 检查表单数据是否正确
        if (!checkForms()) {
            return;
        }

        // This is the dialog closed when an image upload fails or the request ends; realSubmit
        // opens its own.
        dialog = LoadingBarTools.newLoading(self());

        // 没有有上传的图片： 直接提交申请
        if (images_layout.getChildCount() <= 0) {
            realSubmit(null);
            return;
        }

        // 先上传有所图
        List<String> filePathList = new ArrayList<>();
        // Paths are gathered in layout order, so the uploaded URLs keep the order in which the
        // thumbnails are shown.
        for (int i = 0; i < images_layout.getChildCount(); i++) {
            Object object = images_layout.getChildAt(i).getTag();
            if (object == null) {
                continue;
            }

            filePathList.add(object.toString());
        }
        uploadImage(filePathList, 0, new ArrayList<>());
    }

    // 递归上传
    private void uploadImage(List<String> srcImageList, int pos, List<String> destImageList) {
        // Recursion advances only from onSuccess, so uploads run one at a time. With two paths,
        // pos 0 and then pos 1 upload, and at pos 2 the request is sent with both URLs.
        if (pos >= srcImageList.size()) {
            realSubmit(destImageList);
            return;
        }

        String source = srcImageList.get(pos);
        File file = new File(source);
        // The compressed file returned by compressImage512 is what gets sent, and its name becomes
        // the multipart filename.
        file = compressImage512(file.getAbsolutePath());

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        ShopApi.uploadImage(part, new HttpCallback<UploadImageResp>() {
            @Override
            public void onSuccess(UploadImageResp uploadImageResp) {
                destImageList.add(uploadImageResp.data.url);
                uploadImage(srcImageList, pos + 1 ,destImageList);
            }

            @Override
            public void onError(String code, String msg) {
                // A failed upload ends the chain: no later images are uploaded and realSubmit is
                // never called.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 表单验证
     */
    private boolean checkForms() {
        String reason = reason_edit.getText().toString();
        // Only an empty reason is rejected; a reason made of spaces passes.
        if (reason.length() <= 0) {
            ToastDialog.toast("请输入售后原因");
            return false;
        }
        return true;
    }

    // 真正申请订单售后
    private void realSubmit(List<String> images) {
        // URLs are joined with bare commas, so [a, b] becomes "a,b", and a null or empty list
        // gives "".
        String imageStr = "";
        if (images != null && images.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (String image : images) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(image);
            }
            imageStr = builder.toString();
        }
        String reason = reason_edit.getText().toString();

        Map<String, String> map = new HashMap<>();
        map.put("uni", order_no);
        map.put("refund_reason_wap_explain", reason);
        map.put("refund_reason_wap_img", imageStr);

        // This second loading dialog is separate from the field. onFinish closes both, so neither
        // stays on screen after the request ends.
        AlertDialog alertDialog = LoadingBarTools.newLoading(self());
        ShopApi.orderRefundVerify(map, new HttpCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp baseResp) {
                alertDialog.dismiss();
                ToastDialog.toast("售后申请成功，客服将联系您处理");
                // Reports success to the caller that started this screen with request code 7001,
                // then leaves the screen.
                setResult(RESULT_OK);
                onBackPressed();
            }

            @Override
            public void onFinish() {
                alertDialog.dismiss();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
}
