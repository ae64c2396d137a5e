/*
 * Robolectric tests of ClouDateActivity, which lists a camera's cloud recording dates read from an
 * object store that an OssServer serves from a temporary directory. setUp lays out keys as
 * bucket/device/dates/yyyyMMdd empty files, routes HTTP through the server as a proxy and sets the
 * nativecaller system properties that the activity forwards as access keys. open builds the
 * activity for one device id and blocks until the date list is filled or the activity finishes.
 * The tests cover which bucket an id maps to, the newest-first order, and how a tapped row depends
 * on the paid state that OrderActivity's status query records.
 */
package com.elneren.shixipc.activity;

import static com.elneren.shixipc.order.OrderActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.shixipc.R;
import com.elneren.shixipc.order.OrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import standin.OssServer;
import standin.PayServer;

@RunWith(RobolectricTestRunner.class)
public class ClouDateActivityTest {

    private File root;
    private OssServer oss;

    @Before
    public void setUp() throws Exception {
        // The directory is created under the working directory's target folder.
        root = Files.createTempDirectory(new File("target").toPath(), "oss").toFile();
        for (String key : new String[]{"hdwificam/DGK-123456-ABCDE", "shixdev/SHIX-654321-XYZAB"}) {
            new File(root, key + "/dates").mkdirs();
            new File(root, key + "/dates/20261201").createNewFile();
            new File(root, key + "/dates/20261215").createNewFile();
        }
        // A DGK id with a different date also exists in the shixdev bucket, so the first test's
        // two dates prove that a DGK id is read from hdwificam only.
        new File(root, "shixdev/DGK-123456-ABCDE/dates").mkdirs();
        new File(root, "shixdev/DGK-123456-ABCDE/dates/20260101").createNewFile();
        oss = new OssServer(root);
        oss.useAsProxy();
        // Each property is set to "standin-" plus its own name, so the extras checked later show
        // which pair the activity picked.
        for (String k : new String[]{"key", "ser", "key1.1", "ser1.1"}) {
            System.setProperty("nativecaller." + k, "standin-" + k);
        }
    }

    @After
    public void tearDown() {
        oss.close();
    }

    private static ClouDateActivity open(String did) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClouDateActivity.class);
        intent.putExtra("cameraid", did).putExtra("camera_name", "Door");
        ClouDateActivity a = Robolectric.buildActivity(ClouDateActivity.class, intent).setup().get();
        // Done either when the activity finishes, as it does for an unknown id, or once the list
        // has an adapter.
        waitFor(() -> a.isFinishing() || ((ListView) a.findViewById(R.id.piclistview)).getAdapter() != null);
        return a;
    }

    private static String row(ClouDateActivity a, int i) {
        ListView list = a.findViewById(R.id.piclistview);
        // Builds a fresh row view with no recycled view and assumes the row is a TextView.
        return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
    }

    private static Intent tap(ClouDateActivity a, int i) {
        ListView list = a.findViewById(R.id.piclistview);
        // Passes the row's index as both position and id, then returns the intent the tap started,
        // or null.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void listsTheCameraDatesNewestFirstFromItsBucketAndHidesTheBannerWithNoAd() throws Exception {
        // A lower-case id without dashes still resolves to the DGK bucket and lists its two dates,
        // newest first.
        ClouDateActivity a = open("dgk123456abcde");
        assertEquals(2, ((ListView) a.findViewById(R.id.piclistview)).getAdapter().getCount());
        assertEquals("20261215", row(a, 0));
        assertEquals("20261201", row(a, 1));
        assertEquals(View.GONE, a.findViewById(R.id.express_container).getVisibility());
        // The title is the camera name, two spaces, then the cloud log label.
        assertEquals("Door  " + a.getString(R.string.cloud_log), ((TextView) a.findViewById(R.id.tv_camera_setting)).getText());

        a = open("SHIX-654321-XYZAB");
        assertEquals(2, ((ListView) a.findViewById(R.id.piclistview)).getAdapter().getCount());
        // An id of neither form closes the screen.
        assertTrue(open("1234567890AB").isFinishing());
    }

    @Test
    public void unpaidRowZeroOpensTheDayAndOtherRowsThePurchaseScreen() throws Exception {
        ClouDateActivity a = open("SHIX-654321-XYZAB");
        // Without payment, row 0 (the newest date) still opens the day, carrying the bucket name
        // and the key1.1 and ser1.1 property values.
        Intent day = tap(a, 0);
        assertEquals(CloudLogActivity.class.getName(), day.getComponent().getClassName());
        assertEquals("20261215", day.getStringExtra("cloud_date"));
        assertEquals("shixdev", day.getStringExtra("OsName"));
        assertEquals("standin-key1.1", day.getStringExtra("OsID"));
        assertEquals("standin-ser1.1", day.getStringExtra("OsSe"));
        assertEquals("https://oss-cn-shenzhen.aliyuncs.com", day.getStringExtra("OsPoint"));
        // Any other row sends an unpaid camera to the purchase screen for that same id.
        Intent order = tap(a, 1);
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("SHIX-654321-XYZAB", order.getStringExtra("cameraid"));
    }

    @Test
    public void paidAfterTheStatusQueryEveryRowOpensTheDay() throws Exception {
        try (PayServer pay = new PayServer()) {
            pay.useAsPayServer();
            // Marks the camera paid with 4 and today's date; the order screen's status text starts
            // with the id and a newline once its query has returned.
            pay.markPaid("SHIX-654321-XYZAB", 4, new Date());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
            intent.putExtra("cameraid", "SHIX-654321-XYZAB");
            OrderActivity order = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
            waitFor(() -> ((TextView) order.findViewById(R.id.tv_cloudtime)).getText().toString().startsWith("SHIX-654321-XYZAB\n"));
        }
        // The pay server is closed by now, so row 1 opens the day only because the earlier status
        // query's result outlives it.
        Intent day = tap(open("SHIX-654321-XYZAB"), 1);
        assertEquals(CloudLogActivity.class.getName(), day.getComponent().getClassName());
        assertEquals("20261201", day.getStringExtra("cloud_date"));
    }
}
