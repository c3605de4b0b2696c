package com.kk.yingyu100;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import com.kk.yingyu100.imagecache.VolleyQueues;
import com.kk.yingyu100.utils.net.ReportWordRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DataScratchProbe {
    @Test
    public void probe() throws Exception {
        server.AppServer s = server.AppServer.start(0, new File("stubs/server/data"), new File("/tmp/scratch"));
        System.setProperty("yingyu100.server", s.url());
        final String[] out = {null};
        ReportWordRequest r = new ReportWordRequest("https://feedback.example/api/feedback/add.do?content=x&platform=android&time=1&sign=s",
            resp -> out[0] = "ok " + resp.getStatus(), err -> out[0] = "err " + err);
        VolleyQueues.getQueue(RuntimeEnvironment.getApplication()).add(r);
        for (int i = 0; i < 200 && out[0] == null; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("PROBE " + out[0]);
        s.stop();
    }
}
