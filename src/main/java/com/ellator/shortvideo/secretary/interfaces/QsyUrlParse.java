/*
 * Contract that turns input text into a JSON object and may throw any exception.
 */
package com.ellator.shortvideo.secretary.interfaces;

import org.json.JSONObject;

public interface QsyUrlParse {
    JSONObject getData(String text) throws Exception;
}
