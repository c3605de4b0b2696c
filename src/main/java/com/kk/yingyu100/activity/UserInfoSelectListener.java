/*
 * Writes the chosen province and city into the activity's city text, joined by a hyphen; for
 * example, province "A" and city "B" show as "A-B".
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.view.CityPickerDialog;

class UserInfoSelectListener implements CityPickerDialog.CitySelectedListener {
    
    final UserInfoActivity activity;
    
    UserInfoSelectListener(UserInfoActivity a) {
        activity = a;
    }
    
    @Override
    public void onCitySelected(String province, String city) {
        activity.cityText.setText(province + "-" + city);
    }
}
