/*
 * Lists several group entries and, when one is tapped, tries to open it through an mqqopensdkapi
 * intent URI. Each of the four join methods builds its own URI, starts an activity for it, and
 * returns false if startActivity throws. In that case onClick shows the no_qq_app toast. Every
 * group tap then logs setting_add_qqgroup_click with a qqgroup_num parameter, whether or not the
 * launch succeeded. The close button finishes the activity without logging.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.UiUtil;

public class SettingQQgroupActivity extends BaseActivity implements View.OnClickListener {
    private Button closeButton;

    private View qqGroupOneView;
    private View qqGroupTwoView;
    private View qqGroupThreeView;
    private View qqGroupParentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UiUtil.isDayMode(this)) {
            // In day mode the normal layout is used; otherwise the night layout is.
            // Both must define the close button and all four group views.
            setContentView(R.layout.activity_setting_qqgroup);
        } else {
            setContentView(R.layout.activity_setting_qqgroup_night);
        }

        // The close button uses its own id, setting_qq_group_close_button_id, which both layouts
        // must define in place of the shared setting_close_button_id.
        closeButton = (Button) this.findViewById(R.id.setting_qq_group_close_button_id);
        qqGroupOneView = this.findViewById(R.id.qq_group_1);
        qqGroupTwoView = this.findViewById(R.id.qq_group_2);
        qqGroupThreeView = this.findViewById(R.id.qq_group_3);
        qqGroupParentView = this.findViewById(R.id.qq_group_parent);

        closeButton.setOnClickListener(this);
        qqGroupOneView.setOnClickListener(this);
        qqGroupTwoView.setOnClickListener(this);
        qqGroupThreeView.setOnClickListener(this);
        qqGroupParentView.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(this, "setting_push_resume");
    }
    @Override
    public void onClick(View view) {
        // Dispatch compares the tapped view with each stored field in turn. A view matching none
        // of them does nothing.
        if (view.equals(closeButton)) {
            finish();
        } else if (view.equals(qqGroupOneView)) {
            // A false result only means no activity accepted the intent. The analytics event below
            // is logged either way.
            boolean result = joinQqGroupOne();
            if (!result) {
                Toast.makeText(this, R.string.no_qq_app, Toast.LENGTH_SHORT).show();
            }
            Analytics.onEventWithParam(this, "setting_add_qqgroup_click",
                            "qqgroup_num", "1");
        } else if (view.equals(qqGroupTwoView)) {
            boolean result = joinQqGroupTwo();
            if (!result) {
                Toast.makeText(this, R.string.no_qq_app, Toast.LENGTH_SHORT).show();
            }
            Analytics.onEventWithParam(this, "setting_add_qqgroup_click",
                    "qqgroup_num", "2");
        } else if (view.equals(qqGroupThreeView)) {
            boolean result = joinQqGroupThree();
            if (!result) {
                Toast.makeText(this, R.string.no_qq_app, Toast.LENGTH_SHORT).show();
            }
            Analytics.onEventWithParam(this, "setting_add_qqgroup_click",
                    "qqgroup_num", "2");
        } else if (view.equals(qqGroupParentView)) {
            boolean result = joinQqGroupParent();
            if (!result) {
                Toast.makeText(this, R.string.no_qq_app, Toast.LENGTH_SHORT).show();
            }
            Analytics.onEventWithParam(this, "setting_add_qqgroup_click",
                    "qqgroup_num", "100");
        }
    }

    private boolean joinQqGroupOne() {
           // The intent has data but no action or component, so which app handles it depends on
           // the URI's scheme. If no app can handle it, startActivity throws, and that exception
           // is caught below.
           Intent intent = new Intent();
           intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq" +
                   ".com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" +
                   "YOUR_QQ_GROUP_KEY_1"));
           // result starts as true and becomes false only when startActivity throws. So true means
           // the launch request was accepted, not that the user joined the group.
           boolean result = true;
           try {
               startActivity(intent);
           } catch (Exception e) {
               result = false;
           }
           return result;
    }

    /**
     * Same steps as joinQqGroupOne; only the last part of the URI differs.
     */
    private boolean joinQqGroupTwo() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq" +
                ".com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" +
                "YOUR_QQ_GROUP_KEY_2"));
        boolean result = true;
        try {
            startActivity(intent);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Same steps as the two private methods above, with a different final URI segment. Unlike them
     * it is public.
     */
    public boolean joinQqGroupThree() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq" +
                ".com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" +
                "YOUR_QQ_GROUP_KEY_3"));
        boolean result = true;
        try {
            startActivity(intent);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Same steps again, ending with its own URI segment. This is the entry whose analytics
     * parameter is "100" rather than a small number.
     */
    public boolean joinQqGroupParent() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq" +
                ".com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" +
                "YOUR_QQ_GROUP_KEY_PARENT"));
        boolean result = true;
        try {
            startActivity(intent);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }


}
