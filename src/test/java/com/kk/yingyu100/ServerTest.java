package com.kk.yingyu100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.kk.yingyu100.imagecache.VolleyQueues;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.net.ListenDetailRequest;
import com.kk.yingyu100.utils.net.ListenListRequest;
import com.kk.yingyu100.utils.net.LoginRequest;
import com.kk.yingyu100.utils.net.ReadListReuqest;
import com.kk.yingyu100.utils.net.login.LoginThirdPartyRequest;
import com.kk.yingyu100.utils.net.login.PhoneRequest;
import com.kk.yingyu100.utils.net.login.PhoneResp;
import com.kk.yingyu100.utils.net.login.ThirdPartyLoginRet;
import com.kk.yingyu100.view.WordDetailView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The stand-in server's rules, reached through the app's own request classes and its Volley queue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerTest {
    @Rule
    public StubServer stub = new StubServer();
    private final List<Object> replies = new ArrayList<Object>();

    /** Queues the request and runs the main looper until a listener got the reply. */
    @SuppressWarnings("unchecked")
    private <T> T send(Request<?> request) throws InterruptedException {
        replies.clear();
        VolleyQueues.getQueue(RuntimeEnvironment.getApplication()).add(request);
        for (long end = System.currentTimeMillis() + 10000; replies.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return (T) replies.get(0);
    }

    private PhoneResp phone(String path, String... keysAndValues) throws InterruptedException {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        String url = "https://auth.example/oauth/" + path;
        return send(path.equals("login.do") ? new LoginRequest(url, params, replies::add, replies::add)
                : new PhoneRequest(url, params, replies::add, replies::add));
    }

    private ThirdPartyLoginRet profile(String pathAndQuery) throws InterruptedException {
        return send(new LoginThirdPartyRequest("https://api.example//api/profile/" + pathAndQuery, replies::add, replies::add));
    }

    @Test
    public void registrationLoginAndSessions() throws Exception {
        String phone = "13912345678";
        assertEquals("true", phone("auth.do", "phone", phone, "type", "0").getData());
        assertEquals(-802, phone("auth.do", "phone", "13800000000", "type", "0").getStatus());
        assertEquals(-600, phone("auth_phone.do", "phone", phone, "auth", "x").getStatus());
        String code = stub.server().sentCode(phone);
        assertEquals("true", phone("auth_phone.do", "phone", phone, "auth", code).getData());
        assertEquals(200, phone("set_password.do", "phone", phone, "auth", code, "password", "secret1", "type", "0").getStatus());

        assertEquals(-400, phone("login.do", "phone", phone, "password", "wrong").getStatus());
        assertEquals(-404, phone("login.do", "phone", "13700000000", "password", "secret1").getStatus());
        String token = phone("login.do", "phone", phone, "password", "secret1").getData();
        ThirdPartyLoginRet login = profile("loginByThird.do?thirdType=kk&thirdUserId=" + phone + "&accessToken=" + token);
        assertEquals(phone, login.getData().getMobile());
        // an access token serves once
        assertEquals(-401, profile("loginByThird.do?thirdType=kk&thirdUserId=" + phone + "&accessToken=" + token).getStatus());

        String session = login.getData().getTokenId();
        assertEquals(login.getData().getUserId(), profile("userInfo.do?kkyingyu_session_id=" + session).getData().getUserId());
        assertEquals(-401, profile("userInfo.do?kkyingyu_session_id=unknown").getStatus());
    }

    @Test
    public void listsArePagedAndSentencesDecode() throws Exception {
        ListenListRequest first = new ListenListRequest(replies::add, replies::add);
        first.setPageInfo(7, 1, 1);
        ListenListRequest.ListenData page1 = send(first);
        assertEquals(15, page1.data.list.size());
        assertEquals(2, page1.data.recommends.size());
        ListenListRequest second = new ListenListRequest(replies::add, replies::add);
        second.setPageInfo(7, 1, 2);
        ListenListRequest.ListenData page2 = send(second);
        assertEquals(1, page2.data.list.size());
        assertEquals(16, page2.data.list.get(0).id);

        ReadListReuqest.ReadListBean reading = send(new ReadListReuqest(2, ReadListReuqest.ReadListBean.class, replies::add, replies::add));
        assertEquals(2, reading.data.size());

        ListenDetailRequest.ListenDetail detail = send(new ListenDetailRequest(replies::add, replies::add, "16", page2.data.list.get(0).audio));
        assertEquals("Where are you going this summer?", detail.infos.get(0).english);
        assertTrue(send(new ListenDetailRequest(replies::add, replies::add, "999", "")) instanceof com.android.volley.VolleyError);
    }

    @Test
    public void wordVoicesAreFoundByTheNameTheAppSigns() throws Exception {
        for (String word : new String[] {"apple", "nosuchword"}) {
            URL url = new URL(AppConfig.serverUrl(WordDetailView.buildVoiceUrl(word + WordDetailView.EN_TAG_SUFFIX)));
            assertEquals(word.equals("apple") ? 200 : 404, ((HttpURLConnection) url.openConnection()).getResponseCode());
        }
    }
}
