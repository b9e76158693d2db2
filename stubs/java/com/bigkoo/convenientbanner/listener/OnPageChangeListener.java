// Stand-in for ConvenientBanner's page listener (com.bigkoo.convenientbanner.listener.OnPageChangeListener):
// scroll events of the banner's list, and the list index of each newly shown page.
package com.bigkoo.convenientbanner.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface OnPageChangeListener {

    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    void onPageSelected(int position);
}
