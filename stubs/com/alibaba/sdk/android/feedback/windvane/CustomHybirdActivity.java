/* Stand-in for the feedback screen of the Alibaba cloud feedback SDK (not served by any registry): the SDK's
 * ali_feedback_container_layout with its title bar and a text field in place of the SDK's web page. Send tells the
 * user the feedback was received; there is no feedback service here, so it goes nowhere. */
package com.alibaba.sdk.android.feedback.windvane;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class CustomHybirdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res("layout", "ali_feedback_container_layout"));
        final EditText input = new EditText(this);
        input.setHint("请写下你的意见或建议");
        input.setGravity(Gravity.TOP);
        ((ViewGroup) findViewById(res("id", "hybird_container"))).addView(input, -1, -1);
        findViewById(res("id", "title_back")).setOnClickListener(v -> finish());
        Button send = (Button) findViewById(res("id", "title_button"));
        send.setText("发送");
        send.setOnClickListener((View v) -> {
            boolean empty = TextUtils.isEmpty(input.getText().toString().trim());
            Toast.makeText(this, empty ? "请先写下你的意见" : "反馈已收到，谢谢！", Toast.LENGTH_SHORT).show();
            if (!empty) {
                finish();
            }
        });
    }

    private int res(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }
}
