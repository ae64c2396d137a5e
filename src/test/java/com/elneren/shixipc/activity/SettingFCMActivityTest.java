/*
 * Robolectric tests for the push-settings screen, run against a local push server that setUp
 * starts and routes the app's push calls to. setUp also saves the token "tok-1" under
 * "fcm_token_push" before any screen opens. Each test opens the activity with a device id extra,
 * then checks the tvText label, the cancel button and the test-send flow. The server field is
 * shared, and tearDown closes it; the third test closes it early so the send has no server to
 * reach.
 */
package com.elneren.shixipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elneren.shixipc.R;
import com.elneren.shixipc.utils.CommonUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PushServer;

@RunWith(RobolectricTestRunner.class)
public class SettingFCMActivityTest {

    private PushServer server;

    @Before
    public void setUp() throws Exception {
        server = new PushServer();
        server.useAsPushServer();
        // The token must be saved before open() runs, because the first test expects it to be on
        // screen at once as "GoogleToken:tok-1".
        CommonUtil.SaveCommonShare(RuntimeEnvironment.getApplication(), "fcm_token_push", "tok-1", 0);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private SettingFCMActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingFCMActivity.class);
        intent.putExtra("strDID", "DGK-123456-ABCDE");
        return Robolectric.buildActivity(SettingFCMActivity.class, intent).setup().get();
    }

    private static String text(SettingFCMActivity a) {
        return ((TextView) a.findViewById(R.id.tvText)).getText().toString();
    }

    @Test
    public void showsSavedTokenAndCancelCloses() {
        SettingFCMActivity a = open();
        assertEquals("GoogleToken:tok-1", text(a));
        a.findViewById(R.id.alerm_cancel).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sendReachesThePhonesOfTheDeviceAndShowsTheAnswer() throws Exception {
        // A phone registered for this camera, the way RegistCyPush does it.
        new com.elneren.shixipc.utils.PayHttpUtils().postA("http://127.0.0.1:" + server.getPort() + "/push/register",
                "{\"app_id\":\"DGK-123456-ABCDE\",\"uuid\":\"phone-1\"}", "YOUR_PUSH_SECRET");
        SettingFCMActivity a = open();
        a.findViewById(R.id.tvSendMessage).performClick();
        // The send finishes off the main thread, so this polls up to 100 times at 50 ms (about 5 s
        // of real time). Each pass idles the main looper so that posted label updates run, and the
        // loop stops early once the label starts with "TestResult".
        for (int i = 0; i < 100 && !text(a).startsWith("TestResult"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // phone-1 was registered above for this device id, so its inbox should hold the pushed
        // message; get(0) throws if nothing arrived.
        JSONObject received = new JSONObject(server.inbox("phone-1").get(0));
        assertEquals("DGK-123456-ABCDE", received.getString("app_id"));
        assertEquals(1, received.getInt("msg_type"));
        assertTrue(text(a).startsWith("TestResult\n"));
        // The text after the "TestResult\n" prefix is parsed as JSON, and a sent count of 1
        // matches the single phone registered for this device.
        assertEquals(1, new JSONObject(text(a).substring("TestResult\n".length())).getInt("sent"));
        assertEquals(View.GONE, a.findViewById(R.id.tvSendMessage).getVisibility());
    }

    @Test
    public void sendWithoutPushServerLeavesTheScreenAsItWas() throws Exception {
        server.close();
        SettingFCMActivity a = open();
        a.findViewById(R.id.tvSendMessage).performClick();
        // The fixed 500 ms wait plus one idle gives a failed send time to post anything. The label
        // and the send button must then be exactly as they were when the screen opened.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GoogleToken:tok-1", text(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvSendMessage).getVisibility());
    }
}
