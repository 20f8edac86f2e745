/*
 * Sends blocking HTTP POST requests through one Apache DefaultHttpClient built with 50-second
 * connect and read timeouts. The client is made once in the constructor and reused by each post
 * call, which returns the response body as a string.
 */
package com.evdarel;

import java.io.IOException;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpPostClient {

    DefaultHttpClient httpClient;

    public HttpPostClient() {
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 50000;
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 50000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        // The timeouts set above apply to every request this client sends.
        httpClient = new DefaultHttpClient(httpParameters);
        HttpContext localContext = new BasicHttpContext();
    }

    /**
     * Sends a POST with no body to url. BasicResponseHandler throws an HttpResponseException for
     * status 300 or above; otherwise the body comes back as a string. Being blocking, it must run
     * off the Android main thread.
     */
    public String post(String url) throws IOException {
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        HttpPost request = new HttpPost(url);

        return httpClient.execute(request, responseHandler);

    }


}
