/*
 * A Volley request that sends a string body as UTF-8 JSON and returns the reply body as a plain
 * string, without parsing it.
 */
package app.billing;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

/**
 * Posts the body string as JSON and hands the raw reply, read as UTF-8, to the listener.
 */
public class JsonRequest extends Request<String> {
    private final Response.Listener<String> listener;
    private final String body;

    public JsonRequest(int method, String url, String body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.body = body;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A null body means the request carries no body.
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The reply is always decoded as UTF-8, whatever charset its headers name.
        String text = new String(response.data, StandardCharsets.UTF_8);
        // Cache headers are taken from the reply, so Volley's cache rules apply to it.
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
