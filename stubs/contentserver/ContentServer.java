/*
 * Stand-in for every outside server the app talks to (music, video and comic sources, the play
 * and download URL services, the chat backend, the short-video link parser, the update config and
 * the media and image files they hand out). One small JDK HttpServer program; each side answers
 * from its catalog data file beside it, computed from the request.
 * Run alone: ContentServer.main (port from the first argument, default 8765).
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ContentServer {

    private static HttpServer server;

    /** Starts the server on 127.0.0.1 (port 0 picks a free one) once; returns its port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.setExecutor(Executors.newFixedThreadPool(8));
        s.createContext("/img/", ContentServer::image);
        MusicSide.register(s);
        VideoSide.register(s);
        VideoPlaySide.register(s);
        ComicSide.register(s);
        ChatSide.register(s);
        LinkSide.register(s);
        UpdateSide.register(s);
        s.start();
        server = s;
        return s.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("content server on http://127.0.0.1:" + port);
    }

    /** The query string and a urlencoded body, merged. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), map);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("json")) {
                map.put("body", body);
            } else {
                parse(body, map);
            }
        }
        return map;
    }

    private static void parse(String raw, Map<String, String> map) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A catalog data file that lies beside this class. */
    public static String catalog(String name) {
        try (InputStream in = ContentServer.class.getResourceAsStream(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("catalog " + name, e);
        }
    }

    /** The base URL that clients reach this server under, from the request's Host header. */
    public static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void json(HttpExchange ex, Object json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
    }

    public static void error(HttpExchange ex, int code, String message) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    /** Text in the app's web base64: standard or URL-safe, padded or not, '+' read as a space. */
    static String decodeWebBase64(String b64) {
        String s = b64.trim().replace(' ', '+').replace('+', '-').replace('/', '_').replace("=", "").replace("\n", "");
        return new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8);
    }

    /**
     * Sends body with Accept-Ranges; a "Range: bytes=a-b" request gets 206 and that part, or 416
     * when it starts past its end. Paced, it goes out the way a file server on a network link
     * sends it: in 30 pieces 100 ms apart (about 3 s).
     */
    static void sendRange(HttpExchange ex, String type, byte[] body, boolean paced) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean part = range != null && range.startsWith("bytes=");
        int from = 0;
        int to = body.length - 1;
        if (part) {
            String[] ab = range.substring(6).split("-", -1);
            from = Integer.parseInt(ab[0].trim());
            if (!ab[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(ab[1].trim()));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                error(ex, 416, "bad range");
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(part ? 206 : 200, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            int chunk = paced ? Math.max(512, (to - from + 1) / 30) : to - from + 1;
            for (int at = from; at <= to; at += chunk) {
                out.write(body, at, Math.min(chunk, to + 1 - at));
                out.flush();
                if (paced) {
                    Thread.sleep(100);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** /img/NAME.png: the PNG of that name. */
    private static void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(5);
        send(ex, 200, "image/png", png(name));
    }

    /** A small solid PNG whose colour follows the name. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.5f, 0.8f);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
