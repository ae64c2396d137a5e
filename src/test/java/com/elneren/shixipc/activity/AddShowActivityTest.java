/*
 * Robolectric tests that drive AddShowActivity's add-camera menu, its spoken prompt with the
 * on/off button, and its Bluetooth LE scan for nearby cameras. Each test builds the activity,
 * clicks views by id and reads what it started from the shadow activity's queue of started
 * intents. Scan results are injected by calling every callback registered on the shadow LE
 * scanner, so a result only arrives while the activity's scan is running. The static
 * ContentCommon.AP_ADD_OR_CON flag, the saved audio preference and the last ShadowTextToSpeech
 * instance outlive a single activity, and the tests read them across rebuilds.
 */
package com.elneren.shixipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elneren.shixipc.R;
import com.elneren.shixipc.system.ContentCommon;
import com.elneren.shixipc.utils.CommonUtil;
import com.google.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddShowActivityTest {

    /**
     * Runs before every test, so each activity built afterwards starts with the choreographer
     * already paused.
     */
    @Before
    public void framesFollowTheClock() {
        // The scan waves repeat forever: frames must wait for the clock, or idling never ends.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * setup() drives the activity through create, start and resume before returning it; the
     * controller is dropped, so tests that must pause or resume build their own.
     */
    private static Activity start() {
        return Robolectric.buildActivity(AddShowActivity.class).setup().get();
    }

    /**
     * Takes the newest started intent off the queue, so each later call sees only newer starts;
     * returns null when the click started nothing, for example when a dialog was shown instead.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Grants, on the application's shadow, whatever permissions CommonUtil.checkPermissionLocation
     * returns, so every activity built afterwards also sees them as granted.
     */
    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CommonUtil.checkPermissionLocation());
    }

    @Test
    public void menuOpensEachWay() {
        Activity a = start();
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());

        a = start();
        // Empties the queue of intents started during setup, so the null below comes from the
        // click alone.
        shadowOf(a).clearNextStartedActivities();
        // Without location permission the first entry starts nothing and shows a dialog, and the
        // activity stays open.
        assertNull(click(a, R.id.ll_add1));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(a.isFinishing());

        // Preset to 1 so that reading 0 afterwards proves the third entry wrote the flag itself.
        ContentCommon.AP_ADD_OR_CON = 1;
        assertEquals(ApConnectActivity.class.getName(), click(a, R.id.ll_add3).getComponent().getClassName());
        assertEquals(0, ContentCommon.AP_ADD_OR_CON);
        assertFalse(a.isFinishing());

        Intent yt = click(a, R.id.tvWX);
        assertEquals(Uri.parse("https://youtu.be/efep2pMF5KI"), yt.getData());
        assertEquals("com.google.android.youtube", yt.getPackage());
        // From here on, startActivity fails for intents that no installed activity resolves, so
        // the second tap starts nothing and the activity shows the install hint toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(click(a, R.id.tvWX));
        assertEquals(a.getString(R.string.please_install_youtube), ShadowToast.getTextOfLatestToast());

        grantLocation();
        // With the permission granted, the first entry sets the flag to 1 and finishes the menu,
        // yet the clicks below still start their screens.
        assertEquals(ApConnectActivity.class.getName(), click(a, R.id.ll_add1).getComponent().getClassName());
        assertEquals(1, ContentCommon.AP_ADD_OR_CON);
        assertTrue(a.isFinishing());
        assertEquals(NApGetWififActivity.class.getName(), click(a, R.id.ll_add2).getComponent().getClassName());
        assertEquals(AddCameraActivity.class.getName(), click(a, R.id.ll_add4).getComponent().getClassName());
        a.findViewById(R.id.ll_add5).performClick();
        // peek leaves the intent queued, so the next line can still take it and check its target
        // and extra.
        assertEquals(11002, shadowOf(a).peekNextStartedActivityForResult().requestCode);
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(1, scan.getIntExtra("type", 0));
    }

    private static String spoken() {
        // Throws if no TextToSpeech was created; the success callback is fired by hand, because
        // the activity only speaks once the engine reports it is ready.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }

    private static int icon(Activity a) {
        // Compares the resource the button's drawable was loaded from, not the bitmap itself.
        return shadowOf(((ImageButton) a.findViewById(R.id.ib_audio)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void voicePromptToggleIsSavedForTheNextVisit() {
        Activity a = start();
        String prompt = a.getString(R.string.find_device_msg);
        assertEquals(R.mipmap.shix_audio_play, icon(a));
        assertEquals(prompt, spoken());
        a.findViewById(R.id.ib_audio).performClick();
        assertEquals(R.mipmap.shix_audio_stop, icon(a));
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped());

        // Clears the recorded instance, so the null check below applies only to the second
        // activity.
        ShadowTextToSpeech.reset();
        a = start();
        // The second visit reads the stopped state saved by the first one, shows the stop icon and
        // creates no engine.
        assertEquals(R.mipmap.shix_audio_stop, icon(a));
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        a.findViewById(R.id.ib_audio).performClick();
        assertEquals(R.mipmap.shix_audio_play, icon(a));
        assertEquals(prompt, spoken());
        // After switching the prompt back on, the stored preference under this key reads 1.
        assertEquals(1, CommonUtil.GetCommonShareIntValue(a, "isPlayAudio_add", 0));
    }

    /** The phone's BLE stack reports an advertiser to the running scan. */
    private static void advertise(BluetoothAdapter bt, String name, String addr) {
        // The name is set on the shadow device; the ScanResult carries no advertising record, so
        // the activity can only learn the name from the device.
        BluetoothDevice device = bt.getRemoteDevice(addr);
        shadowOf(device).setName(name);
        // Only callbacks registered at this moment receive the result; with no scan running the
        // call does nothing.
        for (ScanCallback cb : shadowOf(bt.getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
        }
    }

    @Test
    public void bleScanListsCamerasOnceAndLeadsToTheSetup() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off, setup asks the user to enable Bluetooth instead of scanning.
        shadowOf(bt).setEnabled(false);
        ActivityController<AddShowActivity> controller = Robolectric.buildActivity(AddShowActivity.class).setup();
        Activity a = controller.get();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(a).getNextStartedActivity().getAction());

        shadowOf(bt).setEnabled(true);
        // Pausing and resuming is what starts the scan once the adapter reports enabled.
        controller.pause().resume();
        View panel = a.findViewById(R.id.ll_device_view);
        advertise(bt, "pixcam", "00:11:22:33:44:04");
        advertise(bt, "Headset", "00:11:22:33:44:05");
        // Neither the all-lowercase name nor an unrelated headset opens the device panel.
        assertEquals(View.GONE, panel.getVisibility());
        // A mixed-case name with a trailing space opens the panel and the found-count label.
        advertise(bt, "PIXcam1 ", "00:11:22:33:44:01");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_find_dev_number1).getVisibility());
        a.findViewById(R.id.iv_close_view).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // After the panel is closed, the same name seen again from another address does not reopen
        // it.
        advertise(bt, "PIXcam1", "00:11:22:33:44:02");
        assertEquals(View.GONE, panel.getVisibility());
        advertise(bt, "BKA-123456-ABCDE", "00:11:22:33:44:03");
        advertise(bt, "TXA-123456-ABCDE", "00:11:22:33:44:06");
        // New camera names reopen the panel.
        assertEquals(View.VISIBLE, panel.getVisibility());
        a.findViewById(R.id.cl_close_view).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // Tapping the count label reopens the panel after cl_close_view has hidden it.
        a.findViewById(R.id.tv_find_dev_number1).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView rv = a.findViewById(R.id.rv_bt_view);
        // The camera advertisements above end up as three rows.
        assertEquals(3, rv.getAdapter().getItemCount());

        // The RecyclerView creates no child rows until it is measured and laid out; 480 by 800 is
        // large enough for all three.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        View row = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView id = rv.getChildAt(i).findViewById(R.id.tv_camera_id);
            assertEquals("Camera", ((TextView) rv.getChildAt(i).findViewById(R.id.tv_camera_name)).getText().toString());
            // Row ids read upper-cased and trimmed: "PIXcam1 " shows as PIXCAM1; if no row
            // matches, row stays null and the click below throws.
            if (id.getText().toString().equals("PIXCAM1")) {
                row = rv.getChildAt(i);
            }
        }
        // Opens the Wi-Fi form with the normalized name, the address of the first advertisement
        // (ending 01), searchType 0, and finishes the list.
        row.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NApGetWififActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PIXCAM1", next.getStringExtra("bleName"));
        String addr = next.getStringExtra("bleAddr");
        assertEquals("00:11:22:33:44:01", addr);
        assertEquals(0, next.getIntExtra("searchType", -1));
        assertTrue(a.isFinishing());

        // Passes the same intent to the next screen, so the BLE extras travel on to
        // WifiConfigActivity unchanged, with strDID set to the BLE name.
        Activity ask = Robolectric.buildActivity(NApGetWififActivity.class, next).setup().get();
        ((EditText) ask.findViewById(R.id.et_wifi_name)).setText("home");
        ((EditText) ask.findViewById(R.id.et_wifi_pwd)).setText("secret1");
        Intent config = click(ask, R.id.tvNext);
        assertEquals(WifiConfigActivity.class.getName(), config.getComponent().getClassName());
        assertEquals(0, config.getIntExtra("searchType", -1));
        assertEquals("PIXCAM1", config.getStringExtra("strDID"));
        assertEquals("PIXCAM1", config.getStringExtra("bleName"));
        assertEquals(addr, config.getStringExtra("bleAddr"));
        assertEquals("home", config.getStringExtra("wifiName"));
        assertEquals("secret1", config.getStringExtra("wifiPass"));
        // Runs work still posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The hotspot screen opened from the menu pauses it: the scan stops, and runs again on return. */
    @Test
    public void bleScanStopsBehindTheConnectScreenAndStartsAgainOnReturn() {
        // The third menu entry opens the hotspot screen; stopping the menu must clear every scan
        // callback, and restart plus resume must register one again so a new advertisement still
        // reopens the panel.
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        ActivityController<AddShowActivity> controller = Robolectric.buildActivity(AddShowActivity.class).setup();
        Activity a = controller.get();
        assertEquals(ApConnectActivity.class.getName(), click(a, R.id.ll_add3).getComponent().getClassName());
        controller.pause().stop();
        assertTrue(shadowOf(bt.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        controller.restart().resume();
        advertise(bt, "PIXcam1", "00:11:22:33:44:01");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_device_view).getVisibility());
    }
}
