/*
 * Contract for a chat backend: send a message on a line index, attach a WebMessage and Context,
 * qiehuan, stop, and list lines.
 */
package com.white.whoring.gpt.interfaces;

import android.content.Context;

import java.util.ArrayList;

public interface ChatParse {
    void send(String message,int lineIndex) throws Exception;
    void setWebMessage(WebMessage webMessage, Context ctx);
    void qiehuan();
    void stop();
    ArrayList<String> GetLinesList();
}
