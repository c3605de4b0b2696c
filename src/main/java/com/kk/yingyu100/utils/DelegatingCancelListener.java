/*
 * Wraps an optional cancel listener so a dialog can always be given one; cancel events are
 * forwarded only when a listener was supplied.
 */
package com.kk.yingyu100.utils;

import android.content.DialogInterface;

final class DelegatingCancelListener implements DialogInterface.OnCancelListener
{
	final DialogInterface.OnCancelListener listener;
	DelegatingCancelListener(DialogInterface.OnCancelListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		if(listener != null)
		{
			listener.onCancel(dialog);
		}
	}
}
