/*
 * Stand-in for Aliyun OSS (the object storage the cloud screens read): buckets are the folders
 * under a root folder and an object is the file root/<bucket>/<key>. It answers ListObjects
 * (prefix, marker, max-keys), GetObject, HeadObject and DeleteObject from that folder, on
 * loopback. The app's endpoints are fixed host names (<bucket>.oss-....aliyuncs.com): useAsProxy()
 * sends the JVM's connections to those hosts through this server as their proxy, so the bucket is
 * the first label of the host asked for. https is served over TLS with a throwaway certificate for
 * the endpoints' hosts, made at run time, that the run's default trust store is set to.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;

public class OssServer implements java.io.Closeable {

    /** The port of the OssServer that useAsProxy was last called on. */
    private static volatile int proxyPort;
    private static boolean routed;

    private final File root;
    private final LoopbackHttpServer server;
    private final File keyStore;

    /** Buckets are the folders under root; an object is the file root/<bucket>/<key>. */
    public OssServer(File root) throws Exception {
        this.root = root;
        List<String> hosts = new ArrayList<>();
        for (String endpoint : new String[]{"oss-cn-hongkong", "oss-cn-shenzhen", "oss-ap-south-1", "oss-ap-southeast-1"}) {
            hosts.add(endpoint + ".aliyuncs.com"); // the SDK checks the certificate against the endpoint's host
            hosts.add("*." + endpoint + ".aliyuncs.com");
        }
        keyStore = LoopbackHttpServer.keyStore("oss", hosts.toArray(new String[0]));
        server = new LoopbackHttpServer(this::handle);
        server.setTls(LoopbackHttpServer.tls(keyStore));
    }

    public int getPort() {
        return server.getPort();
    }

    /** Makes this server the proxy for the hosts under aliyuncs.com, so the OSS SDK's requests for
        http(s)://<bucket>.<endpoint host>/... reach it, and sets the default trust store to its
        certificate and the default host name verifier to one that checks names as Android's does
        (set before the OSSClient is built). */
    public void useAsProxy() {
        proxyPort = getPort();
        synchronized (OssServer.class) {
            if (!routed) {
                ProxySelector other = ProxySelector.getDefault();
                ProxySelector.setDefault(new ProxySelector() {
                    @Override
                    public List<Proxy> select(URI uri) {
                        return uri.getHost() != null && uri.getHost().endsWith(".aliyuncs.com")
                                ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxyPort)))
                                : other.select(uri);
                    }

                    @Override
                    public void connectFailed(URI uri, SocketAddress address, IOException e) {
                        other.connectFailed(uri, address, e);
                    }
                });
                routed = true;
            }
        }
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(LoopbackHttpServer.PASS));
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
    }

    @Override
    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private LoopbackHttpServer.Response handle(LoopbackHttpServer.Request r) throws Exception {
        String bucket = r.host.split("\\.")[0];
        File dir = new File(root, bucket);
        String key = r.path.length() > 1 ? r.path.substring(1) : "";
        if (!dir.isDirectory()) {
            return error(404, "NoSuchBucket", "The specified bucket does not exist.", bucket, key);
        }
        if (key.isEmpty() && r.method.equals("GET")) {
            return list(bucket, dir, r);
        }
        File f = new File(dir, key);
        if (r.method.equals("DELETE")) {
            if (f.isFile()) {
                Files.delete(f.toPath());
            }
            return withId(new LoopbackHttpServer.Response(), 204);
        }
        if (!f.isFile()) {
            return error(404, "NoSuchKey", "The specified key does not exist.", bucket, key);
        }
        byte[] data = Files.readAllBytes(f.toPath());
        LoopbackHttpServer.Response resp = withId(new LoopbackHttpServer.Response(), 200);
        String type = URLConnection.guessContentTypeFromName(f.getName());
        resp.headers.put("Content-Type", type != null ? type : "application/octet-stream");
        resp.headers.put("ETag", "\"" + md5(data) + "\"");
        resp.headers.put("Last-Modified", httpDate(f.lastModified()));
        resp.headers.put("Content-Length", String.valueOf(data.length));
        resp.body = data;
        return resp;
    }

    private LoopbackHttpServer.Response list(String bucket, File dir, LoopbackHttpServer.Request r) throws Exception {
        String prefix = r.param("prefix") != null ? r.param("prefix") : "";
        String marker = r.param("marker") != null ? r.param("marker") : "";
        int maxKeys = r.param("max-keys") != null ? Integer.parseInt(r.param("max-keys")) : 100;
        List<String> keys = new ArrayList<>();
        collect(dir, "", keys);
        keys.sort(null);
        StringBuilder contents = new StringBuilder();
        int n = 0;
        String last = null;
        boolean truncated = false;
        for (String k : keys) {
            if (!k.startsWith(prefix) || k.compareTo(marker) <= 0) {
                continue;
            }
            if (n == maxKeys) {
                truncated = true;
                break;
            }
            File f = new File(dir, k);
            contents.append("<Contents><Key>").append(xml(k)).append("</Key><LastModified>")
                    .append(isoDate(f.lastModified())).append("</LastModified><ETag>&quot;")
                    .append(md5(Files.readAllBytes(f.toPath()))).append("&quot;</ETag><Type>Normal</Type><Size>")
                    .append(f.length()).append("</Size><StorageClass>Standard</StorageClass></Contents>");
            last = k;
            n++;
        }
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult><Name>" + xml(bucket)
                + "</Name><Prefix>" + xml(prefix) + "</Prefix><Marker>" + xml(marker) + "</Marker><MaxKeys>"
                + maxKeys + "</MaxKeys><Delimiter></Delimiter><IsTruncated>" + truncated + "</IsTruncated>"
                + (truncated ? "<NextMarker>" + xml(last) + "</NextMarker>" : "") + contents + "</ListBucketResult>";
        return withId(LoopbackHttpServer.Response.of(200, "application/xml", body), 200);
    }

    private static void collect(File dir, String base, List<String> keys) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, base + f.getName() + "/", keys);
            } else {
                keys.add(base + f.getName());
            }
        }
    }

    private static LoopbackHttpServer.Response error(int status, String code, String message, String bucket, String key) {
        String id = UUID.randomUUID().toString();
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + id + "</RequestId><HostId>" + xml(bucket) + ".oss</HostId><Key>"
                + xml(key) + "</Key></Error>";
        return LoopbackHttpServer.Response.of(status, "application/xml", body).header("x-oss-request-id", id);
    }

    private static LoopbackHttpServer.Response withId(LoopbackHttpServer.Response r, int status) {
        r.status = status;
        r.headers.put("x-oss-request-id", UUID.randomUUID().toString());
        return r;
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static String httpDate(long t) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(t));
    }

    private static String isoDate(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(t));
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
