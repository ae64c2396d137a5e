/*
 * Stand-in for the app's pay server (cloud-storage packages and orders), which can't be had here:
 * a small working one on loopback. Its packages come from the data file it ships with
 * (stubs/standin/pay-packages.json, or the setting payserver.packages). It makes orders
 * (Alipay appPay, WeChat), answers an order's status and lists a device's orders. The payment
 * services can't be reached, so an order stays unpaid; a device has a paid order only when a
 * test's own call marks it paid (markPaid).
 * useAsPayServer() points the app at it: the nativecaller.pay.* settings for the URLs that
 * NativeCaller.SHIXGetAPPPay(210..213) gives, and https.proxyHost/https.proxyPort for the fixed
 * https://www.payserver.example URLs, served over TLS with a throwaway certificate made at run
 * time that the run's HTTPS client is set to trust.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class PayServer implements Closeable {

    public static final String PAID = "支付成功";
    public static final String UNPAID = "待支付";

    private final LoopbackHttpServer http;
    private final JSONArray packages;
    private final List<JSONObject> orders = new CopyOnWriteArrayList<>();
    private final AtomicInteger next = new AtomicInteger(1);
    private final SSLContext tls;

    public PayServer() throws Exception {
        packages = new JSONArray(new String(Files.readAllBytes(new File(
                System.getProperty("payserver.packages", "stubs/standin/pay-packages.json")).toPath()), StandardCharsets.UTF_8));
        tls = LoopbackHttpServer.tls(LoopbackHttpServer.keyStore("payserver", "www.payserver.example", "payserver.example"));
        http = new LoopbackHttpServer(this::handle);
        http.setTls(tls);
    }

    public int getPort() {
        return http.getPort();
    }

    /** Points SHIXGetAPPPay(210..213) and the https pay URLs at this server. */
    public void useAsPayServer() {
        String base = "http://127.0.0.1:" + getPort();
        System.setProperty("nativecaller.pay.210", base + "/packages");
        System.setProperty("nativecaller.pay.211", base + "/orders/status?orderNo=");
        System.setProperty("nativecaller.pay.212", base + "/orders/device?deviceId=");
        System.setProperty("nativecaller.pay.213", base + "/wxpay/appPay");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(getPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** The test's own call: the device has paid for package spuId at payTime. */
    public void markPaid(String did, int spuId, Date payTime) throws Exception {
        JSONObject order = newOrder(did, spuId, "");
        order.put("orderStatus", PAID).put("payTime", time(payTime));
    }

    /** The orders made for a device, oldest first. */
    public List<JSONObject> orders(String did) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : orders) {
            if (o.optString("deviceId").equals(did)) {
                list.add(o);
            }
        }
        return list;
    }

    private LoopbackHttpServer.Response handle(LoopbackHttpServer.Request r) throws Exception {
        switch (r.path) {
            case "/packages":
                return ok(new JSONObject().put("data", packages));
            case "/alipay/appPay": {
                LoopbackHttpServer.Request form = form(r.bodyText());
                JSONObject order = newOrder(form.param("deviceId"), Integer.parseInt(form.param("spuId")), form.param("supplier"));
                if (order == null) {
                    return answer(1, "no such package");
                }
                String info = "out_trade_no=" + order.getString("orderNo") + "&subject=" + order.getString("goodsName")
                        + "&total_amount=" + order.getString("orderAmount") + "&seller_id=payserver.example";
                return ok(new JSONObject().put("data", new JSONObject().put("orderNo", order.getString("orderNo")).put("orderInfo", info)));
            }
            case "/wxpay/appPay": {
                LoopbackHttpServer.Request form = form(r.bodyText());
                JSONObject order = newOrder(form.param("deviceId"), Integer.parseInt(form.param("spuId")), form.param("supplier"));
                if (order == null) {
                    return answer(1, "no such package");
                }
                return ok(new JSONObject().put("data", new JSONObject().put("orderNo", order.getString("orderNo"))
                        .put("prepayid", order.getString("orderNo")).put("package", "Sign=WXPay")
                        .put("noncestr", Long.toHexString(System.nanoTime())).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))));
            }
            case "/orders/status":
                for (JSONObject o : orders) {
                    if (o.getString("orderNo").equals(r.param("orderNo"))) {
                        return ok(new JSONObject().put("msg", o.getString("orderStatus")).put("data", o));
                    }
                }
                return answer(1, "no such order");
            case "/orders/device":
                return ok(new JSONObject().put("data", new JSONArray(orders(r.param("deviceId")))));
            default:
                return LoopbackHttpServer.Response.of(404, "application/json", "{\"code\":404,\"msg\":\"no such path\"}");
        }
    }

    private JSONObject newOrder(String did, int spuId, String supplier) throws Exception {
        for (int i = 0; i < packages.length(); i++) {
            JSONObject p = packages.getJSONObject(i);
            if (p.getInt("spuId") == spuId) {
                JSONObject order = new JSONObject().put("orderNo", "P" + System.currentTimeMillis() + next.getAndIncrement())
                        .put("deviceId", did).put("spuId", spuId).put("goodsName", p.getString("name"))
                        .put("goodsDay", p.getString("goodsDay")).put("orderAmount", p.getString("salesPrice"))
                        .put("supplier", supplier).put("orderStatus", UNPAID).put("createTime", time(new Date()))
                        .put("payTime", "");
                orders.add(order);
                return order;
            }
        }
        return null;
    }

    /** A form body, read like a query string. */
    private static LoopbackHttpServer.Request form(String body) {
        LoopbackHttpServer.Request r = new LoopbackHttpServer.Request();
        r.query = body;
        return r;
    }

    private static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    private static LoopbackHttpServer.Response answer(int code, String msg) throws Exception {
        return ok(new JSONObject().put("code", code).put("msg", msg));
    }

    /** Every answer is 200 with a JSON body: the app reads "code"/"msg"/"data". */
    private static LoopbackHttpServer.Response ok(JSONObject body) throws Exception {
        if (!body.has("code")) {
            body.put("code", 0);
        }
        if (!body.has("msg")) {
            body.put("msg", "ok");
        }
        return LoopbackHttpServer.Response.of(200, "application/json", body.toString());
    }

    @Override
    public void close() throws IOException {
        http.close();
    }
}
