/*
 * Shows a dialog with no title that offers three choices: take a photo, pick from the album, or
 * cancel. It reports the choice through a PickerListener. The constructor only builds the dialog
 * and picks the day or night layout. show() looks up the three views, sets this object as their
 * click listener, then displays the dialog. onClick compares the clicked view with the stored
 * views, so show() must run before any click counts. setListener must also be called first,
 * because listener is used without a null check.
 */
package com.kk.yingyu100.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.UiUtil;

public class AvatarPickerDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

  private Dialog dialog;
  private Context context;
  private View photographView;
  private View albumView;
  private View cancelView;
  private PickerListener listener;

  public void setListener(PickerListener listener) {
    this.listener = listener;
  }

  public AvatarPickerDialog(Context context_) {
    dialog = new Dialog(context_);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The display mode picks between the normal layout and the _night layout.
    if (UiUtil.isDayMode(context_)) {
      dialog.setContentView(R.layout.selete_update_portarit_type_popup);
    } else {
      dialog.setContentView(R.layout.selete_update_portarit_type_popup_night);
    }
    context = context_;
  }

  public void show() {
    photographView = dialog.findViewById(R.id.photograph);
    albumView = dialog.findViewById(R.id.from_album);
    cancelView = dialog.findViewById(R.id.cancel);
    photographView.setOnClickListener(this);
    albumView.setOnClickListener(this);
    cancelView.setOnClickListener(this);
    dialog.setOnCancelListener(this);
    dialog.show();
  }

  public void dismiss() {
    dialog.dismiss();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
  }

  @Override
  public void onClick(View v) {
    if (v.equals(photographView)) {
      listener.onPhotograph();
      dismiss();
    }
    else if (v.equals(albumView)) {
      listener.onAlbum();
      dismiss();
    }
    else if (v.equals(cancelView)) {
      // Cancel dismisses before it notifies the listener, while the other two choices notify first
      // and then dismiss.
      dismiss();
      listener.onCancelSelected();
    }
  }

  public static interface PickerListener {
    void onPhotograph();
    void onAlbum();
    void onCancelSelected();
  }

}
