package com.kk.yingyu100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The packed resources carry the ids that R.java gives them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePackingTest {

    @Test
    public void layoutInflatesWithTheIdsOfRJava() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.dialog_alert_end_prompt, null);
        Button button = (Button) root.findViewById(R.id.button);
        assertNotNull(button);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.end_prompt_button), button.getText().toString());
    }
}
