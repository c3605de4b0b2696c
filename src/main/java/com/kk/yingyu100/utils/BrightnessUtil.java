/*
 * Stores screen-brightness choices in a private SharedPreferences file and applies them either to
 * one activity's window or to the system-wide settings. The stored app value is a percentage that
 * applyAppBrightness turns into a window override. The Settings.System methods read and write the
 * global brightness and its automatic mode directly. The saved system value and auto flag only
 * record state; this class never restores them itself.
 */
package com.kk.yingyu100.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

public class BrightnessUtil
{
    private static final String PREFS_NAME = "screen_brightness_config";
    private static final String KEY_SYSTEM_BRIGHTNESS = "system";
    private static final String KEY_APP_BRIGHTNESS = "app";
    private static final String KEY_AUTO_BRIGHTNESS = "auto";
    private static final String CONFIG_TAG = "BrightnessConfig";
    /**
     * Lowest stored app percentage that applyAppBrightness treats as an explicit choice; anything
     * below it, including the unset default 0, falls back to the system brightness.
     */
    public final static int MIN_BRIGHTNESS = 5; 

    public static void saveAppBrightness(Context ctx, int percentage)
    {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();

        edit.putInt(KEY_APP_BRIGHTNESS, percentage);
        // commit writes synchronously before returning; its success flag is not checked.
        edit.commit();
    }

    public static int getAppBrightness(Context ctx)
    {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(KEY_APP_BRIGHTNESS, 0);
    }
    
    public static void applyAppBrightness(Activity activity)
    {
        int brightness = BrightnessUtil.getAppBrightness(activity);
        // Example: a stored 60 becomes a window value of 0.6f, while an unset 0 or a 150 becomes
        // -1, which setWindowBrightness turns into -0.01f; any negative window brightness tells
        // Android to use the user's system brightness.
        if(brightness < MIN_BRIGHTNESS || brightness >100)
        {
            BrightnessUtil.setWindowBrightness(activity, -1);
        }
        else
        {
            BrightnessUtil.setWindowBrightness(activity, brightness);
        }
    }
    
    public static void setWindowBrightness(Activity activity, int percentage)
    {
       
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Window brightness is a 0..1 float, so 50 maps to 0.5f; the change only takes effect once
        // the modified params are passed back through setAttributes.
        params.screenBrightness = percentage / 100f;
        activity.getWindow().setAttributes(params);
    }

    public static Boolean isSystemBrightnessMode(Context ctx)
    {
        boolean automicBrightness = false;
        try
        {
            // True only in automatic mode; when the setting is missing the exception is printed
            // and false is returned.
            automicBrightness = Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) 
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
        }
        return automicBrightness;
    }

    public static void enableSystemBrightnessMode(Context ctx)
    {
        // Writing Settings.System needs the WRITE_SETTINGS permission on the device.
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }
    
    public static void disableSystemBrightnessMode(Context ctx)
    {
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public static int getSystemBrightness(Context ctx)
    {
        int brightness = 0;
        ContentResolver resolver = ctx.getContentResolver();
        try
        {
            // Any failure leaves the result at 0.
            brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return brightness;
    }

    public static void setSystemBrightness(Context ctx, int percentage)
    {
        Uri uri = android.provider.Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        // The value is written unchanged; notifyChange on the setting's URI lets content observers
        // registered for it react to the new value.
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, percentage);
        ctx.getContentResolver().notifyChange(uri, null);
    }

    public static void saveSystemBrightness(Context ctx, int percentage)
    {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();

        edit.putInt(KEY_SYSTEM_BRIGHTNESS, percentage);
        edit.commit();
    }

    public static int getSavedSystemBrightness(Context ctx)
    {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(KEY_SYSTEM_BRIGHTNESS, 0);
    }
    
    public static void saveAutoBrightness(Context ctx, boolean auto)
    {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();

        edit.putBoolean(KEY_AUTO_BRIGHTNESS, auto);
        edit.commit();

    }
    
    public static Boolean getAutoBrightness(Context ctx)
    {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(KEY_AUTO_BRIGHTNESS, false);
    }
}
