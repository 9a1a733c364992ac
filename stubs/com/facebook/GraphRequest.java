/* Stand-in for the Facebook SDK's GraphRequest (stubs/): executeAsync sends the request over HTTP
   to the graph host named by the system property "facebook.graph.url" (default
   https://graph.facebook.com), with the parameters and access_token as the query, on a thread of
   its own, and calls back on the main thread with the JSON body. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final String GRAPH_URL_PROPERTY = "facebook.graph.url";
    private static final String DEFAULT_GRAPH_URL = "https://graph.facebook.com";
    private static final String TAG = "GraphRequest";

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = new GraphResponse(execute());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCompleted(response);
                        }
                    }
                });
            }
        }).start();
    }

    private JSONObject execute() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(buildUrl());
            connection = (HttpURLConnection) url.openConnection();
            // Only GET can be sent, because this stub's HttpMethod has no other value; the SDK's
            // enum also has POST and DELETE.
            connection.setRequestMethod(httpMethod.name());
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            // A status outside 200-299 yields a response with no JSON object and no other trace of
            // the failure, unlike the SDK, whose GraphResponse also describes the error through
            // getError.
            if (code < 200 || code > 299) {
                Log.w(TAG, "HTTP " + code + " for " + graphPath);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            Log.w(TAG, "request " + graphPath + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String buildUrl() throws Exception {
        String host = System.getProperty(GRAPH_URL_PROPERTY, DEFAULT_GRAPH_URL);
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        String path = graphPath == null ? "" : graphPath;
        if (!path.startsWith("/")) {
            path = "/" + path;
        }

        StringBuilder query = new StringBuilder();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                appendQuery(query, key, String.valueOf(parameters.get(key)));
            }
        }
        if (accessToken != null && accessToken.getToken() != null) {
            appendQuery(query, "access_token", accessToken.getToken());
        }
        return query.length() == 0 ? host + path : host + path + "?" + query;
    }

    private static void appendQuery(StringBuilder query, String key, String value) throws Exception {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }
}
