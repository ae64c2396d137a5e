/*
 * Robolectric tests of the events tab hosted by NUIMainActivity, with native graphics so
 * downloaded pictures decode into real bitmaps. Cameras go into the static SystemValue.arrayList,
 * and event writes a date marker and a picture into a shixdev bucket folder that an OssServer
 * serves over a temporary directory. Each test starts the launcher, then waitFor idles the main
 * looper until the tab's asynchronous listings show the expected rows or calendar dots. The tests
 * cover camera choice, calendar navigation, paid and unpaid dates, the picture popup with download
 * and share, deletion, how a video form is picked and how often a failed listing is retried.
 */
package com.elneren.shixipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.elneren.shixipc.R;
import com.elneren.shixipc.bean.CameraParamsBean;
import com.elneren.shixipc.order.OrderActivity;
import com.elneren.shixipc.system.SystemValue;
import com.elneren.shixipc.utils.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.OssServer;
import standin.PayServer;

/**
 * The events tab as the launcher hosts it, against the OSS stand-in (bucket shixdev in a temporary
 * folder). Native graphics, so pictures decode for real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentEventTest {
    /**
     * Two device ids; whichever is added to the list first is the camera the tab opens with.
     */
    static final String A = "SHIX-123456-AAAAA", B = "SHIX-654321-BBBBB";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    OssServer oss;
    File bucket;
    /**
     * Both dates are fixed when the test instance is built, and every key and expected row text
     * below is derived from them.
     */
    Date today = new Date(), yesterday = daysAgo(1);
    Activity activity;

    @Before
    public void setUp() throws Exception {
        // The folder is named shixdev under the root the server serves, so every key written
        // through put lands in that bucket.
        bucket = tmp.newFolder("shixdev");
        oss = new OssServer(tmp.getRoot());
        oss.useAsProxy();
        System.setProperty("nativecaller.key1.1", "id");
        System.setProperty("nativecaller.ser1.1", "secret");
        // The camera list is static and would otherwise carry devices over from the previous test.
        SystemValue.arrayList.clear();
        // FileProvider keeps the storage folder it first saw, and each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field of FileProvider, so reflection must lift the access
        // check before the map can be cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        oss.close();
        SystemValue.arrayList.clear();
    }

    static Date daysAgo(int n) {
        // Calendar arithmetic rolls across month and year ends, so daysAgo(1) on the first of
        // March gives the last day of February.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -n);
        return c.getTime();
    }

    static String day(Date d) {
        // Gives eight digits, such as 20261215; the calendar uses the same form as its day-cell
        // tags.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(d);
    }

    /** An event of did on d at time (HH-mm-ss) of type, with the picture bytes; marks the date. */
    String event(String did, Date d, String time, int type, byte[] pic) throws Exception {
        // The marker's content is just "1"; only its key, did/dates/yyyyMMdd, matters to the date
        // listing.
        put(did + "/dates/" + day(d), "1".getBytes());
        // For type 1 at 08-00-00 on 2026-12-15 the name is 2026-12-15_08-00-00-1; it is returned
        // without extension so callers can build record keys and saved file names from it.
        String name = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d) + "_" + time + "-" + type;
        put(did + "/photos/" + day(d) + "/" + name + ".jpg", pic);
        return name;
    }

    File put(String key, byte[] data) throws Exception {
        File f = new File(bucket, key);
        // Creates missing parent folders; writing the same key again overwrites the object.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    static void camera(String did) {
        // Only the device id is set on the bean.
        CameraParamsBean bean = new CameraParamsBean();
        bean.setDev_Did(did);
        SystemValue.arrayList.add(bean);
    }

    void start() {
        activity = Robolectric.buildActivity(NUIMainActivity.class).setup().get();
    }

    /** Waits for done, then lets the tab's second (duplicate) OSS listing settle before going on. */
    static void waitFor(BooleanSupplier done) throws Exception {
        // Polls up to 300 times with 30 ms sleeps, roughly nine seconds, idling the main looper so
        // posted callbacks run.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        // Always waits about 0.4 s more, even when done was already true, before the final check.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    TextView cell(String tag) {
        // Calendar cells are tagged by date: days as yyyyMMdd and, in the year view, months as
        // yyyyMM; the result is null when the shown page has no such cell.
        return activity.findViewById(R.id.calendarView).findViewWithTag(tag);
    }

    /** The rows' times as shown. */
    List<String> rows() {
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        // A 2000-pixel-tall layout makes the RecyclerView bind every row, so the list reflects the
        // whole adapter in display order.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        List<String> times = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            times.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_time)).getText().toString());
        }
        return times;
    }

    View row(int i, int id) {
        // Lays the list out first; the holder is null, and this call throws, when position i has
        // no row.
        rows();
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        return rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    static String shown(Date d, String time) {
        // For 2026-12-15 and 12-30-00 this gives "2026-12-15  12:30:00", with two spaces between
        // date and time.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d) + "  " + time.replace("-", ":");
    }

    String monthDay(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Calendar months count from 0, hence the +1; no zero padding, so 5 December reads 12/5.
        return (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DATE);
    }

    @Test
    public void startListsFirstCameraDatesAndTodayNewestFirst() throws Exception {
        camera(A);
        camera(B);
        event(A, today, "08-00-00", 1, new byte[]{1});
        event(A, today, "12-30-00", 2, new byte[]{1});
        event(A, today, "10-00-00", 3, new byte[]{1});
        event(A, yesterday, "09-00-00", 1, new byte[]{1});
        event(B, today, "07-00-00", 1, new byte[]{1});
        start();
        // B's event today must not appear; only A's three events and its dot on yesterday.
        waitFor(() -> rows().size() == 3 && cell(day(yesterday)).getText().toString().contains("●"));
        // Gives any late listing time to change the rows before asserting they stayed the same.
        Thread.sleep(500);
        assertEquals(A, text(R.id.tv_developer));
        assertEquals(Arrays.asList(shown(today, "12-30-00"), shown(today, "10-00-00"), shown(today, "08-00-00")), rows());
        assertTrue(cell(day(today)).getText().toString().contains("●"));
    }

    @Test
    public void noCameraThenAddedCameraReloadsTheTab() throws Exception {
        start();
        // With no cameras the header shows a prompt, and tapping it only shows a toast.
        assertEquals(activity.getString(R.string.select_event_de), text(R.id.tv_developer));
        activity.findViewById(R.id.tv_developer).performClick();
        assertEquals(activity.getString(R.string.four_play_no_show), ShadowToast.getTextOfLatestToast());
        event(A, today, "08-00-00", 1, new byte[]{1});
        // The broadcast is limited to the app's own package; its cameraid alone makes the tab
        // reload for that camera.
        activity.sendBroadcast(new Intent("object.newui.client.camerainforeceiver").setPackage(activity.getPackageName()).putExtra("cameraid", A));
        waitFor(() -> rows().size() == 1);
        assertEquals(A, text(R.id.tv_developer));
    }

    @Test
    public void pickerListsCamerasAndReloadsForThePickedOne() throws Exception {
        camera(A);
        camera(B);
        event(A, yesterday, "08-00-00", 1, new byte[]{1});
        event(B, today, "07-00-00", 1, new byte[]{1});
        start();
        waitFor(() -> cell(day(yesterday)).getText().toString().contains("●"));
        activity.findViewById(R.id.tv_developer).performClick();
        // The picker is a dialog whose ListView is found by walking its decor view.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getCount());
        assertEquals(A, list.getItemAtPosition(0));
        assertEquals(B, list.getItemAtPosition(1));
        // Tapping with a null view is enough; only the position 1 picks B.
        list.performItemClick(null, 1, 1);
        waitFor(() -> rows().size() == 1 && cell(day(today)).getText().toString().contains("●"));
        assertEquals(B, text(R.id.tv_developer));
        assertEquals(shown(today, "07-00-00"), rows().get(0));
        // Switching cameras clears A's dot on yesterday.
        assertFalse(cell(day(yesterday)).getText().toString().contains("●"));
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search that checks a view before its children and returns the first match,
        // or null when none matches.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void unpaidDateBeforeNewestIsRefusedAndAMarkedDateListsItsEvents() throws Exception {
        camera(A);
        event(A, yesterday, "09-00-00", 1, new byte[]{1});
        event(A, today, "08-00-00", 1, new byte[]{1});
        start();
        waitFor(() -> rows().size() == 1 && cell(day(yesterday)).getText().toString().contains("●"));
        // Yesterday is older than the newest marked date and the camera is unpaid, so the tap is
        // refused with a toast and the list is emptied.
        cell(day(yesterday)).performClick();
        assertEquals(activity.getString(R.string.play_cloud_state_no), ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
        cell(day(today)).performClick();
        waitFor(() -> rows().size() == 1);
        assertEquals(shown(today, "08-00-00"), rows().get(0));
        assertEquals(monthDay(today), text(R.id.tv_month_day));
    }

    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 5 by 3 bitmap; comparing it against the saved file relies on compress giving the
        // same bytes for the same bitmap on every call.
        Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    PopupWindow popup() {
        // Null until some popup window has been shown.
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    /** Two events today (a picture, then one that is no picture); storage allowed; the first opened. */
    PopupWindow openPicture() throws Exception {
        camera(A);
        // The picture at 12:00 sorts above the 08:00 event, so it is row 0.
        event(A, today, "12-00-00", 2, png());
        event(A, today, "08-00-00", 1, new byte[]{1, 2, 3});
        start();
        waitFor(() -> rows().size() == 2);
        // Storage permission is granted only after start, just before the tap.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(0, R.id.ll_item).performClick();
        waitFor(() -> popup() != null && popup().isShowing() && ((ImageView) popup().getContentView().findViewById(R.id.imageView)).getDrawable() != null);
        return popup();
    }

    @Test
    public void eventTapAsksStorageThenDownloadsAndShowsThePicture() throws Exception {
        camera(A);
        event(A, today, "08-00-00", 1, new byte[]{1});
        start();
        waitFor(() -> rows().size() == 1);
        row(0, R.id.ll_item).performClick();
        // Without storage permission the tap asks through a dialog and opens no popup.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(popup());
        // openPicture adds A again and starts a new activity, so the list is cleared first to
        // avoid a duplicate entry.
        SystemValue.arrayList.clear();

        PopupWindow popup = openPicture();
        // Rewrites the same object only to get back its name.
        String name = event(A, today, "12-00-00", 2, png());
        // The saved file name joins the device id and the event name with no separator.
        File saved = new File(CommonUtil.getSDFilePath() + "/CY365/cloud/" + A + name + ".jpg");
        assertTrue(Arrays.equals(png(), Files.readAllBytes(saved.toPath())));
        View content = popup.getContentView();
        // A type-2 event is titled with the doorbell_fangke label, two spaces, then its date and
        // time.
        assertEquals(activity.getString(R.string.doorbell_fangke) + "  " + shown(today, "12-00-00"), ((TextView) content.findViewById(R.id.textView)).getText().toString());
        ImageView image = content.findViewById(R.id.imageView);
        assertEquals(5, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        content.findViewById(R.id.cancel).performClick();
        assertFalse(popup.isShowing());

        // Row 1's bytes are not an image, so the popup falls back to a placeholder; the wait lasts
        // until the 5-pixel picture is replaced.
        row(1, R.id.ll_item).performClick();
        waitFor(() -> popup.isShowing() && image.getDrawable() != null && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 5);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth()); // the placeholder
    }

    @Test
    public void shareSendsAChooserWithTheFileProviderUri() throws Exception {
        openPicture().getContentView().findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI from the app's FileProvider under its external pic
        // folder.
        assertTrue(uri.toString(), uri.toString().startsWith("content://com.elneren.shixipc.fileProvider/external/LDDDD/pic/"));
    }

    @Test
    public void calendarHeaderShowsTheYearAndGoesBackToToday() throws Exception {
        camera(A);
        event(A, today, "08-00-00", 1, new byte[]{1});
        start();
        waitFor(() -> rows().size() == 1);
        // Tapping the header switches to the year view: it shows the year, month cells appear and
        // day cells go away.
        activity.findViewById(R.id.tv_month_day).performClick();
        String year = new SimpleDateFormat("yyyy", Locale.US).format(today);
        assertEquals(year, text(R.id.tv_month_day));
        assertNotNull(cell(new SimpleDateFormat("yyyyMM", Locale.US).format(today)));
        assertNull(cell(day(today)));
        // fl_current returns to today's month, and the header shows month/day again.
        activity.findViewById(R.id.fl_current).performClick();
        assertNotNull(cell(day(today)));
        assertEquals(monthDay(today), text(R.id.tv_month_day));
        waitFor(() -> rows().size() == 1);
    }

    @Test
    public void deleteAsksThenOkDeletesTheObjectAndTheRowCancelKeepsIt() throws Exception {
        camera(A);
        String older = event(A, today, "08-00-00", 1, new byte[]{1});
        event(A, today, "12-00-00", 1, new byte[]{1});
        File object = new File(bucket, A + "/photos/" + day(today) + "/" + older + ".jpg");
        start();
        waitFor(() -> rows().size() == 2);
        row(1, R.id.im_del).performClick();
        // button1 closes the dialog but leaves both the object and its row.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Gives a delete time to happen, so the exists check below really shows it did not.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(object.exists());
        assertEquals(2, rows().size());
        row(1, R.id.im_del).performClick();
        // button2 removes the object from the bucket and the row from the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        waitFor(() -> !object.exists() && rows().size() == 1);
        assertEquals(shown(today, "12-00-00"), rows().get(0));
    }

    @Test
    public void playNeedsPaidThenOpensTheFirstVideoFormFound() throws Exception {
        camera(A);
        String h264 = event(A, today, "12-00-00", 1, new byte[]{1});
        String mj = event(A, today, "10-00-00", 1, new byte[]{1});
        event(A, today, "08-00-00", 1, new byte[]{1});
        event(A, yesterday, "09-00-00", 1, new byte[]{1});
        String avi = event(A, today, "06-00-00", 1, new byte[]{1});
        // Four events today sort 12, 10, 08, 06; the 12:00 one has both an h264 and an mj record,
        // the 10:00 one two numbered mj parts, 08:00 none and 06:00 an avi.
        String records = A + "/records/" + day(today) + "/";
        put(records + avi + ".avi", "A".getBytes());
        put(records + h264 + ".h264", "H".getBytes());
        put(records + h264 + ".mj", "X".getBytes());
        put(records + mj + "-1.mj", "M1".getBytes());
        put(records + mj + "-2.mj", "M2".getBytes());
        start();
        waitFor(() -> rows().size() == 4);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View content = tap(0);
        content.findViewById(R.id.buttonPlay1).performClick();
        // Playing is refused while the camera is unpaid.
        assertEquals(activity.getString(R.string.play_cloud_state_no), ShadowToast.getTextOfLatestToast());
        content.findViewById(R.id.cancel).performClick();

        try (PayServer pay = new PayServer()) {
            pay.useAsPayServer();
            pay.markPaid(A, 4, yesterday);
            Activity order = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("cameraid", A).putExtra("camera_name", "Door")).setup().get();
            // The order screen's status query records the paid state, and the calendar taps below
            // must then show it.
            waitFor(() -> ((TextView) order.findViewById(R.id.tv_cloudtime)).getText().toString().startsWith(A + "\n\n"));
        }
        // Once paid, yesterday's date lists its event instead of being refused.
        cell(day(yesterday)).performClick();
        waitFor(() -> rows().equals(Arrays.asList(shown(yesterday, "09-00-00"))));
        cell(day(today)).performClick();
        waitFor(() -> rows().size() == 4);

        // The h264 form is chosen over the mj record of the same event.
        assertVideo(tap(0), CloudVideoHActivity.class, h264 + ".h264", "H", 1);
        // The two mj parts are joined in order into the first part's file, so it reads M1M2 with
        // two parts.
        assertVideo(tap(1), CloudVideoMjActivity.class, mj + "-1.mj", "M1M2", 2);
        tap(2).findViewById(R.id.buttonPlay1).performClick();
        // An event with no record shows the No video toast.
        waitFor(() -> "No video".equals(ShadowToast.getTextOfLatestToast()));
        popup().getContentView().findViewById(R.id.cancel).performClick();
        View play = tap(3).findViewById(R.id.buttonPlay1);
        play.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The avi record is opened through an ACTION_VIEW intent, and the play button stays
        // visible.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void aChangedCameraShowsOnlyItsDatesAndARefusedListingIsAskedOnlyOnceMore() throws Exception {
        camera(A);
        event(A, yesterday, "08-00-00", 1, new byte[]{1});
        event(B, today, "07-00-00", 1, new byte[]{1});
        start();
        waitFor(() -> cell(day(yesterday)).getText().toString().contains("●"));
        // camera_old_id tells the tab which camera was replaced; afterwards only B's dates are
        // marked.
        activity.sendBroadcast(new Intent("object.newui.client.camerainforeceiver").setPackage(activity.getPackageName())
                .putExtra("cameraid", B).putExtra("camera_old_id", A));
        waitFor(() -> rows().size() == 1 && cell(day(today)).getText().toString().contains("●"));
        assertFalse(cell(day(yesterday)).getText().toString().contains("●"));

        // Renaming the bucket folder makes every later listing fail.
        assertTrue(bucket.renameTo(new File(tmp.getRoot(), "gone")));
        // Counts the listing log lines written so far, so only the new ones are checked.
        int asked = ShadowLog.getLogsForTag("OSS AyncListObjects").size();
        activity.sendBroadcast(new Intent("object.newui.client.camerainforeceiver").setPackage(activity.getPackageName())
                .putExtra("cameraid", A).putExtra("camera_old_id", B));
        waitFor(() -> ShadowLog.getLogsForTag("OSS ErrorCode").size() >= 2);
        Thread.sleep(1000);
        // After the failure exactly two listings start, and no further one within the extra
        // second.
        assertEquals(2, ShadowLog.getLogsForTag("OSS AyncListObjects").stream().skip(asked)
                .filter(l -> l.msg.startsWith("OSS---start")).count());
    }

    View tap(int row) throws Exception {
        row(row, R.id.ll_item).performClick();
        // Waits for the popup of the tapped row and returns its content view.
        waitFor(() -> popup().isShowing());
        return popup().getContentView();
    }

    void assertVideo(View content, Class<?> screen, String file, String data, int parts) throws Exception {
        // Reads the title before playing, because the next screen must receive it as camera_name.
        String title = ((TextView) content.findViewById(R.id.textView)).getText().toString();
        content.findViewById(R.id.buttonPlay1).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The record is downloaded to the cloud folder as device id plus file name, with no
        // separator.
        File saved = new File(CommonUtil.getSDFilePath() + "/CY365/cloud/" + A + file);
        assertEquals(saved.getPath(), next.getStringExtra("filepath"));
        assertEquals(data, new String(Files.readAllBytes(saved.toPath())));
        assertEquals(title, next.getStringExtra("camera_name"));
        assertEquals(parts, next.getIntExtra("video_size", 0));
        // Closes the popup, so the next tap opens a fresh one.
        content.findViewById(R.id.cancel).performClick();
    }
}
