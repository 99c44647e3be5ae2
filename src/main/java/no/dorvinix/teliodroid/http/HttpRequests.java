/*
 * Runs one-shot HTTP requests over the Apache HttpClient. Every public helper ends in
 * performRequest, which builds fresh connection parameters and a new TrustedHttpClient per call.
 * It picks the request class from the HttpMethod, adds the Basic auth, Content-type and optional
 * Accept headers, and executes the request. The send and fetch helpers go through executeRequest,
 * which returns a two-slot array of body text and a header dump. fetchBitmap and downloadToFile
 * instead stream the raw entity obtained by fetchEntity, then call consumeContent once reading is
 * done.
 */
package no.dorvinix.teliodroid.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpRequests {

    private static final String logTag = HttpRequests.class.getName();

    /**
     * Issues a GET with no body, the default text/plain Content-type and no Accept header. It
     * returns only the entity, so the status line and headers are not available to callers.
     */
    private static HttpEntity fetchEntity(Context ctx, String url, String userAgent,
                                          String authorization) throws IOException {
        HttpEntity entity = performRequest(ctx, url, null, null, null, 0, userAgent, authorization, HttpMethod.GET, null, null).getEntity();
        return entity;
    }

    /**
     * BitmapFactory returns null instead of throwing when the bytes are not a decodable image, so
     * a null result means a bad body, not a network error. The stream is closed even if decoding
     * throws.
     */
    public static Bitmap fetchBitmap(Context ctx, String url, String userAgent, String authorization)
            throws IOException {
        HttpEntity entity = fetchEntity(ctx, url, userAgent, authorization);
        InputStream input = entity.getContent();
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(new BufferedInputStream(input));
        } finally {
            input.close();
        }
        // ensures http connection is given back to the
        // connection manager
        entity.consumeContent();
        return bitmap;
    }

    /**
     * Downloads a file from the remote server to the file at path
     */
    public static void downloadToFile(Context ctx, String url, String userAgent, String authorization, String path)
            throws IOException {
        // The request runs first, then the path is opened with FileOutputStream. An existing file
        // is overwritten, and an unwritable path throws IOException before any byte is written.
        HttpEntity entity = fetchEntity(ctx, url, userAgent, authorization);
        InputStream input = entity.getContent();
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(path));
            bis = new BufferedInputStream(input);

            int c;
            // Copies one byte per call; the buffered wrappers turn this into block reads and
            // writes underneath.
            while ((c = bis.read()) != -1) {
                bos.write(c);
            }
        } finally {
            // The output is flushed before closing so buffered bytes reach the file. Closing bis
            // also closes input, so the later input.close() repeats an already-done close.
            if (bis != null) {
                bis.close();
            }
            if (bos != null) {
                bos.flush();
                bos.close();
            }
            if (input != null) input.close();
        }
        entity.consumeContent();
    }

    /**
     * Send streaming request
     */
    public static String[] sendStreamRequest(Context ctx,
                                             String url, InputStream input, long inputContentLength, String userAgent, String authorization,
                                             HttpMethod method, String contentType)
            throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException {
        // The stream becomes the body only for POST; PUT, GET and DELETE ignore it.
        // inputContentLength is passed to InputStreamEntity as the declared body length.
        return executeRequest(ctx, url, null, null, input, inputContentLength, userAgent, authorization, method, contentType, null);
    }

    /**
     * Send generic HTTP request
     *
     * @param postString if request is predominantly text-based
     */
    public static String[] sendRequest(Context ctx, String url, String postString, String userAgent, String authorization, HttpMethod method, String contentType)
            throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException {
        // postString becomes a UTF-8 StringEntity only for POST. A PUT sent through this method
        // goes out with no body, because performRequest attaches only byte arrays to PUT.
        return executeRequest(ctx, url, postString, null, null, 0, userAgent, authorization, method, contentType, null);
    }

    /**
     * Sends a request and returns the response body and the response headers
     */
    private static String[] executeRequest(Context ctx, String url, String postString, byte[] postBytes, InputStream input, long inputContentLength,
                                           String userAgent,
                                           String authorization,
                                           HttpMethod method,
                                           String contentType,
                                           String acceptType)
            throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException {
        // Slot 0 holds the body and slot 1 the headers. When the response has no entity both stay
        // null, but the array still has two slots.
        String[] result = new String[2];

        HttpResponse response = performRequest(ctx, url, postString, postBytes, input, inputContentLength,
                userAgent, authorization, method, contentType, acceptType);
        HttpEntity entity = response.getEntity();

        StringBuffer resultHeaders = new StringBuffer();
        Header[] headers = response.getAllHeaders();
        for (Header header : headers) {
            // Each header becomes one "Name|Value" line; for example, Content-Type
            // application/json gives "Content-Type|application/json\n".
            resultHeaders.append(header.getName()).append("|").append(header.getValue()).append("\n");
        }

        if (entity != null) {
            InputStream content = entity.getContent();
            StringBuilder resultStrBld = new StringBuilder();
            try {
                // The body is decoded as UTF-8 and its lines are rejoined with "\n". CRLF endings
                // therefore become LF, and a body without a final newline gains one.
                BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF8"), 8);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    resultStrBld.append(line).append("\n");
                }
            } finally {
                content.close();
            }
            result[0] = resultStrBld.toString();
            result[1] = resultHeaders.toString();
            entity.consumeContent();
        }
        return result;
    }

    /**
     * Send bytes request
     */
    public static String[] sendBytesRequest(Context ctx, String url, byte[] postBytes, String userAgent, String authorization, HttpMethod method, String contentType)
            throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException {
        // The byte array becomes a ByteArrayEntity for POST and PUT; GET and DELETE drop it.
        return executeRequest(ctx, url, null, postBytes, null, 0, userAgent, authorization, method, contentType, null);
    }

    /**
     * Send request with an Accept header
     */
    public static String[] fetchRequestWithAccept(Context ctx, String url, String postString, String userAgent, String authorization, HttpMethod method, String acceptType)
            throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException {
        // A null contentType is passed, so performRequest still sends Content-type
        // text/plain;charset=UTF-8 next to the given Accept header. With POST, postString is sent
        // as the body.
        return executeRequest(ctx, url, postString, null, null, 0, userAgent, authorization, method, null, acceptType);
    }

    /**
     * Send request and return basic HTTP response
     */
    private static HttpResponse performRequest(Context ctx, String url, String postString, byte[] postBytes, InputStream input, long inputContentLength,
                                               String userAgent,
                                               String authorization,
                                               HttpMethod method,
                                               String contentType,
                                               String acceptType)
            throws IOException {
        HttpResponse response = null;

        // A null URL is reported as IOException, the same checked type callers already handle for
        // network failures.
        if (url == null) {
            throw new IOException("Request URL is null");
        }

        HttpUriRequest request;

        // Parameters and the client are rebuilt on every call, so no connection or pool state
        // carries over from one request to the next.
        HttpParams params = new BasicHttpParams();
        params.setParameter("http.conn-manager.max-total", 30);
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(30);
        params.setParameter("http.conn-manager.max-per-route", connPerRoute);

        // With Expect: 100-continue off, POST and PUT bodies are sent at once instead of waiting
        // for an interim reply from the server.
        params.setParameter("http.protocol.expect-continue", false);

        params.setParameter("http.useragent", userAgent);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 4000;
        // Only the connect timeout is set here (4000 ms, that is 4 seconds). The socket read
        // timeout is left at the library default.
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);

        HttpClient httpClient = new TrustedHttpClient(ctx, params);
        switch (method) {
            case POST:
                HttpPost postMethod = new HttpPost(url);
                // For POST the body source is chosen in this order: bytes, then stream, then
                // string. If all three are null, StringEntity rejects the null postString with an
                // IllegalArgumentException.
                if (postBytes != null) {
                    ByteArrayEntity byteArrEntity = new ByteArrayEntity(postBytes);
                    postMethod.setEntity(byteArrEntity);
                } else if (input != null) {
                    InputStreamEntity entity = new InputStreamEntity(input, inputContentLength);
                    postMethod.setEntity(entity);
                } else { // String entity
                    StringEntity postEntity = null;
                    postEntity = new StringEntity(postString, "UTF-8");
                    postMethod.setEntity(postEntity);
                }
                request = postMethod;
                break;
            case PUT:
                // PUT attaches only postBytes; a string or stream passed with PUT is not sent.
                if (postBytes != null) {
                    HttpPut putMethod = new HttpPut(url);
                    ByteArrayEntity byteArrEntity = new ByteArrayEntity(postBytes);
                    putMethod.setEntity(byteArrEntity);
                    request = putMethod;
                } else {
                    HttpPut putMethod = new HttpPut(url);
                    request = putMethod;
                }
                break;
            case GET:
                HttpGet getMethod = new HttpGet(url);
                request = getMethod;
                break;
            case DELTETE:
                HttpDelete delMethod = new HttpDelete(url);
                request = delMethod;
                break;
            default:
                HttpGet get = new HttpGet(url);
                request = get;
                break;
        }

        // authorization must already be Base64-encoded "user:password" text; only the scheme
        // prefix is added here.
        if (authorization != null) {
            request.addHeader("Authorization", "Basic " + authorization);
        }
        // Every request, GET and DELETE included, carries a Content-type header; text/plain in
        // UTF-8 is used when none is given.
        if (contentType == null) {
            contentType = "text/plain;charset=UTF-8";
        }
        request.addHeader("Content-type", contentType);

        if (acceptType != null) {
            request.addHeader("Accept", acceptType);
        }

        for (Header header : request.getAllHeaders()) {
            String reqs = "Request Header: " + header.getName() + ", " + header.getValue();
        }

        // The returned response's entity is still open, and each caller in this class reads it and
        // then calls consumeContent.
        response = httpClient.execute(request);

        return response;
    }
}
