/*
 * Shows one product's detail screen. The goods id taken from the launching Intent drives two
 * parallel requests, one for the product and one for its first five reviews, and their callbacks
 * fill the banner, price block, spec, address, reviews and description images. The fields goodData
 * and goodSpec hold the loaded product and the chosen spec; the cart dialog reads both and reports
 * spec changes back through switchGoodsSpec, which repaints price, stock and sales. A scroll
 * listener fades in the title bar and highlights the tab for the visible section, while tab clicks
 * scroll to that section.
 */
package com.mall.yougou.trade.ui.good;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bigkoo.convenientbanner.listener.OnPageChangeListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonObject;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.m7.imkfsdk.KfStartHelper;
import com.m7.imkfsdk.utils.permission.PermissionXUtil;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.data.DataSaver;
import com.mall.yougou.trade.model.AddressListResp;
import com.mall.yougou.trade.model.BaseResp;
import com.mall.yougou.trade.model.GoodDetailResp;
import com.mall.yougou.trade.model.GoodReplyListResp;
import com.mall.yougou.trade.model.ProductPostageResp;
import com.mall.yougou.trade.model.UserInfoBean;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.BaseActivity;
import com.mall.yougou.trade.ui.dialog.ShopCartDialog;
import com.mall.yougou.trade.ui.order.OrderSettleActivity;
import com.mall.yougou.trade.ui.user.AddressListActivity;
import com.mall.yougou.trade.utils.DensityUtil;
import com.mall.yougou.trade.widget.LoadingBarTools;
import com.mall.yougou.trade.widget.LocalImageHolderView;
import com.mall.yougou.trade.widget.RScrollView;
import com.mall.yougou.trade.widget.ToastDialog;
import com.moor.imkf.model.entity.CardInfo;
import com.vansz.glideimageloader.GlideImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详情
 */
public class GoodDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until the detail request succeeds. The cart dialog, the comments launch and the service
     * button all read it, and the last two check it for null first.
     */
    private GoodDetailResp.DataBean goodData;
    /**
     * During initData the first switchGoodsSpec call runs before this is assigned, so it paints
     * the cash layout; the exchange branch in initData then overwrites price, sales and original
     * price.
     */
    private boolean isExchangeProduct;//是否为兑换商品

    /**
     * Stores the id under "goods_id", the same key handleIntentData reads back.
     */
    public static void launch(Activity context, String goodId){
        Intent intent = new Intent(context, GoodDetailActivity.class);
        intent.putExtra("goods_id", goodId);
        context.startActivity(intent);
    }

    /**
     * Stays null when there is no Intent, and is then sent as is to the detail, review and
     * favorite requests.
     */
    String goods_id = null;
    /**
     * Label of the selected spec. It starts as the product's default spec, is replaced on each
     * accepted switchGoodsSpec and is handed to the cart dialog as its preselection.
     */
    private String goodSpec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        transparentStatusBar();
        switchStatusColor(true);

        setContentView(R.layout.ac_goods_detail);

        // Order matters: requestData needs goods_id, and its callbacks need the views that
        // initView has already found.
        handleIntentData();
        initView();
        requestData();
    }

    private void handleIntentData(){
        Intent intent = getIntent();
        if(intent == null){
            return;
        }
        goods_id = intent.getStringExtra("goods_id");
    }

    private View head_title_bar;
    /**
     * switchTab casts each child of tabs_layout to LinearLayout and uses child 0 as the label and
     * child 1 as the underline, so the layout must keep that structure.
     */
    private LinearLayout tabs_layout, goods_tab, comment_tab, detail_tab;

    private RScrollView scroll_view;
    private LinearLayout comment_layout, detail_layout;
    /**
     * Anchor views whose Y positions give the tab scroll targets and the thresholds for tab
     * highlighting.
     */
    private View comment_view, detail_view;

    private TextView tv_price, tv_origin_price, tv_sales_count,
            tv_good_title, tv_goods_tag, tv_good_stock, tv_spec, tv_address,
            tv_comment_desc;
    private ConvenientBanner<String> cb_banner;

    /**
     * The free-shipping badge is shown only when the postage lookup returns zero or less.
     */
    private View bao_you_view, ll_bottom_layout;
    private ImageView favorite_image;
    private TextView add_cart_button;

    private void initView() {
        head_title_bar = findViewById(R.id.head_title_bar);
        tabs_layout = findViewById(R.id.tabs_layout);
        goods_tab = findViewById(R.id.goods_tab);
        comment_tab = findViewById(R.id.comment_tab);
        detail_tab = findViewById(R.id.detail_tab);

        scroll_view = findViewById(R.id.scroll_view);

        cb_banner = findViewById(R.id.cb_banner);
        tv_price = findViewById(R.id.tv_price);
        tv_origin_price = findViewById(R.id.tv_origin_price);
        tv_sales_count = findViewById(R.id.tv_sales_count);
        tv_good_title = findViewById(R.id.tv_good_title);
        tv_goods_tag = findViewById(R.id.tv_goods_tag);
        tv_good_stock = findViewById(R.id.tv_good_stock);
        tv_spec = findViewById(R.id.tv_spec);
        tv_address = findViewById(R.id.tv_address);
        tv_comment_desc = findViewById(R.id.tv_comment_desc);

        comment_layout = findViewById(R.id.comment_layout);
        detail_layout = findViewById(R.id.detail_layout);
        comment_view = findViewById(R.id.comment_view);
        detail_view = findViewById(R.id.detail_view);

        favorite_image = findViewById(R.id.favorite_image);
        bao_you_view = findViewById(R.id.bao_you_view);

        ll_bottom_layout = findViewById(R.id.ll_bottom_layout);
        add_cart_button = findViewById(R.id.add_cart_button);

        initHeadBar();

        goods_tab.setOnClickListener(this);
        comment_tab.setOnClickListener(this);
        detail_tab.setOnClickListener(this);

        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.cart_button).setOnClickListener(this);

        findViewById(R.id.spec_button).setOnClickListener(this);
        findViewById(R.id.select_address_button).setOnClickListener(this);

        findViewById(R.id.comment_button).setOnClickListener(this);

        findViewById(R.id.service_button).setOnClickListener(this);
        findViewById(R.id.favorite_button).setOnClickListener(this);

        findViewById(R.id.add_cart_button).setOnClickListener(this);
    }

    private void initHeadBar() {
        // Pixel distances: the title bar fades in over the first 30 dp of scroll, and tabs are
        // judged 65 dp below the top of the scroll.
        final int headAlphaDistance = DensityUtil.dip2px(getApplicationContext(), 30);
        final int tabOffset = DensityUtil.dip2px(getApplicationContext(), 65);

        scroll_view.setOnScrollChangeListener(scrollY -> {
            // Positions are read lazily on scroll because they may still be 0 when the listener is
            // set. Once positive they are kept, even if content above them grows later.
            if(detailY <= 0){
                detailY = detail_view.getY();
            }
            if(commentY <= 0){
                commentY = comment_view.getY();
            }

            // At density 3 the fade distance is 90 px, so a scrollY of 45 gives alpha 0.5, and any
            // scrollY of 90 or more gives 1.
            float alpha = scrollY < headAlphaDistance ? scrollY * 1.0f / headAlphaDistance : 1;
            head_title_bar.setAlpha(alpha);

            // Detail is tested first, so it wins once both thresholds are passed. Example at
            // density 3: commentY 1200, detailY 2000, scrollY 1100 gives checkY 1295, which
            // selects the comment tab. While a position is still 0, every checkY passes its test.
            float checkY = scrollY + tabOffset;
            if(checkY >= detailY){
                switchTab(detail_tab);
            }else if(checkY >= commentY){
                switchTab(comment_tab);
            }else {
                switchTab(goods_tab);
            }
        });
    }

    private void requestData(){

        // Only the detail request shows the loading dialog, and onFinish dismisses it.
        AlertDialog loadingDialog  = LoadingBarTools.newLoading(self());

        ShopApi.getGoodDetail(goods_id, new HttpCallback<GoodDetailResp>() {
            @Override
            public void onSuccess(GoodDetailResp resp) {
                initData(resp.data);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });

        // Asks for review page 1 with at most 5 items. The two requests run independently, so
        // either callback may arrive first.
        Map<String, String> params = new HashMap<>();
        params.put("id", goods_id);
        params.put("page", "1");
        params.put("limit", "5");
        ShopApi.getGoodReplyList(params, new HttpCallback<GoodReplyListResp>() {
            @Override
            public void onSuccess(GoodReplyListResp resp) {
                initGoodReply(resp.data);
            }
        });
    }

    /**
     * Does nothing if the response has no data. Otherwise it triggers the postage lookup and
     * paints every product section from goodData.storeInfo.
     */
    private void initData(final GoodDetailResp.DataBean goodData){
        if(goodData == null){
            return;
        }
        //需要获取保邮信息
        if(goodData.defaultAddress != null){
            // The postage query needs both the store id and the default address id; with no
            // default address the badge is hidden at once.
            requestProductPostage(goodData.storeInfo.id, goodData.defaultAddress.id);
        }else{
            bao_you_view.setVisibility(View.GONE);
        }

        // Stored before the listeners are set up, because the banner click and later button clicks
        // read this field.
        this.goodData = goodData;

        // The banner pages come from slider_image. Tapping a page opens the full-screen Transferee
        // viewer on the same list, starting at the tapped index.
        cb_banner.setPages(new CBViewHolderCreator() {
            @Override
            public LocalImageHolderView createHolder(View itemView) {
                return new LocalImageHolderView(getApplicationContext(), itemView);
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_banner_view;
            }
        }, goodData.storeInfo.slider_image)
        .setPageIndicator(new int[]{R.mipmap.ic_indicator_bg, R.mipmap.ic_indicator_select_bg})
        .setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(int position) {
                Transferee.getDefault(self())
                        .apply(TransferConfig.build()
                        .setImageLoader(GlideImageLoader.with(getApplicationContext()))
                        .setSourceImageList(goodData.storeInfo.slider_image)//大图列表
                        .setNowThumbnailIndex(position)//打开动画的图片索引
                        .create()).show();
            }
        }).setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        // Loops and turns a page every 5000 ms.
        cb_banner.setCanLoop(true);
        cb_banner.startTurning(5000);

        tv_good_title.setText(goodData.storeInfo.store_name);
        tv_goods_tag.setText(goodData.storeInfo.keyword);
        //默认展示默认规格的商品信息
        this.goodSpec = goodData.getDefaultSpec();
        tv_spec.setText(goodSpec);

        String price = null;
        // When the default spec has a ProductValue, its price, stock and sales are shown through
        // switchGoodsSpec. Otherwise the storeInfo fields fill the labels directly.
        GoodDetailResp.ProductValue defaultProductValue = goodData.getDefaultProductValue(goodSpec);
        if(defaultProductValue != null){
            price = defaultProductValue.price;
            switchGoodsSpec(goodSpec, defaultProductValue);
        }else{
            price = goodData.storeInfo.price;

            tv_price.setText(goodData.storeInfo.price);
            tv_origin_price.setText("¥" + goodData.storeInfo.ot_price);
            tv_sales_count.setText("销量 " + goodData.storeInfo.sales);
            tv_good_stock.setText("库存 " + goodData.storeInfo.stock);
        }

        tv_comment_desc.setText("商品评价 (" + goodData.replyCount +")");

        isExchangeProduct = goodData.storeInfo.isExchangeProduct();

        if(goodData.storeInfo.isExchangeProduct()){
            // The currency word after the amount is shrunk to 70%. Example: price "120" gives a
            // span from index 3 to 5, covering only the two suffix characters.
            SpannableString priceSpan = new SpannableString(price + "优币");
            priceSpan.setSpan(new RelativeSizeSpan(0.7f), price.length(), priceSpan.length(),  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_price.setText(priceSpan);
            tv_sales_count.setText("");
            tv_origin_price.setText("");

            add_cart_button.setText("直接换购");

        }else{
            // The "¥ " prefix, indices 0 to 2, is shrunk to 70%. The strike-through flag is ORed
            // into the original-price paint, so it stays on for later spec switches.
            SpannableString priceSpan = new SpannableString("¥ " + price);
            priceSpan.setSpan(new RelativeSizeSpan(0.7f), 0, 2,  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_price.setText(priceSpan);
            tv_origin_price.getPaint().setFlags(tv_origin_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            add_cart_button.setText("加入购物车");
        }

        String defaultAddress = goodData.getDefaultAddress();
        // A null default address shows a prompt to add one instead.
        tv_address.setText(defaultAddress == null ? "还未添加收货地址，点击添加" : defaultAddress);

        favorite_image.setSelected(goodData.storeInfo.userCollect);

        //description_images
        final List<String> description_images = goodData.storeInfo.description_images;
        if(description_images != null && description_images.size() > 0){
            // post defers the work until after layout, so getMeasuredWidth returns a real width.
            // removeAllViews keeps a rerun from duplicating images.
            detail_layout.post(new Runnable() {
                @Override
                public void run() {
                    detail_layout.removeAllViews();
                    for (String imageUrl : description_images){
                        if(TextUtils.isEmpty(imageUrl)){
                            continue;
                        }
                        final ImageView imageView = new ImageView(detail_layout.getContext());
                        // Read before the image is added; every description image is sized to this
                        // same container width.
                        int viewWidth = detail_layout.getMeasuredWidth();
                        detail_layout.addView(imageView);

                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(imageUrl)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        // Skips the result if the activity is already finishing
                                        // when Glide delivers it.
                                        if(resource == null || isFinishing()) {
                                            return;
                                        }
                                        //API 26 及以下，高度超过 8192 的图片按比例缩小
                                        if (Build.VERSION.SDK_INT <= 26 && resource.getHeight() > 8192) {
                                            // Example: a 1080x16384 bitmap gives a rate of 0.5 and
                                            // becomes 540x8192.
                                            float rate = 8192f / resource.getHeight();
                                            Matrix matrix = new Matrix();
                                            matrix.postScale(rate, rate);
                                            Bitmap bitmap = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight(), matrix, false);
                                            resource = bitmap;
                                        }

                                        // Checked again because the scaling step runs between the
                                        // two checks.
                                        if(isFinishing()) {
                                            return;
                                        }

                                        imageView.setImageBitmap(resource);
                                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                                        // The height keeps the bitmap's aspect ratio at container
                                        // width. Example: viewWidth 1080 and a 540x8192 bitmap
                                        // give a height of 16384.
                                        layoutParams.height = (int) (viewWidth * resource.getHeight() / (float) (resource.getWidth()));
                                        imageView.setLayoutParams(layoutParams);
                                    }
                                });

                    }
                }
            });

        }
    }

    //切换商品规格
    private void switchGoodsSpec(String spec, GoodDetailResp.ProductValue productValue){
        // A null value or empty spec is ignored, and goodSpec keeps its previous value.
        if(productValue == null || TextUtils.isEmpty(spec)){
            return;
        }
        goodSpec = spec;
        tv_good_stock.setText("库存 " + productValue.stock);
        tv_spec.setText(goodSpec);

        if(isExchangeProduct){
            SpannableString priceSpan = new SpannableString(productValue.price + "优币");
            priceSpan.setSpan(new RelativeSizeSpan(0.7f), productValue.price.length(), priceSpan.length(),  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_price.setText(priceSpan);

            tv_origin_price.setText("");
            tv_sales_count.setText("");
        }else{
            // The cash branch rewrites sales and original price for each spec, while exchange
            // products blank both.
            tv_sales_count.setText("销量 " + productValue.sales);
            tv_origin_price.setText("¥" + productValue.ot_price);
            SpannableString priceSpan = new SpannableString("¥ " + productValue.price);
            priceSpan.setSpan(new RelativeSizeSpan(0.7f), 0, 2,  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_price.setText(priceSpan);
        }
    }

    /**
     * Postage of zero or less counts as free shipping and shows the badge; any positive value
     * hides it.
     */
    private void requestProductPostage(String storeId, String addressId){
        ShopApi.getProductPostage(storeId, addressId, new HttpCallback<ProductPostageResp>() {
            @Override
            public void onSuccess(ProductPostageResp resp) {
                bao_you_view.setVisibility(resp.data.postage <= 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Each review is inflated into comment_layout, which is appended to and never cleared. Stars
     * are 15 dp icons with a 5 dp gap, one per point of info.star, and photos are 70 dp thumbnails
     * with a 10 dp gap.
     */
    private void initGoodReply(List<GoodReplyListResp.DataBean> list){
        if(list == null || list.size() == 0){
            return;
        }
        // Ends the loop holding the divider of the last review, which is hidden so the list has no
        // trailing separator.
        View line_view = null;
        for (GoodReplyListResp.DataBean info : list){
            View itemView = LayoutInflater.from(self())
                    .inflate(R.layout.item_good_comment, comment_layout, false);

            TextView tv_nickname = itemView.findViewById(R.id.tv_nickname);
            TextView tv_date = itemView.findViewById(R.id.tv_date);
            LinearLayout star_layout = itemView.findViewById(R.id.star_layout);
            TextView tv_content = itemView.findViewById(R.id.tv_content);
            TextView tv_goods_spec = itemView.findViewById(R.id.tv_goods_spec);
            LinearLayout images_layout = itemView.findViewById(R.id.images_layout);
            line_view = itemView.findViewById(R.id.line_view);

            tv_nickname.setText(info.nickname);
            tv_date.setText(info.add_time);
            tv_content.setText(info.comment);
            tv_goods_spec.setText(info.suk);

            for(int i=0; i < info.star; i++){
                ImageView imageView = new ImageView(star_layout.getContext());
                imageView.setImageResource(R.mipmap.ic_good_comment);
                star_layout.addView(imageView);

                // addView to a LinearLayout gives the child LinearLayout.LayoutParams, so this
                // cast works only after the view has been added.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.width = DensityUtil.dip2px(getApplicationContext(), 15);
                layoutParams.height = DensityUtil.dip2px(getApplicationContext(), 15);
                layoutParams.rightMargin = DensityUtil.dip2px(getApplicationContext(), 5);
                imageView.setLayoutParams(layoutParams);
            }

            if(info.pics != null && info.pics.size() > 0){
                images_layout.setVisibility(View.VISIBLE);
                for(String pic : info.pics){
                    ImageView imageView = new ImageView(images_layout.getContext());
                    // Added before its params are read, for the same cast reason as the star
                    // icons.
                    images_layout.addView(imageView);
                    Glide.with(imageView).load(pic).into(imageView);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = DensityUtil.dip2px(getApplicationContext(), 70);
                    layoutParams.height = DensityUtil.dip2px(getApplicationContext(), 70);
                    layoutParams.rightMargin = DensityUtil.dip2px(getApplicationContext(), 10);
                    imageView.setLayoutParams(layoutParams);
                }
            }
            comment_layout.addView(itemView);
        }
        if(line_view != null){
            line_view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a new dialog each time, loaded with the current product and selected spec.
     */
    private void showCartDialog(){
        ShopCartDialog dialog = new ShopCartDialog();
        dialog.setGoodData(goodData);
        dialog.setSelectSpec(goodSpec);
        dialog.setAddCartSuccessListener(new ShopCartDialog.AddCartListener() {
            @Override
            public void onSuccess(String add_cart_id) {
                // Only exchange products go straight on to order settlement with the new cart id;
                // for other products adding to the cart ends here.
                if(goodData != null && goodData.storeInfo != null && goodData.storeInfo.isExchangeProduct()){
                    //进入确认订单，传递商品购物车id
                    OrderSettleActivity.launch(GoodDetailActivity.this, add_cart_id, true);
                }
            }

            @Override
            public void onFail() {

            }
        });
        // Spec picks in the dialog flow back here, so the detail page shows the dialog's choice.
        dialog.setSwitchSpecListener((spec, productValue) -> {
            switchGoodsSpec(spec, productValue);
        });
        dialog.show(getSupportFragmentManager(), "goods_detail_dialog");
    }

    //切换标签
    private void switchTab(View selectView){
        // Selects the tab equal to selectView and deselects all the others, showing the underline
        // only under the selected tab.
        for(int i=0; i < tabs_layout.getChildCount(); i++){
            LinearLayout tab = (LinearLayout) tabs_layout.getChildAt(i);
            View label_view = tab.getChildAt(0);
            View line_view = tab.getChildAt(1);
            tab.setSelected(tab == selectView);
            label_view.setSelected(tab == selectView);
            line_view.setVisibility(tab == selectView ? View.VISIBLE : View.GONE);
        }
    }

    //商品收藏
    private void goodFavorite(boolean isSelect){
        // true adds the product to favorites and false removes it.
        if(isSelect){
            addFavorite();
        }else{
            removeFavorite();
        }
    }

    private void addFavorite(){
        JsonObject params = new JsonObject();
        params.addProperty("id", goods_id);
        params.addProperty("category", "product");

        AlertDialog loadingDialog  = LoadingBarTools.newLoading(self());
        ShopApi.addGoodCollect(params, new HttpCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                ToastDialog.toast("成功添加到收藏");
                // The icon changes only on success, so a failed request leaves the toggle
                // unchanged.
                favorite_image.setSelected(true);
            }
            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void removeFavorite(){
        JsonObject params = new JsonObject();
        params.addProperty("id", goods_id);
        params.addProperty("category", "product");

        AlertDialog loadingDialog  = LoadingBarTools.newLoading(self());
        ShopApi.delGoodCollect(params, new HttpCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                ToastDialog.toast("已移出收藏");
                // As with adding, the icon is cleared only after the server confirms.
                favorite_image.setSelected(false);
            }
            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Cached section positions for the scroll listener; 0 means not yet measured.
     */
    private float detailY = 0, commentY = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with request code 3001 and data is handled. Only the address
        // label changes; goodData and the postage badge are not refreshed.
        if(requestCode == 3001 && resultCode == Activity.RESULT_OK && data != null){
            AddressListResp.DataBean address = (AddressListResp.DataBean) data.getSerializableExtra("address_data");
            if(address == null){
                return;
            }
            tv_address.setText(address.province + address.city + address.district + address.detail);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.cart_button:
                ShopCartActivity.launch(self());
                break;
            case R.id.goods_tab:
                scroll_view.scrollTo(0, 0);
                break;
            case R.id.detail_tab:
                // Scrolls to the live section position less 70 dp so the section lands below the
                // header. Unlike the cached values, this reads getY on every click.
                scroll_view.scrollTo(0, (int) detail_view.getY() - DensityUtil.dip2px(getApplicationContext(), 70));
                break;
            case R.id.comment_tab:
                scroll_view.scrollTo(0, (int) comment_view.getY() - DensityUtil.dip2px(getApplicationContext(), 70));
                break;
            case R.id.spec_button:
            case R.id.add_cart_button:
                showCartDialog();
                break;
            case R.id.favorite_button:
                // The next favorite state is the opposite of the icon's current selection.
                boolean nextSelect = !favorite_image.isSelected();
                goodFavorite(nextSelect);
                break;
            case R.id.select_address_button:
                AddressListActivity.launch(self(), true);
                break;
            case R.id.comment_button:
                GoodCommentsListActivity.launch(self(), goods_id, goodData == null ? "0" : goodData.replyCount);
                break;
            case R.id.service_button:
                // The chat card is built from storeInfo, so nothing happens before the product has
                // loaded.
                if(goodData == null || goodData.storeInfo == null){
                    return;
                }
                // The chat starts only in the permission callback. The card shows the product
                // image, name, id and price, and the user name and uid fall back when no user is
                // saved.
                PermissionXUtil.checkPermission(this, () -> {
                    KfStartHelper kfStartHelper = new KfStartHelper(GoodDetailActivity.this);
                    kfStartHelper.closeLog();
                    kfStartHelper.setCard(new CardInfo(goodData.storeInfo.image, goodData.storeInfo.store_name, "id:" + goodData.storeInfo.id, "¥" + goodData.storeInfo.price, ""));

                    UserInfoBean mUser = DataSaver.getInstance(getApplicationContext()).getUserInfo();
                    kfStartHelper.initSdkChat(
                            "YOUR_KF_ACCESS_ID",
                            mUser == null ? "匿名用户" : mUser.real_name,
                            mUser == null ? "" : mUser.uid);
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
                break;
        }
    }

}
