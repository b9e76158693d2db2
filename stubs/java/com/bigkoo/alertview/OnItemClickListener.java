// Stand-in for the AlertView library (com.bigkoo.alertview): told which choice of a sheet was
// taken, by its position among the choices.
package com.bigkoo.alertview;

public interface OnItemClickListener {

    void onItemClick(Object alertView, int position);
}
