package com.weldatra.heyou.jayca.view;

/**
 * One timed lyric line, with an optional second text (a translation at the same time).
 */
class LrcEntry implements Comparable<LrcEntry> {
    private final long time;
    private final String text;
    private String secondText;

    LrcEntry(long time, String text) {
        this.time = time;
        this.text = text;
    }

    long getTime() {
        return time;
    }

    String getText() {
        return text;
    }

    void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    /** The line as shown: the text, and the second text below it when there is one. */
    String getShowText() {
        return secondText == null || secondText.isEmpty() ? text : text + "\n" + secondText;
    }

    @Override
    public int compareTo(LrcEntry entry) {
        return entry == null ? -1 : Long.compare(time, entry.time);
    }
}
