/*
 * Parses LRC lyric text into lists of LrcEntry sorted by time. A line may carry several [mm:ss.xx]
 * or [mm:ss.xxx] tags, and it yields one entry per tag, all sharing the same text. The two-element
 * array overloads parse both sources and copy the text of each second-source entry onto every
 * first-source entry with the same time. Helpers also fetch text by HTTP GET, format milliseconds
 * as mm:ss and reset ValueAnimator's static duration scale on older API levels.
 */
package com.weldatra.heyou.jayca.view;

import android.animation.ValueAnimator;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LrcUtils {

    /**
     * Group 1 matches one or more leading time tags, and group 3 is the rest of the line. Because
     * group 3 needs at least one character, a tag with no text after it never matches.
     */
    private static final Pattern PATTERN_LINE = Pattern.compile("((\\[\\d\\d:\\d\\d\\.\\d{2,3}\\])++)(.+)");
    /**
     * This captures two-digit minutes, two-digit seconds and a fraction of two or three digits.
     */
    private static final Pattern PATTERN_TIME = Pattern.compile("\\[(\\d\\d):(\\d\\d)\\.(\\d{2,3})\\]");

    /**
     * Exactly two elements are required and the first must be non-empty. An empty or null second
     * text makes the second list null, so the first list comes back without paired text.
     */
    static List<LrcEntry> parseLrc(String[] lrcTexts) {
        if (lrcTexts == null || lrcTexts.length != 2 || TextUtils.isEmpty(lrcTexts[0]))
            return null;
        String lrcText = lrcTexts[0];
        String lrcText2 = lrcTexts[1];
        List<LrcEntry> lrcList = parseLrc(lrcText);
        List<LrcEntry> lrcList2 = parseLrc(lrcText2);

        // Every pair of entries is compared, which costs n times m steps. If several second-source
        // entries share a time, the last one wins.
        if (lrcList != null && lrcList2 != null) {
            for (LrcEntry lrcEntry : lrcList) {
                for (LrcEntry lrcEntry2 : lrcList2) {
                    if (lrcEntry.getTime() == lrcEntry2.getTime()) {
                        lrcEntry.setSecondText(lrcEntry2.getText());
                    }
                }
            }
        }
        return lrcList;
    }

    /**
     * The same pairing as above applies to files; a missing second file leaves the first list
     * unpaired.
     */
    static List<LrcEntry> parseLrc(File[] lrcFiles) {
        if (lrcFiles == null || lrcFiles.length != 2 || lrcFiles[0] == null)
            return null;
        File lrcFile = lrcFiles[0];
        File lrcFile2 = lrcFiles[1];
        List<LrcEntry> lrcList = parseLrc(lrcFile);
        List<LrcEntry> lrcList2 = parseLrc(lrcFile2);

        if (lrcList != null && lrcList2 != null) {
            for (LrcEntry lrcEntry : lrcList) {
                for (LrcEntry lrcEntry2 : lrcList2) {
                    if (lrcEntry.getTime() == lrcEntry2.getTime()) {
                        lrcEntry.setSecondText(lrcEntry2.getText());
                    }
                }
            }
        }
        return lrcList;
    }

    private static List<LrcEntry> parseLrc(File lrcFile) {
        // A missing file gives null. If an IOException occurs partway, the lines read so far are
        // still sorted and returned.
        if (lrcFile == null || !lrcFile.exists()) return null;

        List<LrcEntry> lrcEntries = new ArrayList<>();

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(lrcFile), "utf-8"));
            String line;
            while ((line = br.readLine()) != null) {
                List<LrcEntry> entries = parseLine(line);
                if (entries != null && !entries.isEmpty()) {
                    lrcEntries.addAll(entries);
                }
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Sorting is needed because tags within one line can be out of order:
        // "[00:10.00][00:02.00]x" adds 10000 before 2000. It also requires LrcEntry to be
        // Comparable.
        Collections.sort(lrcEntries);

        return lrcEntries;
    }

    private static List<LrcEntry> parseLrc(String lrcText) {
        if (TextUtils.isEmpty(lrcText)) return null;
        // replace removes every U+FEFF in the text, not only the leading one.
        if (lrcText.startsWith("\uFEFF"))
            lrcText = lrcText.replace("\uFEFF", "");
        List<LrcEntry> lrcEntries = new ArrayList<>();

        // Splitting only on \n leaves any \r at the end of a line; trim in parseLine then removes
        // it.
        String[] lines = lrcText.split("\\n");
        for (String line : lines) {
            List<LrcEntry> entries = parseLine(line);
            if (entries != null && !entries.isEmpty()) {
                lrcEntries.addAll(entries);
            }
        }

        Collections.sort(lrcEntries);

        return lrcEntries;
    }

    /**
     * Returns null on any non-200 status, on any exception (including an unknown charset name) and
     * after either 10-second timeout. Otherwise the whole body is buffered and decoded with the
     * given charset.
     */
    static String getContentFromNetwork(String url, String charset) {
        String result = null;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            URL url1 = new URL(url);
            urlConnection = (HttpURLConnection) url1.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = urlConnection.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                int len;
                while ((len = inputStream.read(bytes)) != -1) {
                    bos.write(bytes, 0, len);
                }
                inputStream.close();
                bos.close();
                result = bos.toString(charset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    private static List<LrcEntry> parseLine(String line) {
        if (TextUtils.isEmpty(line)) {
            return null;
        }
        // Trimming lets lines with surrounding spaces or a trailing \r still match the full
        // pattern.
        line = line.trim();
        List<LrcEntry> lrcEntries;

        Matcher matcherLine = PATTERN_LINE.matcher(line);

        if (!matcherLine.matches()) {
            return null;
        }

        String times = matcherLine.group(1);

        String text = matcherLine.group(3);

        lrcEntries = new ArrayList<>();

        Matcher matcherTime = PATTERN_TIME.matcher(times);
        while (matcherTime.find()) {

            long min = Long.parseLong(matcherTime.group(1));

            long sec = Long.parseLong(matcherTime.group(2));

            String milString = matcherTime.group(3);
            long mil = Long.parseLong(milString);

            // A two-digit fraction is read as hundredths and scaled by 10. Both [01:02.50] and
            // [01:02.500] give 60000 + 2000 + 500 = 62500.
            if (milString.length() == 2) {
                mil = mil * 10;
            }
            long time = min * 60 * 1000 + sec * 1000 + mil;

            LrcEntry lrcEntry = new LrcEntry(time, text);
            lrcEntries.add(lrcEntry);
        }

        return lrcEntries;
    }

    /**
     * Milliseconds are dropped, and minutes are not wrapped into hours. For example, 62500 gives
     * "01:02" and 3600000 gives "60:00".
     */
    static String formatTime(long time) {
        int min = (int) (time / (60 * 1000));
        int sec = (int) (time / 1000 % 60);
        String minStr = String.format(Locale.getDefault(), "%02d", min);
        String secStr = String.format(Locale.getDefault(), "%02d", sec);

        return minStr + ":" + secStr;
    }


    /**
     * On API 28 and below, this sets the private static sDurationScale to 1.0 by reflection. Any
     * failure, such as the field being absent, is printed and ignored.
     */
    static void resetDurationScale() {
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                Class<ValueAnimator> valueAnimatorClass = ValueAnimator.class;
                Field sDurationScale = valueAnimatorClass.getDeclaredField("sDurationScale");
                sDurationScale.setAccessible(true);
                sDurationScale.setFloat(null, 1.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
