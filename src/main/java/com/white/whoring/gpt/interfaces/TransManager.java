/*
 * Process-wide holder for the current ChatParse. getInstance lazily creates the single instance
 * under a class lock, and setChatParse replaces the held ChatParse.
 */
package com.white.whoring.gpt.interfaces;

public class TransManager {
    private ChatParse chatParse;
    private static volatile TransManager Instance;

    public static synchronized TransManager getInstance() {
        if (Instance == null)
           Instance=new TransManager();
        return Instance;
    }

    public ChatParse getChatParse() {
        return chatParse;
    }

    public void setChatParse(ChatParse chatParse) {
        this.chatParse = chatParse;
    }
}
