/*
 * Banner page holder that finds the page's ImageView and loads a URL or path string into it with
 * Glide, rounding its corners.
 */
package com.mall.yougou.trade.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.utils.DensityUtil;

public class LocalImageHolderView extends Holder<String> {

    private Context context;
    private ImageView imageView;

    public LocalImageHolderView(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    @Override
    protected void initView(View itemView) {
        // Looked up once per holder and reused for every later updateUI call.
        imageView = itemView.findViewById(R.id.iv_image);
    }

    @Override
    public void updateUI(String data) {
        // No load happens without a context or while the owning activity is finishing, so the
        // image simply keeps its previous content.
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        // The 5 dp corner radius is converted to pixels by DensityUtil before it reaches
        // RoundedCorners.
        int corner = DensityUtil.dip2px(context, 5);
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(corner));
        Glide.with(context).load(data).apply(requestOptions).into(imageView);
    }
}
