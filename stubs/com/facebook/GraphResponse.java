/* Stand-in for the Facebook SDK's GraphResponse (stubs/): the JSON body of a GraphRequest's
   answer, or null when the request failed or the body was not a JSON object. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
