/*
 * Builds a grid for a category page from two sources: banner images and a title row taken from
 * menu data, followed by goods cells with image, name, price and a struck-out original price.
 * setUpData rebuilds viewTypes and the two size counters, and every other method relies on them to
 * map an adapter position to the banner list or the goods list. getSpanSize lets a grid give
 * banners and the title two spans and goods one. Goods click handlers report adapter positions,
 * which getGoodsPosition converts to goods indexes.
 */
package com.mall.yougou.trade.ui.adapter;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.CategoryResp;
import com.mall.yougou.trade.model.GoodsListResp;

import java.util.ArrayList;
import java.util.List;

/**
 * A mixed list: all banners first, then one title row, then the goods. viewTypes holds the view
 * type for each adapter position and always has dataSize + goodsSize entries.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the banners followed by one empty placeholder for the title, so data indexes equal
     * adapter positions for every row before the goods.
     */
    private List<CategoryResp.ChildMenuBean> data = null;
    /**
     * Goods build up across calls unless setUpData is asked to clear them.
     */
    private List<GoodsListResp.DataBean> goods = null;
    private List<Integer> viewTypes = new ArrayList<>(100);

    private ItemClickListener<GoodsListResp.DataBean> itemClickListener;
    private ItemClickListener<GoodsListResp.DataBean> addCartListener;
    private ItemClickListener<CategoryResp.ChildMenuBean> bannerClickListener;

    private final int GOODS_TYPE = 1;
    private final int BANNER_TYPE = 2;
    private final int TITLE_TYPE = 3;

    /**
     * Number of data entries, banners plus the title row. Goods start at this adapter position.
     */
    private int dataSize = 0;
    private int goodsSize = 0;

    public CategoryListAdapter() {
        data = new ArrayList<>();
        goods = new ArrayList<>();
    }


    /**
     * Rebuilds the position map on every call. For example, 2 banners and 5 goods give viewTypes
     * BANNER, BANNER, TITLE and then five GOODS, with dataSize 3 and goodsSize 5. With clear false
     * the new goods are added to those already held, so a next page of 4 makes goodsSize 9.
     * newGoods must not be null, because it goes straight to addAll.
     */
    public void setUpData(List<CategoryResp.ChildMenuBean> banners, List<GoodsListResp.DataBean> newGoods, boolean clear) {
        data.clear();
        viewTypes.clear();

        if(banners != null) {
            for(CategoryResp.ChildMenuBean bean : banners) {
                // Marks the caller's beans as banners in place.
                bean.is_banner = true;
                viewTypes.add(BANNER_TYPE);
                data.add(bean);
            }
        }
        viewTypes.add(TITLE_TYPE);
        // A blank bean keeps data aligned with positions; binding the title never reads it.
        data.add(new CategoryResp.ChildMenuBean());
        dataSize = data.size();

        if(clear) {
            goods.clear();
        }

        goods.addAll(newGoods);
        goodsSize = goods.size();
        // viewTypes was cleared above, so goods entries are added for the whole accumulated list,
        // not just the new items.
        for (int i = 0; i < goodsSize; i++) {
            viewTypes.add(GOODS_TYPE);
        }

        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener<GoodsListResp.DataBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setAddCartListener(ItemClickListener<GoodsListResp.DataBean> addCartListener) {
        this.addCartListener = addCartListener;
    }

    public void setBannerClickListener(ItemClickListener<CategoryResp.ChildMenuBean> bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypes.get(position);
    }

    /**
     * With dataSize 3, adapter position 5 maps to goods index 2. Use it on the adapter positions
     * that the goods listeners receive.
     */
    public int getGoodsPosition(int adapterPosition) {
        return adapterPosition - dataSize;
    }

    /**
     * Banners and the title take two spans and goods take one. On a two-span grid, goods sit two
     * per row and the other rows fill the full width.
     */
    public int getSpanSize(int pos) {
        int type =  getItemViewType(pos);
        if(type == BANNER_TYPE || type == TITLE_TYPE) {
            return 2;
        }
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if(viewType == BANNER_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_banner_list, parent, false);
            holder = new BannerHolder(view);
        }else if(viewType == TITLE_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_title_layout, parent, false);
            holder = new TitleHolder(view);
        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_list, parent, false);
            holder = new GoodsHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder baseHolder, int position) {
        // The title row matches neither branch below, so nothing is bound for it.
        int viewType = getItemViewType(position);

        if(viewType == BANNER_TYPE) {
            // Banners come first, so the position is also their index in data.
            CategoryResp.ChildMenuBean bean = data.get(position);
            BannerHolder holder = (BannerHolder) baseHolder;
            Glide.with(holder.category_banner_image.getContext()).load(bean.pic).into(holder.category_banner_image);

        }else if(viewType != TITLE_TYPE) {
            // Goods positions are shifted by dataSize, the number of banner and title rows.
            GoodsListResp.DataBean bean = goods.get(position - dataSize);
            GoodsHolder holder = (GoodsHolder)baseHolder;
            Glide.with(holder.category_image.getContext()).load(bean.image).into(holder.category_image);
            holder.tv_title.setText(bean.store_name);
            SpannableString priceString = new SpannableString("¥ " + bean.price);
            priceString.setSpan(new RelativeSizeSpan(0.7f),0,2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            holder.tv_price.setText(priceString);
            holder.tv_origin_price.setText("¥" + bean.ot_price);
            // Strike-through is added to the paint's own flags, anti-aliasing among them.
            holder.tv_origin_price.getPaint().setFlags(holder.tv_origin_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    @Override
    public int getItemCount() {
        // Counts come from the counters set in setUpData, which keeps the total in step with
        // viewTypes.
        return dataSize + goodsSize;
    }

    class TitleHolder extends RecyclerView.ViewHolder {
        public TitleHolder(View itemView) { super(itemView); }
    }

    class BannerHolder extends RecyclerView.ViewHolder {
        ImageView category_banner_image;

        public BannerHolder(View itemView) {
            super(itemView);
            category_banner_image = itemView.findViewById(R.id.category_banner_image);

            itemView.setOnClickListener(view -> {
                int adapterPosition = getAdapterPosition();
                // Banner positions index data directly.
                CategoryResp.ChildMenuBean bean = data.get(adapterPosition);
                bannerClickListener.onItemClick(adapterPosition, bean);
            });
        }
    }

    class GoodsHolder extends RecyclerView.ViewHolder {
        ImageView category_image, add_cart_button;
        TextView tv_title, tv_price, tv_origin_price;

        public GoodsHolder(View itemView) {
            super(itemView);
            category_image = itemView.findViewById(R.id.category_image);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_origin_price = itemView.findViewById(R.id.tv_origin_price);
            add_cart_button = itemView.findViewById(R.id.add_cart_button);

            itemView.setOnClickListener(view -> {
                itemClick(view);
            });

            add_cart_button.setOnClickListener(view -> {
                addCartClick(view);
            });
        }


        private void itemClick(View v) {
            int adapterPosition = getAdapterPosition();
            GoodsListResp.DataBean bean = goods.get(adapterPosition - dataSize);
            // The listener gets the adapter position, not the goods index; getGoodsPosition
            // converts one to the other.
            itemClickListener.onItemClick(adapterPosition, bean);
        }

        private void addCartClick(View v) {
            int adapterPosition = getAdapterPosition();
            GoodsListResp.DataBean bean = goods.get(adapterPosition - dataSize);
            addCartListener.onItemClick(adapterPosition, bean);
        }

    }

}
