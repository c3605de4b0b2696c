/*
 * UI helpers for the app's activities: opening PageActivity for a unit, reading screen size,
 * showing the network dialog and toasts, and small conversions. startPageWithNetCheck opens a page
 * right away when the current book's DictionaryDb reports it is up to date, and otherwise checks
 * the network first. The two static Toast fields are shared by all callers and created lazily by
 * whichever show method runs first.
 */
package com.kk.yingyu100.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.activity.PageActivity;
import com.kk.yingyu100.book.db.DictionaryDb;
import com.kk.yingyu100.book.db.BookUtils;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.view.AlertDialog;

import java.io.File;
import java.io.FileInputStream;

public class UiUtil
{

    /**
     * Created on first use with the context passed then; later calls only change the text and show
     * the same instance again, so messages replace each other rather than queuing.
     */
    private static Toast shortToast;
    private static Toast longToast;
    
    public static void startPage(Activity fromActivity, int unitId, String pageName)
    {
    	startPageWithNetCheck(fromActivity, unitId, pageName, false);
    }
    
    public static void startPageWithNetCheck(Activity activity, int unitId, String pageName, boolean finishCurrent)
    {
    	DictionaryDb dictDb = DictionaryDb.getInstance(BookUtils.getBookName(activity));
    	if(dictDb.isUpToDate())
    	{
    		launchPage(activity, unitId, pageName, finishCurrent);
    		return;
    	}
    	
    	// With no connection a toast is shown and nothing launches; on a mobile connection the
    	// page opens only if the mobile-voice setting allows it, otherwise the settings dialog is
    	// shown; any other connection launches directly.
    	if(!NetworkUtil.isNetworkConnected(activity))
    	{
    		showShortToastRes(activity, R.string.main_not_goto_page_dialog_text);
    		return;
    	}
    	
    	if(NetworkUtil.isMobileConnected(activity))
    	{
    		if(!SettingDao.isMobileVoice(activity))
    		{
    			// Both listeners are null here, so the ok button only opens settings and dismisses
    			// the dialog.
    			showNetworkDialog(activity, R.string.dialog_net_play_setting, R.string.go_to_setting, null, null);
    			return;
    		}
    	}
    	
    	launchPage(activity, unitId, pageName, finishCurrent);
    }

    
    private static void launchPage(Activity fromActivity, int unitId, String pageName, boolean finishCurrent){
    	Intent intent = new Intent();
		intent.setClass(fromActivity, PageActivity.class);
		// PageActivity reads the unit and start page under the keys "unit_id" and "start_page";
		// the current activity is finished only after the new one was started.
		intent.putExtra("unit_id", unitId);
		intent.putExtra("start_page", pageName);
		fromActivity.startActivity(intent);
		if(finishCurrent)
		{
			fromActivity.finish();
		}
    }
    
    public static int getScreenWidth(Context ctx) {
        DisplayMetrics dm = new DisplayMetrics(); 
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay(); 
        display.getMetrics(dm); 
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        DisplayMetrics dm = new DisplayMetrics(); 
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay(); 
        display.getMetrics(dm); 
        return dm.heightPixels;
    }
    
    public static void showNetworkDialog(Activity activity, int messageId, int okTextId, View.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener)
    {
    	final AlertDialog dialog = new AlertDialog(activity);
    	dialog.setTitle(messageId);
    	// No cancel button is shown; the ok button opens settings through SettingClickListener,
    	// and the cancel wrapper accepts a null cancelListener.
    	dialog.setShowCancel(false);
    	dialog.setOkText(okTextId);
    	dialog.setOnOkClickListener(new SettingClickListener(activity, okListener, dialog));
    	dialog.setOnCancelListener(new DelegatingCancelListener(cancelListener));
    	
    	dialog.show();
    }
    
    public static boolean isDayMode(Context ctx)
    {
    	int displayMode = SettingDao.getDisplayMode(ctx);
    	// Only mode 1 counts as day mode; every other stored value returns false.
    	if(displayMode == 1)
    	{
    		return true;
    	}
    	
    	return false;
    }
    
    public static void setPasswordVisible(EditText et, boolean show){
    	if(show){
    		// HideReturnsTransformationMethod shows the text in plain form;
    		// PasswordTransformationMethod masks it.
    		et.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 
    	} else {
    		et.setTransformationMethod(PasswordTransformationMethod.getInstance());
    	} 
    }
    
    public static int getColor2(Context ctx, int colorId)
    {
        return ctx.getResources().getColor(colorId);
    }

    public static String getString2(Context ctx, int stringResId)
    {
        return ctx.getResources().getString(stringResId);
    }
    
    public static void showShortToast(Context ctx, String msg)
    {
        if(shortToast == null)
        {
            shortToast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
        }
        else
        {
            shortToast.setText(msg);
        }
        
        shortToast.show();
    }
    
    public static void showLongToastRes(Context ctx, int messageId)
    {
        if(longToast == null)
        {
            longToast = Toast.makeText(ctx, getString2(ctx, messageId), Toast.LENGTH_LONG);
        }
        else
        {
            // setText(int) resolves the resource itself, so the string is only looked up
            // explicitly when the toast is first made.
            longToast.setText(messageId);
        }
        
        longToast.show();
    }
    
    public static void showShortToastRes(Context ctx, int messageId)
    {
        if(shortToast == null)
        {
            shortToast = Toast.makeText(ctx, getString2(ctx, messageId), Toast.LENGTH_SHORT);
        }
        else
        {
            shortToast.setText(getString2(ctx, messageId));
        }
        
        shortToast.show();
    }
    
    public static void showLongToast(Context ctx, String msg)
    {
        if(longToast == null)
        {
            longToast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
        }
        else
        {
            longToast.setText(msg);
        }
        
        longToast.show();
    }

    public static Bitmap loadBitmap(String filePath)
    {
        Bitmap bitmap = null;
        
        try
        {
            File file = new File(filePath); 
            // Returns null when the file is missing, when BitmapFactory cannot decode it, or when
            // an exception is thrown.
            if(file.exists())
            {
                bitmap = BitmapFactory.decodeStream(new FileInputStream(file)); 
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }
    
	public static int dpToPx(Context context, int dp)
	{
		// applyDimension multiplies by the display density and the cast truncates: 10dp at density
		// 1.5 gives 15px, while 3dp gives 4.5 and thus 4px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
