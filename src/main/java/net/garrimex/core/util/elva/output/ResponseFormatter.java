package net.garrimex.core.util.elva.output;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a bot reply for the chat: the reply text (the reply JSON of the shipped templates) goes
 * under "msgs".
 */
public class ResponseFormatter {

    public static JSONObject toJson(String response) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("msgs", response == null ? "" : response);
        return json;
    }
}
