/*
 * Lets the logged-in user view and edit nickname, mobile number, birthday, city and portrait.
 * Fields are refilled on every resume, and the screen closes when no user is held or when a local
 * forced-offline broadcast arrives. Saving checks the inputs, builds a new LoginUserInfo and hands
 * it to AsyncProtraitAgent, with the loading view shown and the inputs made unclickable meanwhile.
 * A new portrait comes back as an image URI or a returned bitmap. It passes through
 * ScreenShotImageActivity and is uploaded from a fixed file once that screen reports it saved. The
 * caller receives RESULT_SAVED or RESULT_CANCELED depending on the changed flag.
 */
package com.kk.yingyu100.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.ImageLoader;
import com.kk.yingyu100.utils.net.login.AsyncProtraitAgent;
import com.kk.yingyu100.utils.net.login.ThirdPartyLoginRet.LoginUserInfo;
import com.kk.yingyu100.view.AvatarPickerDialog;
import com.kk.yingyu100.view.BirthdayPickerDialog;
import com.kk.yingyu100.view.CircleImageView;
import com.kk.yingyu100.view.CityPickerDialog;
import com.kk.yingyu100.view.ConfirmDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    // result codes
    public static final int RESULT_SAVED = 100;
    /**
     * Inside this class this name hides the platform's Activity.RESULT_CANCELED, so callers
     * reading the result must compare against 200, not 0.
     */
    public static final int RESULT_CANCELED = 200;
    private static final String DASH = "-";
    private LinearLayout birthLayout, cityLayout;
    private TextView titleBackButton;
    private View saveButton;
    private View logoutButton;
    TextView birthText, cityText;
    private EditText nicknameEdit;
    EditText phoneEdit;
    CircleImageView portraitView;
    /**
     * The returned bitmap is written to this file before it is passed to ScreenShotImageActivity.
     * The path is set in onCreate under the app's base directory.
     */
    private String tempPortraitPath;
    private LoginUserInfo userInfo;
    private ForcedOfflineReceiver offlineReceiver;
    /**
     * Read by finishWithResult, which picks RESULT_SAVED when it is true.
     */
    boolean changed;
    Bitmap portraitBitmap;

    /**
     * ACTION_SECOND is the request code for ScreenShotImageActivity. onActivityResult compares the
     * other codes as the literals 0 and 1, which equal ACTION_NONE and ACTION_FIRST, so the three
     * values must stay distinct.
     */
    private final int ACTION_NONE = 0;
    private final int ACTION_FIRST = 1;
    private final int ACTION_SECOND = 2;
    /**
     * Visible while a save or upload runs. onBackPressed checks it to ignore back during a
     * request.
     */
    View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = AppConfig.getUserInfo();
        // Without a logged-in user the screen closes before any layout is set or receiver is
        // registered.
        if (userInfo == null) {
            finish();
        } else {
            if (UiUtil.isDayMode(this)) {
                setContentView(R.layout.activity_user_info);
            } else {
                setContentView(R.layout.activity_user_info_night);
            }
            logoutButton = findViewById(R.id.mine_login_out_text);
            saveButton = findViewById(R.id.user_info_save);
            titleBackButton = findViewById(R.id.user_info_title_back_button);
            portraitView = findViewById(R.id.user_info_head_portarit);
            nicknameEdit = findViewById(R.id.user_info_user_name);
            phoneEdit = findViewById(R.id.user_info_phone_edit);
            birthLayout = findViewById(R.id.user_info_birth);
            birthText = findViewById(R.id.user_info_birth_text);
            cityLayout = findViewById(R.id.user_info_city);
            cityText = findViewById(R.id.user_info_city_text);
            loadingView = findViewById(R.id.requesting_image);
            titleBackButton.setOnClickListener(this);
            nicknameEdit.setOnClickListener(this);
            logoutButton.setOnClickListener(this);
            portraitView.setOnClickListener(this);
            birthLayout.setOnClickListener(this);
            cityLayout.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            phoneEdit.setOnClickListener(this);
            phoneEdit.setTag(phoneEdit.getHint());
            phoneEdit.setOnFocusChangeListener(new UserInfoFocusListener(this));
            tempPortraitPath = AppConfig.getBaseDir()
                    + "image/tempPortarit.png";
            // Registered last, and only on the path that builds the screen.
            registerOfflineReceiver();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(this,"user_info_resume");
        // Fields are refilled from userInfo on every resume, including the first one right after
        // onCreate.
        refreshUserInfo();
    }

    /**
     * Turns clickability of the editable views and the save button on or off together.
     * saveUserInfo and uploadPortrait pass false before their request starts.
     */
    final void setInputsEnabled(boolean enabled) {
        nicknameEdit.setClickable(enabled);
        portraitView.setClickable(enabled);
        birthLayout.setClickable(enabled);
        cityLayout.setClickable(enabled);
        saveButton.setClickable(enabled);
        phoneEdit.setClickable(enabled);
        saveButton.setClickable(enabled);
    }


    @Override
    protected void onDestroy() {
        unregisterOfflineReceiver();
        // A held portrait bitmap is recycled to release its pixels before the activity goes away.
        if (portraitBitmap != null) {
            portraitBitmap.recycle();
            portraitBitmap = null;
            System.gc();
        }
        super.onDestroy();
    }

    /**
     * Returns null when the file does not exist or decoding fails. Exceptions are printed and not
     * rethrown.
     */
    public Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void refreshUserInfo() {
        // Both the copy read in onCreate and the one AppConfig holds now must exist, so losing the
        // global user closes the screen on the next resume.
        if (userInfo == null || AppConfig.getUserInfo() == null) {
            finish();
            return;
        }
        // portrait
        loadPortrait();
        // nickname
        if (TextUtils.isEmpty(userInfo.getNickname())) {
            nicknameEdit.setHint(R.string.edit_nickname_hint);
        } else {
            String mobile = userInfo.getMobile();
            String mobileEnd;
            // A nickname equal to the mobile number from index 6 onward is treated as not chosen
            // and left as a hint. Example: mobile 12345678901 gives 78901, so nickname 78901 shows
            // the hint, while any other nickname is shown as text.
            if (!TextUtils.isEmpty(mobile) && mobile.length() > 6) {
                mobileEnd = mobile.substring(6);
                if (mobileEnd.equals(userInfo.getNickname())) {
                    nicknameEdit.setHint(R.string.edit_nickname_hint);
                } else {
                    nicknameEdit.setText(userInfo.getNickname());
                }
            } else {
                nicknameEdit.setText(userInfo.getNickname());
            }
        }
        phoneEdit.setText(userInfo.getMobile());
        // face display
        ImageLoader.getInstance(getApplicationContext()).DisplayImage(AppConfig.getUserInfo().getPortrait(), portraitView,
                R.drawable.portrait);


        // birthday display
        if (TextUtils.isEmpty(userInfo.getBirthday())) {
            // Empty birthday and city values show a fill-in hint instead of text.
            birthText.setHint(R.string.fill_in);
        } else {
            // The stored birthday is taken as a string of milliseconds since the epoch and shown
            // as yyyy-MM-dd in the default time zone. saveUserInfo parses that same format back.
            String birth = userInfo.getBirthday();
            try {
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd");
                birth = simpleDateformat.format(new Date(Long.parseLong(userInfo.getBirthday())));
            } catch (Exception e) {
                // not a timestamp: show the stored value as it is
            }
            birthText.setText(birth);
        }
        if (TextUtils.isEmpty(userInfo.getCity())) {
            cityText.setHint(R.string.fill_in);
        } else {
            cityText.setText(userInfo.getCity());
        }
    }

    /**
     * Both outcomes send an empty Intent, and only the result code differs.
     */
    public void finishWithResult(boolean modify) {
        if (modify) {
            setResult(RESULT_SAVED, new Intent());
            finish();
        } else {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading view is visible, so a save or upload in progress keeps
        // the screen open.
        if (loadingView.getVisibility() != View.VISIBLE) {
            finishWithResult(changed);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(titleBackButton)) {
            finishWithResult(changed);
        } else if (v.equals(portraitView)) {
            showPortraitPicker();
        } else if (v.equals(birthLayout)) {
            showBirthdayPicker();
        } else if (v.equals(cityLayout)) {
            showCityPicker();
        } else if (v.equals(saveButton)) {
            saveUserInfo();
        } else if (v.equals(phoneEdit)) {
            // Tapping the phone field moves the cursor to the end of its text.
            CharSequence text = phoneEdit.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        } else if (v.equals(logoutButton)) {
            showLogoutDialog();
        }
    }

    private void showLogoutDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.logout_dialog_text);
        dialog.setCancelText(R.string.cancel);
        dialog.setOkText(R.string.ok_logout);
        dialog.setCancelListener(new UserInfoCancelClickListener(this,dialog));
        dialog.setOkListener(new UserInfoLogoutClickListener(this, dialog));
        dialog.show();
    }


    private void saveUserInfo() {
        // checkNetwork comes from the base activity. When it returns false, nothing is sent and
        // the form stays as it is.
        if (!checkNetwork()) {
            return;
        }
        String nickname = nicknameEdit.getText().toString();
        // The nickname must be 1 to 12 characters long.
        if (TextUtils.isEmpty(nickname) || nickname.length() > 12) {
            UiUtil.showShortToastRes(getApplicationContext(),R.string.nickname_invalid_prompt);
            return;
        }
        // mobile
        String mobile = phoneEdit.getText().toString();

        // An empty mobile is allowed; otherwise its length must be exactly 11. Only the length is
        // checked, not the characters.
        if (!TextUtils.isEmpty(mobile) && mobile.length() != 11) {
            UiUtil.showShortToastRes(getApplicationContext(),R.string.input_11_phone_number);
            return;
        }
        // The form values go into a new LoginUserInfo. This local variable hides the userInfo
        // field, which is left unchanged here.
        LoginUserInfo userInfo = new LoginUserInfo(this);
        String immutableValue = "";
        // The shown birthday, for example 2008-05-01, is parsed at local midnight into a
        // millisecond string. A parse failure is reported to Analytics, and the save goes on with
        // the birthday unset.
        immutableValue = birthText.getText().toString();
        if (!TextUtils.isEmpty(immutableValue)) {
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                userInfo.setBirthday(simpleDateformat.parse(immutableValue).getTime() + "");
            } catch (ParseException e) {
                // Frame 0 of a new Throwable is this method, which gives the file and line
                // reported with the error.
                StackTraceElement stackElement = new Throwable().getStackTrace()[0];
                Analytics.reportError(
                        stackElement.getFileName()+":"+stackElement.getLineNumber(),
                        e.toString(),
                        "error_report_activity","error_activity_key");
            }
        }
        String city = cityText.getText().toString();
        userInfo.setNickname(nickname);
        userInfo.setCity(city);
        userInfo.setMobile(mobile);
        // Loading is shown and the inputs are disabled before the request starts. The listener
        // receives the submitted values, with the birthday as displayed text.
        loadingView.setVisibility(View.VISIBLE);
        setInputsEnabled(false);
        AsyncProtraitAgent.getInstance(this).updateUserInfo(
                15000, userInfo,
                new UserInfoUpdateListener(this,nickname,immutableValue,city,mobile));
    }

    private void showCityPicker() {
        CityPickerDialog picker = new CityPickerDialog(this);
        picker.setOnCitySelectedListener(new UserInfoSelectListener(this));
        picker.showDialog();
    }

    private void showPortraitPicker() {
        final AvatarPickerDialog picker = new AvatarPickerDialog(this);
        picker.setListener(new UserInfoImagePickListener(this,picker));
        picker.show();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without an Intent is ignored; a cancelled screen usually returns no data.
        if (data == null) {
            return;
        }
        // Request code 1 carries an image URI. It is resolved to a file path and sent to
        // ScreenShotImageActivity.
        if (requestCode == 1) {
            String path = "";
            if (data.getData() != null) {
                // 得到图片的全路经
                Uri url = data.getData();
                path = AppUtils.getRealPathFromUri(UserInfoActivity.this, url);
                Intent intent = new Intent(this, ScreenShotImageActivity.class);
                intent.putExtra("imaged_path", path);
                startActivityForResult(intent, ACTION_SECOND);
            }
        } else if (requestCode == 0) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // These options are needed to cause the bitmap to not be scaled
            opt.inSampleSize = 1;
            opt.inTempStorage = new byte[1 * 1024 * 1024];
            // Request code 0 carries a Bitmap under the data extra. ScreenShotImageActivity takes
            // a file path, so the bitmap is written to tempPortraitPath first.
            if (data.getExtras() != null) {
                Object value = data.getExtras().get("data");
                Bitmap bitmap = ((Bitmap) value);
                savePortraitToFile(bitmap, tempPortraitPath);
                Intent intent = new Intent(this, ScreenShotImageActivity.class);
                intent.putExtra("imaged_path", tempPortraitPath);
                startActivityForResult(intent, ACTION_SECOND);
            }
        } else if (requestCode == ACTION_SECOND) {
            // ScreenShotImageActivity reports through isSave. When it is true, the portrait is
            // uploaded from portarit.png under the base directory, a different file from
            // tempPortraitPath.
            if (data.getBooleanExtra("isSave", false)) {
                uploadPortrait(AppConfig.getBaseDir() + "image/portarit.png");
            }
        }
    }

    private void uploadPortrait(String portraitPath) {
        // Same loading and disabled state as a save. UploadPortraitListener receives the outcome.
        loadingView.setVisibility(View.VISIBLE);
        setInputsEnabled(false);
        AsyncProtraitAgent.getInstance(this).putUserProtrait(getApplicationContext(),
                15000, portraitPath, new UploadPortraitListener(this));
    }


    public static void savePortraitToFile(Bitmap bitmap, String filePath) {
        try {
            // The parent directory is the text before the last slash and is created if needed. A
            // path without a slash makes substring throw, which lands in the catch below.
            String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(filePath);
            // Any existing file is deleted, then the bitmap is written as PNG. PNG is lossless, so
            // the quality value 100 has no effect.
            if (file.exists()) {
                file.delete();
            }
            BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();

        } catch (Exception e) {
            // Failures are reported to Analytics, not rethrown, so the caller cannot tell whether
            // the file was written.
            StackTraceElement stackElement = new Throwable().getStackTrace()[0];
            Analytics.reportError(
                    stackElement.getFileName()+":"+stackElement.getLineNumber(),
                    e.toString(),
                    "error_report_activity",
                    "error_activity_key");
        }
    }

    private void showBirthdayPicker() {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        final BirthdayPickerDialog dialog = new BirthdayPickerDialog(this);
        dialog.setOnCancelClickListener(new DialogDismissClickListener2(this,dialog));
        dialog.setOnConfirmListener(new DialogInputListener(this,dialog));
        // The picker starts at today's month and day. The year is today's when a birthday is
        // stored and 2008 when none is. Calendar.MONTH is zero-based, so January is 0.
        dialog.show(TextUtils.isEmpty(userInfo.getBirthday()) ? 2008 : year, month, day);
    }

    private void registerOfflineReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_forced_offline");
        offlineReceiver = new ForcedOfflineReceiver();
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // with this action reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(offlineReceiver, filter);
    }

    private void unregisterOfflineReceiver() {
        // The receiver is null when onCreate finished early because no user was held.
        if (offlineReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(offlineReceiver);
        }
    }

    private class ForcedOfflineReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only this action, so the action is non-null here.
            if (action.equals("broadcast_forced_offline")) {
                finish();
            }
        }
    }

    private void loadPortrait() {
        ImageLoader instance = ImageLoader.getInstance(getApplicationContext());
        // Reads AppConfig directly rather than the userInfo field. With no user, an empty URL is
        // passed, leaving the launcher icon placeholder.
        if (AppConfig.getUserInfo() == null) {
            instance.DisplayImage("", portraitView, R.drawable.ic_launcher);
        } else {
            instance.DisplayImage(AppConfig.getUserInfo().getPortrait(), portraitView, R.drawable.ic_launcher);
        }
    }
}
