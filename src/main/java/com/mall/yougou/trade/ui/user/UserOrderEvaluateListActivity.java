/*
 * Sets up a review list screen: a vertical RecyclerView with 12dp gaps around items. No adapter is
 * attached and nothing is loaded here. The static launch helper starts it from any Activity.
 */
package com.mall.yougou.trade.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.ui.BaseActivity;

/**
 * 我的评价列表
 */

public class UserOrderEvaluateListActivity extends BaseActivity {

    private RecyclerView recyclerView;

    public static void launch(Activity activity){
        Intent intent = new Intent(activity, UserOrderEvaluateListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_my_order_evaluate_list);
        initTitleBar("我的评价");
        initView();

    }

    private void initView(){
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        float density = getResources().getDisplayMetrics().density;
        // 12dp converted to pixels by the screen density and truncated; at density 2.75 this gives
        // 33.
        final int space12 = (int)(12 * density);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                outRect.left = space12;
                outRect.right = space12;
                // Only the first item, or a view whose position is -1, gets a top gap, so the gap
                // between rows comes from the bottom offset alone.
                if(position <= 0){
                    outRect.top = space12;
                }
                outRect.bottom = space12;
            }
        });

    }
}
