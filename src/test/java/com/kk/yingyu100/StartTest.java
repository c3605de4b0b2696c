package com.kk.yingyu100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.kk.yingyu100.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The app as Android starts it: the manifest's application, its launcher and the screens after. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationSetsGlobalsThenStartsTheServiceASecondLater() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.kk.yingyu100.BuglyTinkerApplication", app.getClass().getName());
        assertSame(app, AppConfig.context);
        assertSame(app, AppConfig.applicationLike.getApplication());
        assertEquals(259, AppConfig.versionCode);
        assertTrue(AppConfig.userAgent, AppConfig.userAgent.startsWith("KKYINGYU100 (")
                && AppConfig.userAgent.endsWith(")  official/1.3.20/259"));

        assertNull(shadowOf(app).getNextStartedService());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.kk.yingyu100.service.WorkService", service.getComponent().getClassName());
    }
}
