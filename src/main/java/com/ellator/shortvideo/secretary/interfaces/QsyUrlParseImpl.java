package com.ellator.shortvideo.secretary.interfaces;

import com.privelin.RequestUtils;
import com.privelin.TransferConfiguration;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the link in shared text and asks the content server's link parser
 * (TransferConfiguration.ServerHost + /link/parse) for it. The answer is {"type":"video","url"}
 * or another type with "list" of image URLs; anything else is an error.
 */
public class QsyUrlParseImpl implements QsyUrlParse {
    private static final Pattern LINK = Pattern.compile("https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");

    @Override
    public JSONObject getData(String text) throws Exception {
        Matcher matcher = LINK.matcher(text);
        if (!matcher.find()) {
            throw new Exception("no link in: " + text);
        }
        String json = RequestUtils.getInstance().Get(TransferConfiguration.ServerHost + "/link/parse?url=" + URLEncoder.encode(matcher.group(), "UTF-8"), null, null);
        JSONObject jsonObject = new JSONObject(json);
        String type = jsonObject.optString("type");
        if (type.equals("video") ? jsonObject.optString("url").length() <= 0
                : jsonObject.optJSONArray("list") == null || jsonObject.optJSONArray("list").length() <= 0) {
            throw new Exception("link not parsed: " + jsonObject.optString("msg", json));
        }
        return jsonObject;
    }
}
