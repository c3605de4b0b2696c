/*
 * Ok-button handler for the network dialog: it starts SettingActivity, then runs the caller's
 * optional listener, then dismisses the dialog, so the caller's code runs before the dialog
 * closes.
 */
package com.kk.yingyu100.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.kk.yingyu100.activity.SettingActivity;
import com.kk.yingyu100.view.AlertDialog;

final class SettingClickListener implements View.OnClickListener
{
	final Activity activity;
	final View.OnClickListener listener;
	final AlertDialog dialog;
	
	SettingClickListener(Activity activity, View.OnClickListener listener, AlertDialog dialog)
	{
		this.activity = activity;
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		Intent settingIntent = new Intent(activity, SettingActivity.class);
		activity.startActivity(settingIntent);
		if(listener!=null)
		{
			listener.onClick(v);
		}
		dialog.dismiss();
	}
}
