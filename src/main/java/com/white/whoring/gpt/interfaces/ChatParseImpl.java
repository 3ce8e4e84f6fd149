package com.white.whoring.gpt.interfaces;

import android.content.Context;
import android.os.Handler;

import com.privelin.CreatePipe;
import com.privelin.Mytool;
import com.privelin.RequestUtils;
import com.privelin.TransferConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The chat backend on the content server (TransferConfiguration.ServerHost): /chat/lines lists
 * the lines, /chat/send streams a reply as one JSON object {"text": fragment} per row. Fragments
 * go to the WebMessage on the main thread, and a reply ends with "!!stopMessage!!".
 */
public class ChatParseImpl implements ChatParse {
    private WebMessage webMessage;
    private Handler handler;
    private final ArrayList<String> lines = new ArrayList<>();
    // Each send and each stop starts a new round; fragments of an older round are dropped.
    private final AtomicInteger round = new AtomicInteger();
    private volatile Call call;

    /**
     * Blocks on the worker thread while the reply streams. The second argument is the 0-based
     * line index the screen passes.
     */
    @Override
    public void send(String message, int lineIndex) throws Exception {
        final int myRound = round.incrementAndGet();
        String url = TransferConfiguration.ServerHost + "/chat/send?line=" + lineIndex + "&msg=" + URLEncoder.encode(message, "UTF-8");
        Call c = RequestUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build());
        call = c;
        try (Response response = c.execute()) {
            if (!response.isSuccessful()) {
                throw new Exception("chat send " + response.code());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream(), StandardCharsets.UTF_8));
            String row;
            while ((row = reader.readLine()) != null) {
                if (row.trim().length() > 0) {
                    post(myRound, new JSONObject(row).optString("text"));
                }
            }
        } catch (Exception e) {
            // A stopped reply ends quietly; only a real failure reaches the screen.
            if (myRound != round.get()) {
                return;
            }
            throw e;
        }
        post(myRound, "!!stopMessage!!");
    }

    private void post(final int myRound, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (myRound == round.get() && webMessage != null) {
                    webMessage.onMessage(msg);
                }
            }
        });
    }

    @Override
    public void setWebMessage(WebMessage webMessage, Context ctx) {
        this.webMessage = webMessage;
        this.handler = new Handler(ctx.getMainLooper());
        qiehuan();
    }

    /**
     * The chosen line comes with the next send; this drops the running reply and reloads the
     * line list.
     */
    @Override
    public void qiehuan() {
        stop();
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mt) throws Exception {
                loadLines();
                return null;
            }

            @Override
            public void onNext(Object resObject) {
            }

            @Override
            public void onError(Exception e) {
                Mytool.logs(e.toString());
            }
        });
    }

    @Override
    public void stop() {
        round.incrementAndGet();
        Call c = call;
        call = null;
        if (c != null) {
            c.cancel();
        }
    }

    /**
     * Called on the main thread by the line dialog: answers from the loaded list, and when none is
     * loaded yet waits up to 5 s for a load on another thread.
     */
    @Override
    public ArrayList<String> GetLinesList() {
        synchronized (lines) {
            if (!lines.isEmpty()) {
                return new ArrayList<>(lines);
            }
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadLines();
                } catch (Exception e) {
                    Mytool.logs(e.toString());
                }
            }
        });
        thread.start();
        try {
            thread.join(5000);
        } catch (InterruptedException e) {
            Mytool.logs(e.toString());
        }
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    private void loadLines() throws Exception {
        String json = RequestUtils.getInstance().Get(TransferConfiguration.ServerHost + "/chat/lines", null, null);
        JSONArray array = new JSONObject(json).getJSONArray("lines");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        synchronized (lines) {
            lines.clear();
            lines.addAll(list);
        }
    }
}
