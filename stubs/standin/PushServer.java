/*
 * Stand-in for the app's push server, which can't be had here: a small working one on loopback.
 * Phones register for a device's pushes (POST /push/register, from BaseActivity.RegistCyPush);
 * POST /push/send sends a message to the phones registered for its app_id (the device id). The
 * phone push services themselves can't be reached, so a sent message is kept in each phone's
 * inbox here. Both calls carry the server's secret as "Authorization: Bearer <secret>"; the
 * secret is the setting pushserver.secret (default: the placeholder the app's code sends).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer implements Closeable {

    private final LoopbackHttpServer http;
    /** app_id -> uuids of the phones registered for it. */
    private final Map<String, List<String>> phones = new ConcurrentHashMap<>();
    /** uuid -> messages sent to that phone. */
    private final Map<String, List<String>> inbox = new ConcurrentHashMap<>();

    public PushServer() throws IOException {
        http = new LoopbackHttpServer(this::handle);
    }

    public int getPort() {
        return http.getPort();
    }

    /** Points CommonAppUtil.getDeuIp()/getDeuPort() at this server. */
    public void useAsPushServer() {
        System.setProperty("shix.push.ip", "127.0.0.1");
        System.setProperty("shix.push.port", String.valueOf(getPort()));
    }

    public List<String> phones(String appId) {
        return phones.getOrDefault(appId, new ArrayList<>());
    }

    public List<String> inbox(String uuid) {
        return inbox.getOrDefault(uuid, new ArrayList<>());
    }

    private LoopbackHttpServer.Response handle(LoopbackHttpServer.Request r) throws Exception {
        String secret = System.getProperty("pushserver.secret", "YOUR_PUSH_SECRET");
        if (!("Bearer " + secret).equals(r.headers.get("authorization"))) {
            return answer(401, new JSONObject().put("code", 401).put("msg", "bad secret"));
        }
        JSONObject in = new JSONObject(r.bodyText());
        String appId = in.optString("app_id");
        if (appId.isEmpty()) {
            return answer(400, new JSONObject().put("code", 400).put("msg", "no app_id"));
        }
        if (r.path.equals("/push/register")) {
            List<String> list = phones.computeIfAbsent(appId, k -> new CopyOnWriteArrayList<>());
            String uuid = in.optString("uuid");
            if (!list.contains(uuid)) {
                list.add(uuid);
            }
            return answer(200, new JSONObject().put("code", 0).put("app_id", appId).put("phones", list.size()));
        }
        if (r.path.equals("/push/send")) {
            List<String> to = phones(appId);
            for (String uuid : to) {
                inbox.computeIfAbsent(uuid, k -> new CopyOnWriteArrayList<>()).add(in.toString());
            }
            return answer(200, new JSONObject().put("code", 0).put("app_id", appId)
                    .put("msg_type", in.optInt("msg_type")).put("sent", to.size()).put("phones", new JSONArray(to)));
        }
        return answer(404, new JSONObject().put("code", 404).put("msg", "no such path"));
    }

    private static LoopbackHttpServer.Response answer(int status, JSONObject body) {
        return LoopbackHttpServer.Response.of(status, "application/json", body.toString());
    }

    @Override
    public void close() throws IOException {
        http.close();
    }
}
