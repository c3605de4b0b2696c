/*
 * Loads the picked picture and shows it. On save it cuts the largest centred square, shrinks it to
 * at most 240 pixels a side and writes it with UserInfoActivity.savePortraitToFile. Either button
 * ends the activity.
 */
package com.kk.yingyu100.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.UiUtil;

/**
 * Crops the picked picture ("imaged_path") to its centre square for the portrait and saves it as
 * image/portarit.png under the app's folder; the result's "isSave" tells whether it was saved.
 */
public class ScreenShotImageActivity extends Activity implements View.OnClickListener {
    /**
     * An upper bound only: a smaller square keeps its size.
     */
    private static final int PORTRAIT_SIZE = 240;

    private Bitmap picture;
    private View cancelButton;
    private View saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_shot_image);
        picture = UiUtil.loadBitmap(getIntent().getStringExtra("imaged_path"));
        ImageView image = (ImageView) findViewById(R.id.screenshot_img);
        cancelButton = findViewById(R.id.screenshot_img_cancel);
        saveButton = findViewById(R.id.screenshot_img_save);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // A picture that fails to load leaves the view empty, and save then returns isSave false.
        if (picture != null) {
            image.setImageBitmap(picture);
        }
    }

    @Override
    public void onClick(View v) {
        boolean saved = false;
        if (v.equals(saveButton) && picture != null) {
            int side = Math.min(picture.getWidth(), picture.getHeight());
            // For example, 800x600 gives side 600 and offsets 100 and 0; 200x300 gives side 200,
            // offsets 0 and 50, and stays 200x200 below.
            Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                    (picture.getHeight() - side) / 2, side, side);
            Bitmap portrait = Bitmap.createScaledBitmap(square, Math.min(side, PORTRAIT_SIZE),
                    Math.min(side, PORTRAIT_SIZE), true);
            UserInfoActivity.savePortraitToFile(portrait, AppConfig.getBaseDir() + "image/portarit.png");
            saved = true;
        }
        // RESULT_OK is set on cancel too, so callers must look at isSave.
        setResult(RESULT_OK, new Intent().putExtra("isSave", saved));
        finish();
    }
}
