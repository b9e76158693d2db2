/*
 * Bottom-sheet picker with three linked wheels, all styled the same, plus cancel and confirm
 * buttons. setData installs the lists and the selection listeners that keep wheel 2 and wheel 3 in
 * step with the wheels above them. setRegionData turns a province, city and area tree into those
 * nested lists. Confirm reports the three current indices, which index into the same lists, to the
 * registered listener.
 */
package com.mall.yougou.trade.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.CityListResp;

import java.util.ArrayList;
import java.util.List;

public class WheelDialog {
    public interface OnWheelSelectListener {
        void onWheelSelect(int wheel1Index, int wheel2Index, int wheel3Index);
    }

    /**
     * Set through setOnWheelSelectListener; it can be replaced at any time, because confirm reads
     * it on each tap.
     */
    OnWheelSelectListener listener;
    Dialog dialog = null;
    WheelView wheelView1, wheelView2, wheelView3;

    public WheelDialog(Context context) {
        dialog = new Dialog(context, R.style.BottomDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.wheel_view_dialog_layout, null);
        wheelView1 = contentView.findViewById(R.id.wheel1_view);
        wheelView2 = contentView.findViewById(R.id.wheel2_view);
        wheelView3 = contentView.findViewById(R.id.wheel3_view);

        // All three wheels get the same style: no wrap-around, nine visible rows, full-width
        // dividers, size 14 text, a dark centre row and grey outer rows.
        wheelView1.setCyclic(false); //是否循环滚动
        wheelView2.setCyclic(false); //是否循环滚动
        wheelView3.setCyclic(false); //是否循环滚动

        wheelView1.setItemsVisibleCount(9);
        wheelView2.setItemsVisibleCount(9);
        wheelView3.setItemsVisibleCount(9);

        wheelView1.setDividerType(WheelView.DividerType.FILL);
        wheelView2.setDividerType(WheelView.DividerType.FILL);
        wheelView3.setDividerType(WheelView.DividerType.FILL);

        wheelView1.setTextSize(14);
        wheelView2.setTextSize(14);
        wheelView3.setTextSize(14);

        wheelView1.setTextColorCenter(Color.parseColor("#333333"));
        wheelView2.setTextColorCenter(Color.parseColor("#333333"));
        wheelView3.setTextColorCenter(Color.parseColor("#333333"));

        wheelView1.setTextColorOut(Color.parseColor("#c8c8c8"));
        wheelView2.setTextColorOut(Color.parseColor("#c8c8c8"));
        wheelView3.setTextColorOut(Color.parseColor("#c8c8c8"));

        wheelView1.isCenterLabel(false);
        wheelView2.isCenterLabel(false);
        wheelView3.isCenterLabel(false);

        contentView.findViewById(R.id.cancel_button).setOnClickListener(v -> {
            dialog.dismiss();
        });
        contentView.findViewById(R.id.confirm_button).setOnClickListener(v -> {
            // The listener check comes before dismiss, so without a listener confirm leaves the
            // dialog open; otherwise the dialog closes before the indices are delivered.
            if(listener == null) {
                return ;
            }
            dialog.dismiss();
            // Indices are positions in the lists last given to setData; for example, 0,0,0 means
            // the first entry at each level.
            listener.onWheelSelect(wheelView1.getCurrentItem(), wheelView2.getCurrentItem(), wheelView3.getCurrentItem());
        });

        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Cancelling by the back key or an outside touch dismisses the dialog without notifying
        // the listener.
        dialog.setOnCancelListener(DialogInterface::dismiss);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.windowAnimations = R.style.BottomDialog_Animation;
        window.setAttributes(params);
    }

    public void setOnWheelSelectListener(OnWheelSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the wheels with the province, city and area names of the region tree. A province or
     * city without a child list gets an empty one, so the selected indices read back into the
     * tree.
     */
    public void setRegionData(List<CityListResp.ProvinceBean> provinces) {
        List<String> provinceList = new ArrayList<>();
        List<List<String>> cityList = new ArrayList<>();
        List<List<List<String>>> areaList = new ArrayList<>();
        for (CityListResp.ProvinceBean province : provinces) {
            // Province i of wheel 1 owns cityList.get(i) and areaList.get(i), so the three lists
            // stay index-aligned.
            provinceList.add(province.n);
            List<String> cityItemList = new ArrayList<>();
            List<List<String>> cityAreaList = new ArrayList<>();
            if (province.c != null) {
                for (CityListResp.CityBean city : province.c) {
                    cityItemList.add(city.n);
                    List<String> areaItemList = new ArrayList<>();
                    if (city.c != null) {
                        for (CityListResp.AreaBean area : city.c) {
                            areaItemList.add(area.n);
                        }
                    }
                    // Added once per city even when its area list is empty, which keeps areas
                    // aligned with cities.
                    cityAreaList.add(areaItemList);
                }
            }
            cityList.add(cityItemList);
            areaList.add(cityAreaList);
        }
        setData(provinceList, cityList, areaList);
    }

    public void setData(List<String> wheel1, List<List<String>> wheel2, List<List<List<String>>> wheel3) {
        // If any list is null, the wheels keep their previous data.
        if(wheel1 == null || wheel2 == null || wheel3 == null)
            return ;

        // Reloads wheel2 for the new branch and resets wheel3 to that branch's first list, both at
        // their first item. An index beyond wheel2 is ignored. An empty or null wheel3 branch
        // leaves wheel3 empty.
        wheelView1.setOnItemSelectedListener(index -> {
            if(index >= wheel2.size()) {
                return;
            }
            wheelView2.setAdapter(new WheelDataAdapter(wheel2.get(index)));
            wheelView2.setCurrentItem(0);
            List<List<String>> wheel3s = wheel3.get(index);
            wheelView3.setAdapter(new WheelDataAdapter(wheel3s != null && wheel3s.size() > 0 ? wheel3s.get(0) : null));
            wheelView3.setCurrentItem(0);
        });
        wheelView2.setOnItemSelectedListener(index -> {
            // Looks up the branch of the current wheel 1 item, so an area list is chosen by both
            // indices: wheel 1 at 2 and wheel 2 at 3 shows wheel3.get(2).get(3).
            List<List<String>> wheel3s = wheel3.get(wheelView1.getCurrentItem());
            if(wheel3s == null || index >= wheel3s.size()) {
                return;
            }
            wheelView3.setAdapter(new WheelDataAdapter(wheel3s.get(index)));
            wheelView3.setCurrentItem(0);
        });

        // Initial content is the first branch of each level: wheel 1 shows all entries, wheel 2
        // the children of entry 0, and wheel 3 the children of wheel 2's entry 0.
        wheelView1.setAdapter(new WheelDataAdapter(wheel1));
        wheelView2.setAdapter(new WheelDataAdapter(wheel2.get(0)));
        wheelView3.setAdapter(new WheelDataAdapter(wheel3.get(0).get(0)));
    }

    public void show() {
        if(dialog == null)
            return;
        dialog.show();
    }

    /**
     * Adapts a string list to WheelView; a null list reports zero items.
     */
    public static class WheelDataAdapter implements WheelAdapter<String> { // WheelView 的适配器对象
        private List<String> data;

        public WheelDataAdapter(List<String> data) {
            this.data = data;
        }

        @Override
        public int getItemsCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public String getItem(int index) {
            return data.get(index);
        }

        @Override
        public int indexOf(String o) {
            return data.indexOf(o);
        }
    }

}
