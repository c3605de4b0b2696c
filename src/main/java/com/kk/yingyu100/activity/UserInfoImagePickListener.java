package com.kk.yingyu100.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.view.AvatarPickerDialog;

class UserInfoImagePickListener implements AvatarPickerDialog.PickerListener {
    
    final AvatarPickerDialog dialog;
    final UserInfoActivity activity;
    
    UserInfoImagePickListener(UserInfoActivity a, AvatarPickerDialog d) {
        activity = a;
        dialog = d;
    }
    
    @Override
    public void onPhotograph() {
        Intent takePictureFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // If no app handles the intent, this throws ActivityNotFoundException. The exception
            // is caught, a prompt is shown, and the error is reported with the file name and line
            // number read from a new stack trace.
            activity.startActivityForResult(takePictureFromCameraIntent, 0);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, R.string.no_component_prompt, Toast.LENGTH_SHORT)
            .show();
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(),
                    ex.toString(),
                    "error_report_activity", "error_activity_key");
        }
        
        // The dialog is closed whether the launch succeeded or failed.
        dialog.dismiss();
    }
    
    @Override
    public void onAlbum() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_PICK);
        i.setType("image/*");
        try {
            activity.startActivityForResult(i, 1);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, R.string.no_component_prompt, Toast.LENGTH_SHORT)
            .show();
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(),
                    ex.toString(),
                    "error_report_activity", "error_activity_key");
        }
        
        dialog.dismiss();
    }
    
    @Override
    public void onCancelSelected() {
        dialog.dismiss();
    }
}
