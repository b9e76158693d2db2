/*
 * Lets the user rate an order with one to five stars, write a review and attach picked images,
 * then submits the review. The star row and image tiles are built at runtime, and each image tile
 * keeps its picked URI as its view tag. On submit, the form is checked and a loading dialog is
 * shown, then uploadImage sends the images one at a time. Each upload starts only from the
 * previous one's success callback, and the returned URLs are collected in order. realSubmit then
 * joins the URLs and posts the review, and the shared dialog field is dismissed when either step
 * ends.
 */
package com.mall.yougou.trade.ui.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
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
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class OrderEvaluateActivity extends BaseActivity {

    /**
     * Puts the order id under "unique" and starts for a result with request code 6001, the same
     * code OrderPayActivity.launch uses.
     */
    public static void launch(Activity activity, String unique) {
        Intent intent = new Intent(activity, OrderEvaluateActivity.class);
        intent.putExtra("unique", unique);
        activity.startActivityForResult(intent, 6001);
    }

    //图片容器
    private LinearLayout images_layout;
    //添加图片按钮
    private ImageView add_image_button;
    //星级容器
    private LinearLayout start_layout;
    //商品评价内容
    private EditText content_edit;
    //商品评价星级
    private int rate_star = 0;

    /**
     * Order id read from the intent and sent as the "unique" field of the review; it stays null if
     * there is no intent.
     */
    private String unique;

    /**
     * Created in submit and dismissed either by the upload error callback or by the review
     * request's onFinish, so it must be a field rather than a local.
     */
    private AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchStatusColor(true);
        setContentView(R.layout.ac_order_evaluate);
        handleIntentData();
        initTitleBar("订单评价");
        initView();
    }

    private void handleIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        unique = intent.getStringExtra("unique");
    }

    private void initView() {
        images_layout = findViewById(R.id.images_layout);
        add_image_button = findViewById(R.id.add_image_button);
        start_layout = findViewById(R.id.start_layout);
        content_edit = findViewById(R.id.content_edit);

        for (int i = 1; i <= 5; i++) {
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setImageResource(R.drawable.ic_comment_star);
            // addView runs before getLayoutParams because the LinearLayout then assigns default
            // LinearLayout.LayoutParams; before that the params are null and the cast below would
            // fail.
            start_layout.addView(imageView);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = DensityUtil.dip2px(getApplicationContext(), 18);
            layoutParams.height = DensityUtil.dip2px(getApplicationContext(), 18);
            layoutParams.rightMargin = DensityUtil.dip2px(getApplicationContext(), 10);
            imageView.setLayoutParams(layoutParams);

            imageView.setOnClickListener(v -> {
                // The star's index in start_layout becomes the rating: clicking the third star
                // gives position 2 and rate_star 3, selects stars 0 to 2 and deselects 3 and 4.
                int position = start_layout.indexOfChild(v);
                rate_star = position + 1;
                for (int j = 0; j <= position; j++) {
                    start_layout.getChildAt(j).setSelected(true);
                }
                for (int j = position + 1; j < 5; j++) {
                    start_layout.getChildAt(j).setSelected(false);
                }
            });
        }

        add_image_button.setOnClickListener(this::addImage);
        findViewById(R.id.submit_button).setOnClickListener(this::submit);
    }

    private void addImage(View v) {
        // Runs once per picked image: it inflates a 90dp tile, shows the image with Glide and
        // wires the tile's delete button.
        imagePickDialog(uri -> {
            View view = LayoutInflater.from(images_layout.getContext()).inflate(R.layout.item_image_add_layout, images_layout, false);
            ImageView image_view = view.findViewById(R.id.image_view);
            View del_image_button = view.findViewById(R.id.del_image_button);
            images_layout.addView(view);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.height = layoutParams.width = DensityUtil.dip2px(getApplicationContext(), 90);
            layoutParams.rightMargin = DensityUtil.dip2px(getApplicationContext(), 10);
            view.setLayoutParams(layoutParams);

            // The tag is the only record of the picked URI; submit reads these tags to build the
            // upload list.
            view.setTag(uri);
            Glide.with(images_layout.getContext()).load(uri).into(image_view);

            del_image_button.setOnClickListener(v1 -> {
                // Deleting a tile shows the add button again, since there is room for another
                // image.
                add_image_button.setVisibility(View.VISIBLE);
                images_layout.removeView(view);
            });

            // The add button is hidden once images_layout holds three or more children; for
            // example, the third picked tile hides it.
            if (images_layout.getChildCount() >= 3) {
                add_image_button.setVisibility(View.GONE);
            }
        });
    }

    private void submit(View v) {
        if (!checkForms()) {
            return;
        }
        dialog = LoadingBarTools.newLoading(self());
        // With no children, the upload step is skipped and realSubmit gets null, so "pics" is sent
        // empty.
        if (images_layout.getChildCount() <= 0) {
            realSubmit(null);
            return;
        }
        List<String> uriList = new ArrayList<>();
        for (int i = 0; i < images_layout.getChildCount(); i++) {
            Object tag = images_layout.getChildAt(i).getTag();
            // Children without a tag are left out of the upload list.
            if (tag != null) {
                uriList.add(tag.toString());
            }
        }
        uploadImage(uriList, 0, new ArrayList<>());
    }

    /**
     * Uploads imageList[position] and recurses with position + 1 from onSuccess, so the URLs end
     * up in pick order. With two images the calls are position 0, then 1, then 2, which hits size
     * and calls realSubmit with both URLs.
     */
    private void uploadImage(List<String> imageList, int position, List<String> uploadImageList) {
        if (position >= imageList.size()) {
            realSubmit(uploadImageList);
            return;
        }
        String uri = imageList.get(position);
        // The URI string is used as a file path; the file is compressed before it is sent as the
        // multipart "file" part.
        File file = compressImage512(new File(uri).getAbsolutePath());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        ShopApi.uploadImage(MultipartBody.Part.createFormData("file", file.getName(), requestBody), new HttpCallback<UploadImageResp>() {
            @Override
            public void onSuccess(UploadImageResp result) {
                //加入上传成功列表中
                uploadImageList.add(result.data.url);
                //下一个
                uploadImage(imageList, position + 1, uploadImageList);
            }

            @Override
            public void onError(String err, String code) {
                // On an upload error only the dialog is dismissed; the chain stops, realSubmit is
                // not called, and the URLs collected so far are dropped.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private boolean checkForms() {
        // The text length is checked before the rating, so only the first failing rule is shown as
        // a toast.
        if (content_edit.getText().toString().length() < 10) {
            ToastDialog.toast("评价内容不少于10个字");
            return false;
        }
        if (rate_star <= 0) {
            ToastDialog.toast("请选择评价服务");
            return false;
        }
        return true;
    }

    private void realSubmit(List<String> urlList) {
        String pics = "";
        if (urlList != null && urlList.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String url : urlList) {
                // A comma is added only between URLs, so ["a", "b"] becomes "a,b".
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(url);
            }
            pics = stringBuilder.toString();
        }

        String comment = content_edit.getText().toString();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("unique", unique);
        // The star count is sent as a string, for example "4".
        jsonObject.addProperty("product_score", String.valueOf(rate_star));
        jsonObject.addProperty("pics", pics);
        jsonObject.addProperty("comment", comment);

        ShopApi.orderComment(jsonObject, new HttpCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp result) {
                ToastDialog.toast("商品评价成功");
                // RESULT_OK tells the launching activity, which waits on request code 6001, that
                // the review was saved; onBackPressed then closes this screen.
                setResult(RESULT_OK);
                onBackPressed();
            }

            @Override
            public void onFinish() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
}
