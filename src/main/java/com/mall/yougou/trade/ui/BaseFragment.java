/*
 * Shows a loading indicator in fragments whose layout contains a loading_layout container and an
 * iv_loading image. showLoading makes the container visible and spins the image. dismissLoading
 * stops the spin and hides the container. Both do nothing before the fragment has a view, or when
 * either id is missing.
 */
package com.mall.yougou.trade.ui;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.fragment.app.Fragment;

import com.mall.yougou.trade.R;

public class BaseFragment extends Fragment {

    public void showLoading(){
        View rootView = getView();
        if(null == rootView) return;

        View loadingLayout = rootView.findViewById(R.id.loading_layout);
        View loadingView = rootView.findViewById(R.id.iv_loading);

        if(null == loadingLayout || null == loadingView) return;

        loadingLayout.setVisibility(View.VISIBLE);

        // Turning from 360 to 0 degrees around the centre spins the image counter-clockwise.
        // Repeat count -1 is Animation.INFINITE, and each turn takes 1000 ms.
        RotateAnimation rotateAnimation = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setDuration(1000);
        loadingView.startAnimation(rotateAnimation);
    }

    public void dismissLoading(){
        View rootView = getView();
        if(null == rootView) return;

        View loadingLayout = rootView.findViewById(R.id.loading_layout);
        View loadingView = rootView.findViewById(R.id.iv_loading);

        if(null == loadingLayout || null == loadingView) return;

        // The endless animation must be cleared, because it never ends on its own.
        loadingView.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
    }
}
