package com.kk.yingyu100.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import com.kk.yingyu100.R;

import java.util.List;

/**
 * Province and city names for the city picker, from the string resources provincer_N (province N,
 * from 0) and provincer_N_M (its cities, from 1).
 */
public class CityDataLoader {
    private static final String PREFIX = "provincer_";

    public void loadProvinces(Resources res, List<String> provinces) {
        provinces.clear();
        // Stops at the first missing name, so the resource numbers must not have gaps.
        for (int i = 0; load(res, PREFIX + i, provinces); i++) {
        }
    }

    public void loadCities(Resources res, int province, List<String> cities) {
        cities.clear();
        for (int i = 1; load(res, PREFIX + province + "_" + i, cities); i++) {
        }
    }

    /**
     * Index of the first name that the text (a "province-city" value) contains; 0 when none does.
     */
    public int indexOf(String text, List<String> names) {
        if (!TextUtils.isEmpty(text)) {
            for (int i = 0; i < names.size(); i++) {
                if (text.contains(names.get(i))) {
                    // The first name contained in text wins, so list order matters when one name
                    // is part of another.
                    return i;
                }
            }
        }
        // "No match" and "the first name" both return 0.
        return 0;
    }

    private static boolean load(Resources res, String name, List<String> into) {
        int id = res.getIdentifier(name, "string", R.class.getPackage().getName());
        if (id == 0) {
            return false;
        }
        into.add(res.getString(id));
        return true;
    }
}
