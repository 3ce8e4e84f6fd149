/*
 * Part of the content server stand-in (see ContentServer): the chat side. A plain stand-in for
 * the chat model behind the GPT screen: /chat/lines lists the lines of chat.json, /chat/send
 * streams a reply made from the message on the chosen line as rows of {"text": fragment}.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ChatSide {

    static void register(HttpServer server) {
        server.createContext("/chat/lines", ChatSide::lines);
        server.createContext("/chat/send", ChatSide::send);
    }

    private static JSONObject data() throws Exception {
        return new JSONObject(ContentServer.catalog("chat.json"));
    }

    private static void lines(HttpExchange ex) throws IOException {
        try {
            JSONArray lines = data().getJSONArray("lines");
            JSONArray names = new JSONArray();
            for (int i = 0; i < lines.length(); i++) {
                names.put(lines.getJSONObject(i).getString("name"));
            }
            ContentServer.json(ex, new JSONObject().put("lines", names));
        } catch (Exception e) {
            ContentServer.error(ex, 500, e.toString());
        }
    }

    private static void send(HttpExchange ex) throws IOException {
        String reply;
        int fragment;
        long delay;
        try {
            Map<String, String> p = ContentServer.params(ex);
            JSONObject data = data();
            JSONArray lines = data.getJSONArray("lines");
            int line = Integer.parseInt(p.getOrDefault("line", "0"));
            String msg = p.get("msg");
            if (line < 0 || line >= lines.length()) {
                ContentServer.error(ex, 404, "no line " + line);
                return;
            }
            if (msg == null || msg.trim().isEmpty()) {
                ContentServer.error(ex, 400, "empty message");
                return;
            }
            String text = msg.trim();
            // The reply is the line's fixed template with {msg}, {n} (the message's code-point
            // count) and {rev} (the message reversed) filled in; for example, "hi" gives n 2 and
            // rev "ih". A chat model would generate its text instead.
            reply = lines.getJSONObject(line).getString("reply")
                    .replace("{msg}", text)
                    .replace("{n}", String.valueOf(text.codePointCount(0, text.length())))
                    .replace("{rev}", new StringBuilder(text).reverse().toString());
            fragment = data.getInt("fragment");
            delay = data.getLong("delayMs");
        } catch (Exception e) {
            ContentServer.error(ex, 400, e.toString());
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/x-ndjson; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            int[] cps = reply.codePoints().toArray();
            for (int i = 0; i < cps.length; i += fragment) {
                String part = new String(cps, i, Math.min(fragment, cps.length - i));
                out.write((new JSONObject().put("text", part) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                Thread.sleep(delay);
            }
        } catch (Exception e) {
            // The client stopped reading (the user pressed stop).
        }
    }
}
