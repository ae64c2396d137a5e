/*
 * Part of the stand-ins for the servers the app talks to (push, pay, Aliyun OSS), which can't be
 * had here: a small HTTP/1.1 server on loopback. It takes requests in origin form ("/path") and in
 * the absolute form that a client sends to a proxy ("http://host/path"), so a run can point the
 * app's fixed host names at it with the JVM's proxy settings. A CONNECT (https
 * through the proxy) is answered and, once setTls gave it a context, served over TLS. Header names
 * go out exactly as given. Connections are kept alive.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Each accepted connection is served on its own daemon thread, where serve reads a request line,
 * lower-cased headers and a chunked or Content-Length body into a Request, passes it to the one
 * Handler and writes its Response; a handler exception becomes a 500 with the exception text as
 * body. A CONNECT wraps the same socket in a server-side SSLSocket and serves it recursively, with
 * the CONNECT target's host in place of the Host header. tls loads the file that keyStore makes
 * with the JDK's keytool.
 */
public class LoopbackHttpServer implements Closeable {

    public static class Request {
        public String method;
        /** The host the client asked for (absolute form, CONNECT or the Host header). */
        public String host;
        public String path;
        public String query = "";
        /** Header names in lower case. */
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        /** A query parameter, decoded; null when absent. */
        public String param(String name) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                if (decode(k).equals(name)) {
                    return eq < 0 ? "" : decode(pair.substring(eq + 1));
                }
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static class Response {
        public int status;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public static Response of(int status, String contentType, String body) {
            Response r = new Response();
            r.status = status;
            r.headers.put("Content-Type", contentType);
            r.body = body.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** The password of the key stores that keyStore makes. */
    public static final char[] PASS = "standin".toCharArray();

    /** A throwaway key and certificate for these host names, made once per run and name, in a
        PKCS12 key store (password PASS) that a client can also trust. */
    public static synchronized File keyStore(String name, String... hosts) throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), name + "-" + ProcessHandle.current().pid() + ".p12");
        if (!f.exists()) {
            StringBuilder san = new StringBuilder("SAN=");
            for (String h : hosts) {
                san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
            }
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=" + hosts[0], "-ext", san.toString(),
                    "-keystore", f.getPath(), "-storetype", "PKCS12", "-storepass", "standin", "-keypass", "standin")
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            f.deleteOnExit();
        }
        return f;
    }

    /** A TLS context with the key in a key store that keyStore made, trusting that key's certificate. */
    public static SSLContext tls(File keyStore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    private final ServerSocket server;
    private final Handler handler;
    private volatile SSLContext tls;

    public LoopbackHttpServer(Handler handler) throws IOException {
        this.handler = handler;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "stand-in-http-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Serves tunnels opened with CONNECT over TLS with this context. */
    public void setTls(SSLContext context) {
        tls = context;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s, null), "stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket, String tunnelHost) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            while (true) {
                String line = readLine(in);
                if (line == null || line.isEmpty()) {
                    return;
                }
                String[] parts = line.split(" ");
                Request r = new Request();
                r.method = parts[0];
                String target = parts[1];
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int c = h.indexOf(':');
                    r.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
                }
                if (r.method.equals("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    // Without a TLS context the 200 is sent and the connection then closed,
                    // whereas a real proxy would relay the tunnel's bytes to the target host.
                    if (tls == null) {
                        return;
                    }
                    SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, null, s.getPort(), true);
                    ssl.setUseClientMode(false);
                    serve(ssl, target.split(":")[0]);
                    return;
                }
                r.host = tunnelHost != null ? tunnelHost : r.headers.getOrDefault("host", "").split(":")[0];
                if (target.startsWith("http://") || target.startsWith("https://")) {
                    int slash = target.indexOf('/', target.indexOf("//") + 2);
                    r.host = target.substring(target.indexOf("//") + 2, slash < 0 ? target.length() : slash).split(":")[0];
                    target = slash < 0 ? "/" : target.substring(slash);
                }
                int q = target.indexOf('?');
                r.path = decode(q < 0 ? target : target.substring(0, q));
                if (q >= 0) {
                    r.query = target.substring(q + 1);
                }
                r.body = readBody(in, r.headers);
                Response resp;
                try {
                    resp = handler.handle(r);
                } catch (Exception e) {
                    resp = Response.of(500, "text/plain", String.valueOf(e));
                }
                writeResponse(out, r, resp);
                // Only an explicit Connection: close ends the loop, so HTTP/1.0 clients, which the
                // standard closes by default, are kept open too.
                if ("close".equalsIgnoreCase(r.headers.get("connection"))) {
                    return;
                }
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0;
                 n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                body.write(in.readNBytes(n));
                readLine(in);
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            body.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static void writeResponse(OutputStream out, Request r, Response resp) throws IOException {
        // The reason phrase is always OK below 400 and Error from 400 up, unlike the standard
        // phrases such as Not Found for 404.
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(resp.status).append(' ')
                .append(resp.status < 400 ? "OK" : "Error").append("\r\n");
        for (Map.Entry<String, String> h : resp.headers.entrySet()) {
            sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        if (!resp.headers.containsKey("Content-Length")) {
            sb.append("Content-Length: ").append(resp.body.length).append("\r\n");
        }
        sb.append("\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        if (!r.method.equals("HEAD")) {
            out.write(resp.body);
        }
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
