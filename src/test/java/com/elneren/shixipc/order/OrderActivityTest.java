/*
 * Robolectric tests of the cloud-storage purchase screen, run against local pay and push servers
 * that start in setUp and close in tearDown. open() launches the screen with a camera id and name,
 * then waits until the package rows are filled. Tests then drive touches, clicks, dialog rows and
 * the swipe-refresh listener. They check labels, toasts, shared preferences, NativeCaller.sent and
 * what the servers recorded. Network work finishes off the main thread, so waitFor polls with real
 * sleeps and main-looper idling.
 */
package com.elneren.shixipc.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elneren.shixipc.R;
import com.elneren.shixipc.activity.ClouDateActivity;
import com.elneren.shixipc.system.ContentCommon;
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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import object.p2pipcam.nativecaller.NativeCaller;
import standin.LoopbackHttpServer;
import standin.PayServer;
import standin.PushServer;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    private Context APP;
    private PayServer pay;
    private PushServer push;

    /** Idles the main looper until done() holds (at most 20 s). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // This polls at most 400 times at 50 ms, which is 20 s. The final assertion re-evaluates
        // done(), so a condition that holds only after the last try still passes.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    @Before
    public void setUp() throws Exception {
        APP = RuntimeEnvironment.getApplication();
        pay = new PayServer();
        pay.useAsPayServer();
        push = new PushServer();
        push.useAsPushServer();
        // statusQueries expects this id to be the phone registered with the push server for the
        // paid camera.
        SystemValue.strUUID = "phone-1";
    }

    @After
    public void tearDown() throws Exception {
        pay.close();
        push.close();
    }

    private static OrderActivity open(String did) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("cameraid", did).putExtra("camera_name", "Door");
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        // The screen is ready once the cloud section is visible and either row 0 or the renewal
        // row 4 has a name; row 4 alone is filled when only renewal is offered.
        waitFor(() -> a.findViewById(R.id.ll_cloudTime).getVisibility() == View.VISIBLE
                && (text(a, R.id.tv_name0).length() > 0 || text(a, R.id.tv_name4).length() > 0));
        return a;
    }

    private static String text(OrderActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void packagesFillTheRowsFromTheOffsetOfTheCameraKind() throws Exception {
        OrderActivity a = open("SHIX-000001-AAAAA");
        // A SHIX camera gets the "Standard" packages with row 4 hidden, while a DGB camera starts
        // with "Dual-lens" and a DGK camera with "HD".
        assertEquals("Standard 30 days", text(a, R.id.tv_name0));
        assertEquals("Standard 365 days", text(a, R.id.tv_name3));
        assertEquals("¥:26.9/90天", text(a, R.id.tv_salesPrice1));
        assertEquals(View.GONE, a.findViewById(R.id.rl_cloud4).getVisibility());
        assertEquals("Dual-lens 30 days", text(open("DGB-000001-AAAAA"), R.id.tv_name0));
        assertEquals("HD 30 days", text(open("DGK-000001-AAAAA"), R.id.tv_name0));
    }

    @Test
    public void anOverdueTrialShowsOnlyTheRenewalRow() throws Exception {
        CommonUtil.SaveCommonShare(APP, "isCloudL", null, 1);
        CommonUtil.SaveCommonShare(APP, "cloudLDays", null, 7);
        // The add time is saved in epoch seconds, 10 days ago. Ten days exceeds the 7-day trial,
        // so the trial is overdue.
        CommonUtil.SaveCommonShare(APP, "SHIX-000001-AAAAA" + "addnow", null,
                (int) (System.currentTimeMillis() / 1000 - 10 * 86400));
        OrderActivity a = open("SHIX-000001-AAAAA");
        assertEquals(View.GONE, a.findViewById(R.id.rl_cloud0).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_cloud4).getVisibility());
        assertEquals("Renewal 30 days", text(a, R.id.tv_name4));
        // Only the renewal row is shown, and its ¥6.9 total appears without a tap.
        assertEquals(a.getString(R.string.play_cloud_total) + "： ¥6.9", text(a, R.id.tv_allprice));
    }

    @Test
    public void buyNeedsAPackageThenAlipayOrdersFromThePayServerAndShowsTheResult() throws Exception {
        OrderActivity a = open("SHIX-000002-BBBBB");
        a.findViewById(R.id.tvCloudSure).performClick();
        assertEquals("请选择购买套餐", ShadowToast.getTextOfLatestToast());

        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN touch selects row 1, which sets the ¥26.9 total and the "Standard 90
        // days" summary.
        a.findViewById(R.id.rl_cloud1).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(a.getString(R.string.play_cloud_total) + "： ¥26.9", text(a, R.id.tv_allprice));
        assertEquals(a.getString(R.string.play_cloud_select) + " Standard 90 days\n"
                + a.getString(R.string.play_cloud_combo_time) + ":90天", text(a, R.id.tv_allshow));
        a.findViewById(R.id.tvCloudSure).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.ll_content)).getChildAt(0).performClick();
        // The test expects the payment to end with the failure toast, while one unpaid order for
        // spuId 2 still reaches the pay server.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, pay.orders("SHIX-000002-BBBBB").size());
        assertEquals(2, pay.orders("SHIX-000002-BBBBB").get(0).getInt("spuId"));
        assertEquals(PayServer.UNPAID, pay.orders("SHIX-000002-BBBBB").get(0).getString("orderStatus"));
    }

    @Test
    public void aPayServerThatCantBeReachedFailsThePaymentAndTheStatusQueryRetriesOnlyWhileTheScreenLives() throws Exception {
        OrderActivity a = open("SHIX-000007-GGGGG");
        long now = SystemClock.uptimeMillis();
        a.findViewById(R.id.rl_cloud1).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        a.findViewById(R.id.tvCloudSure).performClick();
        // The pay server is closed after the sheet is shown but before a row is picked, so the
        // order request has no server to reach.
        pay.close();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_content)).getChildAt(0).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        AtomicInteger asked = new AtomicInteger();
        try (LoopbackHttpServer down = new LoopbackHttpServer(r -> {
            asked.incrementAndGet();
            return LoopbackHttpServer.Response.of(503, "text/plain", "down");
        })) {
            // This property points the status query at the server that always answers 503; asked
            // counts its requests.
            System.setProperty("nativecaller.pay.211", "http://127.0.0.1:" + down.getPort() + "/orders/status?orderNo=");
            // A saved order id makes the new screen query its status on creation.
            CommonUtil.SaveCommonShare(APP, "wxorderid", "WX0002", 0);
            ActivityController<OrderActivity> b = Robolectric.buildActivity(OrderActivity.class,
                    new Intent(APP, OrderActivity.class).putExtra("cameraid", "SHIX-000007-GGGGG")).setup();
            Thread.sleep(1000);
            assertEquals(1, asked.get());
            // The first query arrives within a real second; advancing the main looper 2 s triggers
            // exactly one retry.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(1000);
            assertEquals(2, asked.get());
            b.pause().stop().destroy();
            // After destroy, another 3 s brings no new query, so the count stays at 2.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Thread.sleep(1000);
            assertEquals(2, asked.get());
        }
    }

    @Test
    public void statusQueriesTheSavedOrderThenShowsThePaidPeriodAndSetsUpTheCamera() throws Exception {
        String did = "SHIX-000003-CCCCC";
        CommonUtil.SaveCommonShare(APP, "wxorderid", "WX0001", 0);
        OrderActivity a = open(did);
        assertEquals("Door(" + did + ")\n" + a.getString(R.string.play_cloud_state_no), text(a, R.id.tv_cloudtime));
        assertEquals(0, CommonUtil.GetCommonShareIntValue(APP, did + "Cloud", -1));
        // The unknown saved order is reported in a toast with its id, sets the cloud days to 0 and
        // clears the saved id to "".
        assertEquals("WX0001\nno such order", ShadowToast.getTextOfLatestToast());
        assertEquals("", CommonUtil.GetCommonShareStringValue(APP, "wxorderid", null));

        NativeCaller.sent.clear();
        Date paid = new Date(System.currentTimeMillis() - 86400000L);
        // The camera is marked paid a day ago with package 4, which the assertions below tie to
        // 366 days.
        pay.markPaid(did, 4, paid);
        // Reflection reads SwipeRefreshLayout's private mListener, so onRefresh can be called
        // directly without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.swip_refresh_layout))).onRefresh();
        // The wait covers both the paid-period label and the push registration, which finish
        // separately.
        waitFor(() -> text(a, R.id.tv_cloudtime).startsWith(did + "\n\n") && !push.phones(did).isEmpty());
        SimpleDateFormat day = new SimpleDateFormat("yyyy年MM月dd日");
        // The end date is the paid date plus 366 days, in the same day format the label uses.
        assertEquals(did + "\n\n" + a.getString(R.string.play_cloud_star_time) + ":" + day.format(paid) + "\n\n"
                + a.getString(R.string.play_cloud_end_time) + ":" + day.format(new Date(paid.getTime() + 366 * 86400000L)),
                text(a, R.id.tv_cloudtime));
        assertEquals(366, CommonUtil.GetCommonShareIntValue(APP, did + "Cloud", 0));
        // The refresh sends three NativeCaller commands, and the third carries the 366 days.
        assertEquals(3, NativeCaller.sent.size());
        assertTrue(NativeCaller.sent.get(2).contains("\"days\":366"));
        assertEquals("phone-1", push.phones(did).get(0));
    }

    @Test
    public void orderFormOpensWithoutOrdersOtherwiseTheSupportDialogCopiesTheId() throws Exception {
        OrderActivity a = open("SHIX-000004-DDDDD");
        a.findViewById(R.id.tv_order_form).performClick();
        Intent form = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("SHIX-000004-DDDDD", form.getStringExtra("strDid"));
        assertEquals("https://www.payserver.example", form.getStringExtra("urlTitle"));
        a.findViewById(R.id.cloud_remove).performClick();
        Intent dates = shadowOf(a).getNextStartedActivity();
        assertEquals(ClouDateActivity.class.getName(), dates.getComponent().getClassName());
        assertEquals("SHIX-000004-DDDDD", dates.getStringExtra("cameraid"));
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());

        // For a camera with a paid order, the order form opens no screen; instead, the dialog's
        // positive button copies "Support000000" to the clipboard.
        pay.markPaid("SHIX-000005-EEEEE", 1, new Date(System.currentTimeMillis() - 10 * 86400000L));
        OrderActivity b = open("SHIX-000005-EEEEE");
        waitFor(() -> text(b, R.id.tv_cloudtime).startsWith("SHIX"));
        b.findViewById(R.id.tv_order_form).performClick();
        assertNull(shadowOf(b).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        ClipboardManager cm = (ClipboardManager) APP.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Support000000", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pushTokenAsksHmsOnAHuaweiPhoneElseMiPush() throws Exception {
        ContentCommon.XM_REGID = "old";
        // On a HUAWEI phone the HMS request fails and logs under SHIXS, leaving XM_REGID as it
        // was. On Xiaomi, XM_REGID is already null when open() returns.
        ShadowBuild.setManufacturer("HUAWEI");
        open("SHIX-000006-FFFFF");
        waitFor(() -> ShadowLog.getLogsForTag("SHIXS").stream().anyMatch(l -> l.msg.contains("get token failed")));
        assertEquals("old", ContentCommon.XM_REGID);
        ShadowBuild.setManufacturer("Xiaomi");
        open("SHIX-000006-FFFFF");
        assertNull(ContentCommon.XM_REGID);
    }
}
