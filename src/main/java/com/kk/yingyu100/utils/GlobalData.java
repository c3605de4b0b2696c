package com.kk.yingyu100.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Values shared by the screens of one run.
 */
public class GlobalData {

    /** Channels of this install, first one first. */
    public static List<String> channels = new ArrayList<String>();
}
