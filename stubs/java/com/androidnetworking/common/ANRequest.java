// Stand-in for the networking library's request: a real form-encoded POST on a worker thread whose
// reply, parsed as a JSON object, goes to the listener on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANRequest {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    private final String url;
    private final Map<String, String> fields;
    private final Map<String, String> headers;

    ANRequest(PostRequestBuilder builder) {
        url = builder.url;
        fields = builder.fields;
        headers = builder.headers;
    }

    /** Sends the request; exactly one of the listener's methods runs later on the main thread. */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject reply = post();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(reply);
                        }
                    });
                } catch (final ANError error) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    });
                }
            }
        });
    }

    private JSONObject post() throws ANError {
        String body;
        int status;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
                }
            }
            body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            connection.disconnect();
        } catch (Exception e) {
            throw new ANError("connection failed: " + url, e);
        }
        if (status < 200 || status > 299) {
            // A status outside 200–299 fails here with only a message, and the reply body read
            // above is dropped. The library's own ANError also carries the status code and the
            // error body, through getErrorCode and getErrorBody, and this stub's ANError has
            // neither.
            throw new ANError("HTTP " + status + " from " + url, null);
        }
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            throw new ANError("reply is not a JSON object: " + url, e);
        }
    }

    /** Collects the form fields and headers of one POST. */
    public static class PostRequestBuilder {
        final String url;
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder a(String key, String value) {
            fields.put(key, value);
            return this;
        }

        public PostRequestBuilder b(String key, String value) {
            headers.put(key, value);
            return this;
        }

        /** Every request is sent at once on its own worker, so the priority orders nothing here. */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
