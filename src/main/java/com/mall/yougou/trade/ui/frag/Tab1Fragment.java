/*
 * Builds the home tab: a picture banner, paged category grid, an ad image, a header background, a
 * two-column recommended goods list and the user's three coin balances. After the view is bound,
 * onActivityCreated sets up the goods grid and starts three independent requests. Their callbacks
 * can arrive in any order, and each one fills only its own part of the screen. The coin labels are
 * always read back from DataSaver, which the user-info reply and the EventBus refresh event both
 * lead to. Button taps go through the single onClick switch, which opens other screens.
 */
package com.mall.yougou.trade.ui.frag;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bumptech.glide.Glide;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.data.DataSaver;
import com.mall.yougou.trade.model.HomeCategoryResp;
import com.mall.yougou.trade.model.HomeIndexResp;
import com.mall.yougou.trade.model.UserInfoBean;
import com.mall.yougou.trade.model.UserInfoResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.CommonWebActivity;
import com.mall.yougou.trade.ui.MainActivity;
import com.mall.yougou.trade.ui.adapter.RecommendGoodsAdapter;
import com.mall.yougou.trade.ui.dialog.ShopCartDialog;
import com.mall.yougou.trade.ui.good.GoodDetailActivity;
import com.mall.yougou.trade.ui.good.GoodListActivity;
import com.mall.yougou.trade.ui.good.SearchActivity;
import com.mall.yougou.trade.ui.user.UserCoinLogActivity;
import com.mall.yougou.trade.utils.DensityUtil;
import com.mall.yougou.trade.utils.EventBusData;
import com.mall.yougou.trade.widget.LocalImageHolderView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnClickListener so one onClick switch serves all six buttons wired in onViewCreated.
 */
public class Tab1Fragment extends Fragment implements View.OnClickListener {

    public static Tab1Fragment newInstance() {
        return new Tab1Fragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_tab1, container, false);
    }

    /**
     * The banner pages are image URLs; initBanner fills it only when the home response has at
     * least one banner.
     */
    private ConvenientBanner<String> mBanner;
    private TextView tv_white_coin;
    private TextView tv_blue_coin;
    private TextView tv_you_coin;
    private RecyclerView recommend_recycler_view;
    private ViewPager category_view_pager;
    private LinearLayout category_indicator;
    private ImageView ad_image;

    /**
     * Both views load the same header picture in initBg.
     */
    private ImageView head_bg_image, search_box_image;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBanner = view.findViewById(R.id.cb_banner);
        recommend_recycler_view = view.findViewById(R.id.recommend_recycler_view);
        category_view_pager = view.findViewById(R.id.category_view_pager);
        category_indicator = view.findViewById(R.id.category_indicator);
        ad_image = view.findViewById(R.id.ad_image);

        // 用户积分
        tv_white_coin = view.findViewById(R.id.tv_white_coin);
        tv_blue_coin =  view.findViewById(R.id.tv_blue_coin);
        tv_you_coin = view.findViewById(R.id.tv_you_coin);

        head_bg_image = view.findViewById(R.id.head_bg_image);
        search_box_image = view.findViewById(R.id.search_box_image);

        // All six views share this fragment as their listener, and onClick tells them apart by
        // view id.
        view.findViewById(R.id.search_box_bg).setOnClickListener(this);
        view.findViewById(R.id.recommend_more_button).setOnClickListener(this);
        view.findViewById(R.id.white_coin_button).setOnClickListener(this);
        view.findViewById(R.id.blue_coin_button).setOnClickListener(this);
        view.findViewById(R.id.you_coin_button).setOnClickListener(this);
        view.findViewById(R.id.exchange_center_button).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With two columns, the parity of the adapter position decides the column in the
        // decoration below.
        recommend_recycler_view.setLayoutManager(new GridLayoutManager(getContext(), 2));
        int SPACE_8DP = DensityUtil.dip2px(getContext(), 8);
        recommend_recycler_view.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                // Even positions sit in the left column and get 8dp on their right; odd ones get
                // 8dp on their left. For example, positions 0 and 1 share the first row with 16dp
                // between them.
                if (pos % 2 == 0) {
                    outRect.right = SPACE_8DP;
                }else{
                    outRect.left = SPACE_8DP;
                }
            }
        });
        // The adapter is created and attached before requestData runs, so the home-index callback
        // finds it ready when it calls setupData.
        recommendGoodsAdapter = new RecommendGoodsAdapter();

        // 推荐商品监听
        recommendGoodsAdapter.setCartListener((pos, good) -> {
            // 添加购物车
            goodAddCart(good);
        });

        recommendGoodsAdapter.setItemClickListener((pos, good) -> {
            // 跳转商品详情页
            GoodDetailActivity.launch(getActivity(), good.id);
        });

        recommend_recycler_view.setAdapter(recommendGoodsAdapter);

        // 首页数据、商品分类及用户信息
        requestData();
        // Shows the cached coin values at once; the user-info request started above refreshes them
        // when it answers.
        initUserCoinInfo();

        // Subscribes onMessageEvent and is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    private RecommendGoodsAdapter recommendGoodsAdapter;

    /**
     * Opens the cart dialog for the tapped good through the child fragment manager, so the dialog
     * is tied to this fragment.
     */
    private void goodAddCart(HomeIndexResp.BestList good) {
        // 添加购物车调用

        ShopCartDialog dialog = new ShopCartDialog();
        dialog.setGoodId(good.id);
        dialog.show(getChildFragmentManager(), "goods_detail_dialog");
    }

    /**
     * The coin labels come from locally saved user info, not from a network reply. When nothing is
     * saved, the labels keep their current text.
     */
    private void initUserCoinInfo() {
        UserInfoBean bean = DataSaver.getInstance(getContext()).getUserInfo();
        if(bean == null) return;

        tv_white_coin.setText(bean.white_money);
        tv_blue_coin.setText(bean.blue_money);
        tv_you_coin.setText(bean.you_money);
    }

    /**
     * Starts three requests that do not depend on each other; each callback touches only its own
     * section.
     */
    private void requestData() {
        ShopApi.getHomeIndex(new HttpCallback<HomeIndexResp>() {
            @Override
            public void onSuccess(HomeIndexResp response) {
                // An answer that comes after the fragment has left its screen is dropped.
                if (getActivity() == null) return;
                Tab1Fragment.this.initData(response.data);
            }
        });

        // 加载商品分类
        ShopApi.getHomeCategory(new HttpCallback<HomeCategoryResp>() {
            @Override
            public void onSuccess(HomeCategoryResp response) {
                // Same guard as for the home index; the pager and indicator are left untouched
                // once the fragment is detached.
                if (getActivity() == null) return;
                // Splits the categories into pages of nine. A null or empty list yields zero
                // pages.
                CategoryListAdapter adapter = new CategoryListAdapter(getChildFragmentManager(), response.data);
                int pageCount = adapter.getCount();

                category_view_pager.setAdapter(adapter);
                // Keeps the dots in step with swiping by redrawing them for each newly selected
                // page.
                category_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        Tab1Fragment.this.initCategoryIndicator(pageCount, position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                // Draws the dots for the first page, which is the one shown right after
                // setAdapter.
                initCategoryIndicator(pageCount, 0);
            }
        });

        ShopApi.getUserInfo(new HttpCallback<UserInfoResp>() {
            @Override
            public void onSuccess(UserInfoResp response) {
                if (getActivity() == null) return;
                // Saved first, because initUserCoinInfo reads the coins back from DataSaver rather
                // than from this response.
                DataSaver.getInstance(getContext()).saveUserInfo(response.data);
                initUserCoinInfo();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Rebuilds the dot row from scratch with one ImageView per page, and only the dot at pos is
     * marked selected so its drawable can differ. With one page or none, it returns before
     * clearing, so no new dots are drawn.
     */
    private void initCategoryIndicator(int pageCount, int pos) {
        if (pageCount <= 1) {
            return;
        }
        category_indicator.removeAllViews();

        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(category_indicator.getContext());

            imageView.setImageResource(R.drawable.indicator_image_bg);
            category_indicator.addView(imageView);

            imageView.setSelected(pos == i);

            // The layout params exist only after addView, which is why the margin is set after
            // adding; each dot gets 10dp on its right.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            lp.rightMargin = DensityUtil.dip2px(getContext(), 10);
            imageView.setLayoutParams(lp);
        }
    }

    /**
     * Each section is optional: the banner, recommended list, ad and header are each skipped by
     * their own null or empty check.
     */
    private void initData(HomeIndexResp.DataBean bean) {
        initBanner(bean.banner);

        // 推荐商品
        if (bean.info != null) {
            initRecommendProduct(bean.info.bastList);
        }

        // 推广广告图
        initAd(bean.categoryBanner);

        // 头部背景图
        initBg(bean.bgBanner);
    }

    /**
     * 初始化轮播图
     */
    private void initBanner(final List<HomeIndexResp.BannerBean> banner) {

        // With no banners, the banner view gets no pages and does not start turning.
        if (banner != null && banner.size() > 0) {
            List<String> picUrls = new ArrayList<>(banner.size());
            for (HomeIndexResp.BannerBean bannerBean : banner) {
                picUrls.add(bannerBean.pic);
            }
            mBanner.setPages(new CBViewHolderCreator() {
                        @Override
                        public LocalImageHolderView createHolder(View itemView) {
                            return new LocalImageHolderView(getContext(), itemView);
                        }

                        @Override
                        public int getLayoutId() {
                            return R.layout.item_banner_view;
                        }
                    }, picUrls)
                    //设置指示器的图片
                    .setPageIndicator(new int[]{R.mipmap.ic_indicator_bg, R.mipmap.ic_indicator_select_bg})
                    .setOnItemClickListener(position -> {
                        // position indexes the same list the URLs were built from, so it maps back
                        // to the tapped banner.
                        HomeIndexResp.BannerBean bannerBean = banner.get(position);
                        String url = bannerBean.url;
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }
                        // 解析跳转地址
                        Uri uri = Uri.parse(url);
                        // Routing goes by path prefix. A url starting with /app/goodList and
                        // carrying cid=5 and title=Shoes opens the list for category 5 titled
                        // Shoes, /app/goodDetail with id=7 opens good 7, and any other prefix does
                        // nothing.
                        if (url.startsWith("/app/goodList")) {
                            String value = uri.getQueryParameter("cid");
                            String title = uri.getQueryParameter("title");

                            // 商品列表
                            GoodListActivity.launchWithCid(getActivity(), value, title);
                        } else if (url.startsWith("/app/goodDetail")) {
                            String value = uri.getQueryParameter("id");
                            // 商品详情页
                            GoodDetailActivity.launch(getActivity(), value);
                        } else if (url.startsWith("/app/outLink")) {
                            // The web page title comes from the banner's name and the address from
                            // the url query parameter.
                            String value = uri.getQueryParameter("url");
                            // 打开网页链接
                            CommonWebActivity.launchWithUrl(getActivity(), bannerBean.name, value);
                        }
                    });
            //设置自动切换（同时设置了切换时间间隔）
            mBanner.setCanLoop(true);
            // Pages turn every 5000 ms, looping back to the first.
            mBanner.startTurning(5000);
        }
    }

    /**
     * 推荐商品
     */
    private void initRecommendProduct(List<HomeIndexResp.BestList> bestList) {
        // A null or empty list leaves whatever the adapter already holds.
        if (bestList == null || bestList.size() <= 0) {
            return;
        }
        recommendGoodsAdapter.setupData(bestList);
    }

    /**
     * 推广图
     */
    private void initAd(HomeIndexResp.CategoryBanner categoryBanner) {
        if (categoryBanner == null) {
            return;
        }
        // With no ad entry in the response, the image keeps its current content.
        Glide.with(ad_image.getContext()).load(categoryBanner.pic).into(ad_image);
    }

    private void initBg(HomeIndexResp.HeadBg headBg) {
        if (headBg == null) {
            return;
        }
        // The same picture is loaded into both the header and the search box background.
        Glide.with(head_bg_image.getContext()).load(headBg.pic).into(head_bg_image);
        Glide.with(search_box_image.getContext()).load(headBg.pic).into(search_box_image);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here fall through with no action.
        switch (view.getId()) {
            case R.id.exchange_center_button: {
                // 跳转兑换中心
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.toExchangePage();
                }
                break;
            }

            case R.id.search_box_bg: {
                // 搜索框
                SearchActivity.launch(getActivity());
                break;
            }

            case R.id.recommend_more_button: {
                // 商品列表
                GoodListActivity.launch(getActivity());
                break;
            }

            // All three coin buttons open the same coin log screen.
            case R.id.white_coin_button:
            case R.id.blue_coin_button:
            case R.id.you_coin_button:
            {
                // 福币名称点击跳转列表
                UserCoinLogActivity.launch(getActivity());
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusData data){
        // 刷新用户数据
        if(data.code == EventBusData.CODE_REFRESH_USER_DATA){
            Log.e("onMessageEvent", " == CODE_REFRESH_USER_DATA");
            initUserCoinInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Pages the category list nine items at a time, and each page is a new CategoryListFragment
     * given its own slice.
     */
    class CategoryListAdapter extends FragmentStatePagerAdapter {

        private List<List<HomeCategoryResp.DataBean>> categoryList = null;

        public CategoryListAdapter(@NonNull FragmentManager fm, List<HomeCategoryResp.DataBean> categoryBeans) {
            // Only the visible page's fragment is moved to the resumed state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

            // categoryList stays null here, which getCount reports as zero pages.
            if (categoryBeans == null || categoryBeans.size() <= 0) {
                return;
            }
            final int PAGE_ITEM_COUNT = 9;
            int categoryCount = categoryBeans.size();
            // Ceiling division: 20 categories give 20 / 9 = 2 with remainder 2, so 3 pages.
            int pageCount = categoryCount % PAGE_ITEM_COUNT == 0 ? categoryCount / PAGE_ITEM_COUNT : categoryCount / PAGE_ITEM_COUNT + 1;

            categoryList = new ArrayList<>(pageCount);
            for (int i = 0; i < pageCount; i++) {
                // The slices are subList views onto categoryBeans; for 20 items they are [0,9),
                // [9,18) and [18,20).
                categoryList.add(categoryBeans.subList(i * PAGE_ITEM_COUNT, Math.min((i + 1) * PAGE_ITEM_COUNT, categoryCount)));
            }
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            CategoryListFragment fragment = new CategoryListFragment();
            fragment.setData(categoryList.get(position));

            return fragment;
        }

        @Override
        public int getCount() {
            // A null list, from an empty or missing response, counts as no pages.
            return categoryList == null ? 0 : categoryList.size();
        }
    }
}
