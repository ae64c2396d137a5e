/*
 * Robolectric tests of the Wi-Fi setup screen in the two modes chosen by the searchType extra.
 * With 0 the screen connects over BLE GATT to the camera address and writes the config; with 1 it
 * joins the camera's hotspot and hands the config to NativeCaller. Every test goes through
 * start(), which fills the shared controller and activity fields that stopTheSetup later tears
 * down. Camera presence is faked with NativeCaller.setDeviceOnline, and finishesOnline checks the
 * success dialog and the camera list. The screen polls from a thread that sleeps in real time, so
 * waitUntil mixes real sleeps with main-looper idling.
 */
package com.elneren.shixipc.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.elneren.shixipc.R;
import com.elneren.shixipc.bean.CameraParamsBean;
import com.elneren.shixipc.system.SystemValue;
import com.elneren.shixipc.utils.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import object.p2pipcam.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class WifiConfigActivityTest {

    /**
     * stopTheSetup dereferences this field, so every test must call start() at least once.
     */
    private ActivityController<WifiConfigActivity> controller;
    private WifiConfigActivity activity;

    @Before
    public void mainScreenIsOpen() {
        Robolectric.buildActivity(NUIMainActivity.class).setup();
        // The list is emptied so that finishesOnline can read the newly added camera at index 0.
        SystemValue.arrayList.clear();
    }

    @After
    public void stopTheSetup() {
        controller.pause().stop().destroy();
    }

    /**
     * bleName receives the did as well. The Wi-Fi name "home" and password "secret1" are the
     * values the tests later expect in the written config and in NativeCaller.wifiConfig.
     */
    private void start(int searchType, String did, String addr) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WifiConfigActivity.class)
                .putExtra("searchType", searchType).putExtra("strDID", did).putExtra("bleName", did)
                .putExtra("bleAddr", addr).putExtra("wifiName", "home").putExtra("wifiPass", "secret1");
        controller = Robolectric.buildActivity(WifiConfigActivity.class, intent).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until the condition holds (the poll thread sleeps in real time). */
    private static void waitUntil(long seconds, BooleanSupplier condition) throws InterruptedException {
        // The deadline is measured in wall-clock time because the poll thread sleeps for real. The
        // assertion fails with "timed out" only once the deadline has passed and the condition is
        // still false.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Dialog shownDialog() {
        // getLatestDialog can return a dialog that was already dismissed, so only a showing dialog
        // counts; callers poll until this is non-null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The camera's GATT server: service 0000ffff with write 0000ff01 and notify 0000ff03. */
    private static BluetoothDevice camera(String addr) {
        // The UUIDs are taken from the activity's own constants, so the service the test builds is
        // the one the screen searches for.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(WifiConfigActivity.SERVICE_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(WifiConfigActivity.WRITE_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(WifiConfigActivity.READ_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
        // The interceptor adds the service when the activity connects, so the activity's service
        // discovery finds it.
        shadowOf(device).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(service));
        return device;
    }

    /** Online: 100%, the over dialog, and its button adds the camera to the list. */
    private void finishesOnline(String did) throws InterruptedException {
        // A one-element array lets the lambda count refresh callbacks, since a lambda cannot
        // assign to a local variable.
        int[] refreshed = {0};
        FragmentCameraList.setRefreshInterface(() -> refreshed[0]++);
        // Marking the did online lets the activity's poll thread reach completion; the dialog is
        // then awaited for up to 20 s.
        NativeCaller.setDeviceOnline(did, true);
        waitUntil(20, () -> shownDialog() != null);
        assertEquals("100%", text(R.id.tv_wifi_size));
        assertTrue(text(R.id.tv_msg).contains(activity.getString(R.string.wifi_config_setting_wifi_success)));
        // The exit button of the success dialog finishes the screen and adds the camera with user
        // "admin", and the list refresh callback must run exactly once.
        shownDialog().findViewById(R.id.tvExit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        CameraParamsBean camera = SystemValue.arrayList.get(0);
        assertEquals(did, camera.getDev_Did());
        assertEquals("admin", camera.getDev_User());
        assertEquals(1, refreshed[0]);
    }

    @Test
    public void setupOverBleWritesTheWifiConfigAndAddsTheCamera() throws Exception {
        String did = "BKA-123456-ABCDE";
        BluetoothDevice device = camera("00:11:22:33:44:01");
        start(0, did, "00:11:22:33:44:01");
        // setup() has already connected, so the first recorded GATT is the activity's connection.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        assertTrue(shadowOf(gatt).isConnected());
        // This advances 2 s of simulated main-looper time, so that discovery and the delayed write
        // steps run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        String sent = new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.UTF_8);
        // For this BKA did, the whole config string arrives as the latest write, with no
        // splitting.
        assertEquals(CommonUtil.getWifiConfig("home", "secret1", did), sent);
        finishesOnline(did);
    }

    /** Its GATT server lacks service 0000ffff: nothing is written, and once online it is added. */
    @Test
    public void cameraWithoutTheConfigServiceIsAddedOnceItIsOnline() throws Exception {
        String did = "BKA-123456-NOSVC";
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:07");
        BluetoothGattService battery = new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        shadowOf(device).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(battery));
        start(0, did, "00:11:22:33:44:07");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Without the config service there is no toast and no write. Once online, the camera is
        // still added.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).getLatestWrittenBytes());
        // The test waits for progress to reach 80 before marking the did online, so the poll has
        // started before the camera appears.
        waitUntil(60, () -> activity.progress >= 80);
        finishesOnline(did);
    }

    @Test
    public void txCameraGetsTwentyBytePacketsWithSequenceBytes() throws Exception {
        String did = "TXA-123456-ABCDE";
        BluetoothDevice device = camera("00:11:22:33:44:02");
        start(0, did, "00:11:22:33:44:02");
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The app's callback is kept and wrapped: each write is recorded and then forwarded, so
        // the activity keeps sending its next packet.
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        List<byte[]> packets = new CopyOnWriteArrayList<>();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // clone() keeps a snapshot of the bytes as they were at this callback.
                packets.add(c.getValue().clone());
                app.onCharacteristicWrite(g, c, status);
            }
        });
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        byte[] config = CommonUtil.getWifiConfig("home", "secret1", did).getBytes(StandardCharsets.UTF_8);
        // The first packet carries 20 config bytes, and each later packet carries 19 after a
        // sequence byte; adding 18 rounds the division up. For example, a 60-byte config gives 1 +
        // (40 + 18) / 19 = 4 packets: 20, then 19, 19 and 2.
        int count = 1 + (config.length - 20 + 18) / 19;
        waitUntil(10, () -> packets.size() == count);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        joined.write(packets.get(0));
        for (int i = 1; i < count; i++) {
            assertTrue(packets.get(i).length <= 20);
            // Sequence bytes start at 0 on the second packet and rise by one per packet.
            assertEquals(i - 1, packets.get(i)[0]);
            // The sequence byte is dropped, so that the joined bytes can be compared with the raw
            // config.
            joined.write(packets.get(i), 1, packets.get(i).length - 1);
        }
        assertEquals(20, packets.get(0).length);
        assertArrayEquals(config, joined.toByteArray());
    }

    /** The phone joins the camera's hotspot: the network request is answered. */
    private void answerHotspot() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This answers the first registered network request with a new network, which is how the
        // screen learns that it has joined the hotspot.
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(7));
    }

    private static void hotspotGateway() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    @Test
    public void setupOverTheHotspotSendsStartConfigWifi() throws Exception {
        String did = "DGK-123456-HOTSP";
        hotspotGateway();
        start(1, did, null);
        answerHotspot();
        // NativeCaller.wifiConfig records the arguments of the last config call: gateway IP, did,
        // Wi-Fi name and password.
        assertArrayEquals(new String[]{"127.0.0.1", did, "home", "secret1"}, NativeCaller.wifiConfig);
        finishesOnline(did);
    }

    @Test
    public void configResultIsLoggedOnceAndTheButtonsLeave() {
        hotspotGateway();
        start(1, "DGK-123456-ONCE", null);
        answerHotspot();
        // The hotspot is answered twice; equal first and last indexes of the take-over line show
        // it was logged only once.
        answerHotspot();
        shadowOf(Looper.getMainLooper()).idle();
        String line = activity.getString(R.string.wifi_config_setting_wifi_take_over) + ": secret1";
        String log = text(R.id.tv_msg);
        assertEquals(log.indexOf(line), log.lastIndexOf(line));
        assertTrue(log.contains(line));

        // tvNext starts the main screen and finishes this one.
        activity.findViewById(R.id.tvNext).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NUIMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The first screen is destroyed here because start() replaces the field; the second screen
        // is torn down by stopTheSetup.
        controller.destroy();
        start(1, "DGK-123456-BACK", null);
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void neverOnlineShowsTheRetryDialog() throws Exception {
        hotspotGateway();
        start(1, "DGK-123456-NEVER", null);
        answerHotspot();
        // Without an online signal, the screen shows the retry dialog after the poll gives up,
        // which the test allows up to 120 s to happen.
        waitUntil(120, () -> shownDialog() != null);
        assertEquals(activity.getString(R.string.wifi_config_again_setting_wifi),
                ((TextView) shownDialog().findViewById(R.id.tv_msg)).getText().toString());
        assertTrue(activity.progress >= 400);
        Dialog retry = shownDialog();
        // The test checks that button1 returns to the main screen and finishes, and that button2
        // then starts AddShowActivity.
        retry.findViewById(R.id.button1).performClick();
        assertEquals(NUIMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        retry.findViewById(R.id.button2).performClick();
        assertEquals(AddShowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
