// Stand-in for the Android-PickerView WheelView library (com.contrarywind.listener):
// told the index a person turned the wheel to.
package com.contrarywind.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
