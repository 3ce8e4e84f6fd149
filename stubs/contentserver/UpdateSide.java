/*
 * Part of the content server stand-in (see ContentServer): the update config. Every config path
 * under /update/ (short, long, backup) answers the config of update.json, encoded with the app's
 * own Mytool.operation, with download links on this server. /app/download, the link the app
 * shares, hands out the same apk.
 */
package contentserver;

import com.privelin.Mytool;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class UpdateSide {

    /** The newest version the server offers; starts at update.json's. */
    public static int version;

    /** The apk that the update links and the shared link hand out. */
    static final byte[] APK = new byte[16];

    static void register(HttpServer server) {
        try {
            version = new JSONObject(ContentServer.catalog("update.json")).getInt("version");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/app/download", ex -> ContentServer.send(ex, 200, "application/vnd.android.package-archive", APK));
        server.createContext("/update/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/update/apk")) {
                ContentServer.send(ex, 200, "application/vnd.android.package-archive", APK);
                return;
            }
            if (!path.endsWith("/config")) {
                ContentServer.error(ex, 404, "no such config");
                return;
            }
            try {
                JSONObject config = new JSONObject(ContentServer.catalog("update.json"));
                config.put("version", String.valueOf(version));
                config.put("downMain", ContentServer.base(ex) + "/update/apk/main");
                config.put("downBackup", ContentServer.base(ex) + "/update/apk/backup");
                byte[] bs = config.toString().getBytes(StandardCharsets.UTF_8);
                ContentServer.send(ex, 200, "application/octet-stream", Mytool.operation(bs));
            } catch (Exception e) {
                ContentServer.error(ex, 500, e.toString());
            }
        });
    }
}
