/*
 * Builds a province-and-city picker dialog with two linked wheels and reports the pick through
 * CitySelectedListener. The constructor picks a day or night layout, wires both buttons, the
 * cancel callback and a province change listener. showDialog fills the province list once, chooses
 * a starting province from the stored user's city, loads that province's cities and shows the
 * dialog. Turning the province wheel reloads cityList and resets the city wheel to its first item.
 * OK reads both wheels' current indexes from the lists, while the cancel button and dialog
 * cancellation go to separate optional callbacks.
 */
package com.kk.yingyu100.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.CityDataLoader;
import com.kk.yingyu100.utils.UiUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 选择省市的dialog
 */
public class CityPickerDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * Receives the province and city names picked when OK is pressed, province first.
     */
    public interface CitySelectedListener {
        void onCitySelected(String province, String city);
    }

    /**
     * Callbacks for the start and the end of scrolling on a WheelView.
     */
    public interface WheelScrollListener {
        void onScrollStarted(WheelView wheel);

        void onScrollFinished(WheelView wheel);
    }

    /**
     * Wheel adapter over the list it is given; it keeps that reference rather than a copy, so
     * whatever the loader puts into the list later is what the wheel shows.
     */
    public class StringWheelAdapter implements WheelAdapter {

        private List<String> items;

        public StringWheelAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public String getItem(int index) {
            // Indexes outside 0..count-1 give null instead of throwing; for a list of 3,
            // getItem(3) and getItem(-1) are both null.
            if (index >= 0 && index < getItemsCount()) {
                return items.get(index);
            }
            return null;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public int getMaxTextLength() {
            // Longest item length in characters, 0 for an empty list; for items "ab" and "abcd"
            // the result is 4.
            int maxLength = 0;

            for (String item : items) {
                int length = item.length();
                if (length > maxLength) {
                    maxLength = length;
                }
            }

            return maxLength;
        }

    }


    /** 省份滚动事件监听器. */
    private class ProvinceChangedListener implements BirthdayPickerDialog.WheelChangeListener {

        /**
         * Runs when the province wheel's value changes; newValue is used as the province index for
         * loading that province's cities into the shared cityList.
         */
        @Override
        public void onValueChanged(WheelView wheel, int oldValue, int newValue) {
            // 把新的地市级集合存储好
            cityData.loadCities(context.getResources(), newValue, cityList);

            // 地市级滚轮重置适配器
            cityWheel.setAdapter(cityAdapter);
            // The city wheel goes back to the first entry, since the previous index may not exist
            // in the new province's list.
            cityWheel.setCurrentItem(0);
        }

    }

    /**
     * Called with the app resources and the list to fill for provinces and cities, and used to
     * look up a name's index in a list.
     */
    private CityDataLoader cityData;

    private Context context;
    private Dialog dialog;

    /**
     * The same list objects are handed to both the adapters and the loader, so the adapters see
     * whatever the loader puts into them.
     */
    private List<String> provinceList;
    private List<String> cityList;

    private StringWheelAdapter provinceAdapter;
    private StringWheelAdapter cityAdapter;

    private WheelView provinceWheel;
    private WheelView cityWheel;

    private TextView cancelButton;
    private TextView okButton;

    /**
     * Optional callbacks that may stay null; onCancel and onClick check each for null before
     * calling it.
     */
    private DialogInterface.OnCancelListener dismissListener;
    private View.OnClickListener cancelClickListener;
    private CitySelectedListener selectListener;

    public CityPickerDialog(Context context) {
        this.context = context;

        // requestWindowFeature must come before setContentView, as Android requires, to drop the
        // title bar.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The day layout is used only in day mode; otherwise the night layout is used.
        if (UiUtil.isDayMode(this.context)) {
            dialog.setContentView(R.layout.dialog_city_switch);
        } else {
            dialog.setContentView(R.layout.dialog_city_switch_night);
        }

        cityData = new CityDataLoader();
        provinceList = new LinkedList<String>();
        cityList = new LinkedList<String>();

        provinceAdapter = new StringWheelAdapter(provinceList);
        cityAdapter = new StringWheelAdapter(cityList);

        provinceWheel = (WheelView) dialog.findViewById(R.id.user_info_province_whell_view);
        cityWheel = (WheelView) dialog.findViewById(R.id.user_info_city_whell_view);

        cancelButton = (TextView) dialog.findViewById(R.id.button_cancel);
        okButton = (TextView) dialog.findViewById(R.id.button_ok);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        dialog.setOnCancelListener(this);

        // Only the province wheel gets a change listener; the city wheel's position is read once,
        // when OK is pressed.
        provinceWheel.addChangingListener(new ProvinceChangedListener());

        // Both wheels draw text at the 16sp dimension converted to pixels.
        cityWheel.textSize =
                context.getResources().getDimensionPixelSize(R.dimen.text_size_16sp);
        provinceWheel.textSize =
                context.getResources().getDimensionPixelSize(R.dimen.text_size_16sp);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelClickListener = listener;
    }

    public void setOnCitySelectedListener(CitySelectedListener listener) {
        selectListener = listener;
    }

    /**
     * The listener is called from onCancel, that is when the dialog is cancelled, such as with the
     * back key; dismissDialog does not trigger it.
     */
    public void setOnDismissListener(DialogInterface.OnCancelListener listener) {
        dismissListener = listener;
    }

    /**
     * Closing through dismiss does not fire the dialog's cancel listener, so button clicks never
     * reach the cancel callback set by setOnDismissListener.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }

    public void showDialog() {
        // Provinces are loaded only while the list is empty, so later calls reuse the first load.
        if (provinceList.size() == 0) {
            cityData.loadProvinces(context.getResources(), provinceList);
        }

        provinceWheel.setAdapter(provinceAdapter);

        // Takes the stored user's city when AppConfig has user info; the same name is searched in
        // the province list and later in the city list.
        String resideCity = "";
        if (AppConfig.getUserInfo() != null) {
            resideCity = AppConfig.getUserInfo().getCity();
        }
        int position = cityData.indexOf(resideCity, provinceList);
        // 未找到时默认取中间项
        if (position == 0) {
            // A lookup result of 0 is replaced by the middle index: with 34 provinces, position
            // becomes 34 / 2 = 17.
            position = (provinceList.size()) / 2;
        }
        provinceWheel.setCurrentItem(position);

        // Cities are loaded for the chosen province before the city adapter is set, so the city
        // wheel starts with that province's entries.
        cityData.loadCities(context.getResources(), position, cityList);
        cityWheel.setAdapter(cityAdapter);
        provinceWheel.setCurrentItem(position);
        // The city wheel is placed at the stored city's index within the just-loaded city list.
        cityWheel.setCurrentItem(cityData.indexOf(resideCity, cityList));

        dialog.show();
    }

    // 取消事件
    @Override
    public void onCancel(DialogInterface dialog) {
        // Forwards cancellation to the optional listener; with none set, cancelling only closes
        // the dialog.
        if (dismissListener != null) {
            dismissListener.onCancel(dialog);
        }
    }

    // 点击事件(选择城市或者是取消)
    @Override
    public void onClick(View view) {
        // Each button closes the dialog first and then calls its listener; a click from any other
        // view does nothing.
        if (view.equals(cancelButton)) {
            dismissDialog();
            if (cancelClickListener != null) {
                cancelClickListener.onClick(view);
            }
        } else if (view.equals(okButton)) {
            dismissDialog();
            if (selectListener != null) {
                // Looks up the names by the wheels' current indexes in the backing lists and
                // passes province, then city.
                String selectedCity = cityList.get(cityWheel.getCurrentItem());
                String selectedProvince = provinceList.get(provinceWheel.getCurrentItem());
                selectListener.onCitySelected(selectedProvince, selectedCity);
            }
        }
    }
}
