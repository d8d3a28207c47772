/*
 * Sends HTTP POST requests through the Apache HttpClient and returns the response body as a
 * string, or a value from HttpResponseResult when the status is not 200 or an exception occurs.
 * Each public request method creates a new DefaultHttpClient from the shared timeout params and
 * retry handler, then builds the whole body into a byte array. That body is either URL-encoded
 * form text or a multipart body delimited by BOUNDARY, and it is executed in one call. The
 * executing request is kept in the request field, and cancel() is not synchronized, so it can
 * abort a request that a synchronized request method is still waiting on. On a 200,
 * readEntryContent inflates gzip, stores the charset in responseCode and returns the raw bytes for
 * the caller to decode.
 */
package org.dorvivia.lib.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.dorvivia.lib.app.LogCat;

/**
 * 网络请求服务类
 * 
 * 支持POST表单，上传文件，超时设置
 */
public class ALDHttpRequest {
    private static final String TAG = ALDHttpRequest.class.getSimpleName();

    /**
     * Charset for encoding outgoing form text and for decoding 200 bodies in request(); also the
     * fallback for responseCode when a response names no charset.
     */
    public static final String DEFAULT_DECODE = "UTF-8";

    public static final String HTTP_POST = "POST";

    // Multi part fields.

    public static final String BOUNDARY = "616c6964616f2e636f6d";
    /**
     * Line that opens each multipart part: two hyphens plus BOUNDARY; the Content-Type header
     * carries BOUNDARY without the hyphens.
     */
    public static final String MP_BOUNDARY = "--" + BOUNDARY;
    /**
     * Closing delimiter: the part delimiter followed by two more hyphens, marking the end of the
     * multipart body.
     */
    public static final String END_MP_BOUNDARY = "--" + BOUNDARY + "--";
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";

    /**
     * Form field name under which request() sends its single file; changed only through
     * setParamImageKey.
     */
    private String paramImageKey = "pic";
    /**
     * Request most recently handed to a client, set just before execute; read by cancel(), which
     * can run while a request method holds the lock.
     */
    private HttpUriRequest request;

    /**
     * Holds a charset name despite its name: set from each 200 response by getResponseContentCode
     * before the body is decoded, starting as UTF-8.
     */
    private String responseCode = DEFAULT_DECODE;

    /**
     * Connection and socket timeouts, built once and passed to every DefaultHttpClient this
     * instance creates.
     */
    private HttpParams requestParams;

    /**
     * Both timeouts are in milliseconds: conTimeOutMs bounds connecting, soTimeOutMs bounds
     * waiting between received data.
     */
    public ALDHttpRequest(Context context, int conTimeOutMs, int soTimeOutMs) {
        super();
        requestParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(requestParams, conTimeOutMs);
        HttpConnectionParams.setSoTimeout(requestParams, soTimeOutMs);
    }

    public ALDHttpRequest(Context context) {
        // Defaults to 8000 ms to connect and a 30000 ms socket timeout.
        this(context, 8000, 30000);
    }

    /**
     * Creates a POST with fixed headers; every caller then replaces Content-Type to match its
     * body, since setHeader overwrites the earlier value.
     */
    private HttpPost getHttpPost(String url) {
        HttpPost httppost = new HttpPost(url);
        // 设置请求头
        httppost.setHeader("Content-Type", "text/plain;charset=UTF-8");
        httppost.setHeader("User-Agent",
                "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8)");
        httppost.setHeader("Accept", "*/*");
        httppost.setHeader("Accept-Encoding", "gzip");
        httppost.setHeader("Content-Encoding", "UTF-8");
        httppost.setHeader("X_platform", "android");
        return httppost;
    }

    /**
     * Sends params with at most one file. With a file, the body is multipart: each param as a text
     * part, then the file under paramImageKey, decoded to a bitmap and re-encoded as PNG. Without
     * a file, params are URL-encoded as key=value pairs joined by &. A 200 body is decoded as
     * UTF-8, not with responseCode.
     */
    public synchronized String request(String url,
            HashMap<String, String> params, FileItem mediaFile) {
        // A fresh client per call carries the shared timeouts and the retry policy from
        // getRetryHandler.
        DefaultHttpClient httpclient = new DefaultHttpClient(requestParams);
        httpclient.setHttpRequestRetryHandler(getRetryHandler());
        HttpPost httppost = getHttpPost(url);

        ByteArrayOutputStream bos = null;
        try {
            // Initial capacity of 50 KB; the stream grows for larger bodies.
            bos = new ByteArrayOutputStream(50 * 1024);
            byte[] buf = null;
            if (mediaFile != null) {
                // Text parts go first; imageContentToUpload then appends the file part and the
                // closing delimiter, so no delimiter is written between these two calls.
                paramToUpload(bos, params);
                httppost.setHeader("Content-Type",
                        MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
                imageContentToUpload(bos, paramImageKey, mediaFile);
            } else {
                httppost.setHeader("Content-Type",
                        "application/x-www-form-urlencoded");
                String paras = encodePostParameters(params);
                // URLEncoder output is ASCII only, so its UTF-8 bytes match its characters; a null
                // or empty map gives an empty body.
                buf = paras.getBytes(DEFAULT_DECODE);
                bos.write(buf);
            }
            // The body is fully buffered before sending, so the ByteArrayEntity has a known
            // length.
            buf = bos.toByteArray();
            bos.close();
            ByteArrayEntity entityPost = new ByteArrayEntity(buf);
            entityPost.setContentEncoding(DEFAULT_DECODE);
            httppost.setEntity(entityPost);
            // Stored before execute so cancel() can abort this request while it is in flight.
            request = httppost;
            HttpResponse response = httpclient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            LogCat.d("Response Code:" + statusCode);
            // Each status below maps to its own HttpResponseResult value; any other, such as 201,
            // falls through to error_505.
            if (statusCode == HttpStatus.SC_OK) {
                byte[] content = readEntryContent(response);
                return new String(content, DEFAULT_DECODE);

            } else if (statusCode == HttpStatus.SC_BAD_REQUEST) {
                return HttpResponseResult.error_400;
            } else if (statusCode == HttpStatus.SC_GATEWAY_TIMEOUT) {
                return HttpResponseResult.error_504;
            } else if (statusCode == HttpStatus.SC_NOT_FOUND) {
                return HttpResponseResult.error_404;
            } else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                return HttpResponseResult.error_500;
            } else {
                return HttpResponseResult.error_505;
            }

        } catch (Exception e) {
            // Any exception, including a timeout or the IOException from an abort by cancel(), is
            // logged and reported as error_505.
            LogCat.e(e.getMessage(), e);
            return HttpResponseResult.error_505;

        } finally {
            // On the success path bos was already closed; closing a ByteArrayOutputStream again
            // has no effect.
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Wraps params in a UrlEncodedFormEntity encoded as UTF-8; returns null when the map is null
     * or empty, or if UTF-8 encoding fails.
     */
    private UrlEncodedFormEntity getPostParamters(
            HashMap<String, String> httpParams) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        UrlEncodedFormEntity entiry = null;
        try {
            // 设置Post参数
            if (httpParams != null && httpParams.size() >= 1) {
                Iterator<String> keys = httpParams.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = httpParams.get(key);
                    BasicNameValuePair baisePair = new BasicNameValuePair(key,
                            value);
                    params.add(baisePair);

                }

                entiry = new UrlEncodedFormEntity(params, DEFAULT_DECODE);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entiry;
    }

    /**
     * Aborts the last stored request unless it is already aborted; does nothing before any request
     * has been sent. A request method blocked in execute then throws and returns error_505.
     */
    public void cancel() {
        if (this.request != null && !request.isAborted()) {
            request.abort();
        }
    }

    /**
     * 得到编码设置
     * 
     * @param response
     */

    private void getResponseContentCode(HttpResponse response) {
        // The parsed charset is stored in responseCode, which is an instance field. A response
        // that names no charset is decoded as UTF-8.
        HttpEntity entity = response.getEntity();
        String charset = null;
        Header head = entity.getContentEncoding();
        // A Content-Encoding header that names a charset takes precedence over the Content-Type
        // charset parameter; a compression coding such as gzip does not name one.
        if (head != null && Charset.isSupported(head.getValue().trim())) { // 服务端指定了编码
            charset = head.getValue().trim();
        } else {
            head = entity.getContentType();
            String conType = null;
            if (head != null) {
                conType = head.getValue();
            } else {
                conType = "";
            }
            // Upper-casing before the split makes the CHARSET match case-insensitive and yields an
            // upper-case name: text/html; charset=utf-8 becomes TEXT/HTML; CHARSET=UTF-8, whose
            // second token splits on = into CHARSET and UTF-8.
            conType = conType.trim().toUpperCase();
            String[] tmp = conType.split(";");
            // When several tokens contain CHARSET, the last one with a value wins.
            for (int i = 0, len = tmp.length; i < len; i++) {
                if (tmp[i].indexOf("CHARSET") != -1) {
                    String[] charset_map = tmp[i].split("=");
                    if (charset_map.length > 1) {
                        charset = charset_map[1];
                    }
                }
            }

        }
        // A null or blank charset falls back to UTF-8, so responseCode is never left null or
        // blank.
        if (charset != null && !charset.trim().equals("")) {
            responseCode = charset;
        } else {
            responseCode = DEFAULT_DECODE;
        }

    }

    /**
     * 获取Response返回的返回值。
     * 
     * @param response
     * @throws IOException
     */
    private byte[] readEntryContent(HttpResponse response) throws IOException {

        // Runs first so responseCode is set before any caller decodes the returned bytes.
        getResponseContentCode(response);

        HttpEntity entity = response.getEntity();
        InputStream is = entity.getContent();
        // The request asks for gzip (Accept-Encoding), so a gzip-coded body is inflated here.
        Header coding = entity.getContentEncoding();
        if (coding != null && coding.getValue().toLowerCase().contains("gzip")) {
            is = new GZIPInputStream(is);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        BufferedInputStream bis = new BufferedInputStream(is, BUFSIZE);

        byte[] buf = new byte[BUFSIZE];
        // Copies in BUFSIZE chunks until read returns -1 at end of stream.
        for (int readLen; (readLen = bis.read(buf)) != -1;) {
            bos.write(buf, 0, readLen);
        }
        bos.flush();
        // Closing the buffered stream also closes the wrapped gzip stream and the entity stream
        // beneath it.
        bis.close();
        return bos.toByteArray();
    }

    /**
     * The count check stops retries once three executions have failed, giving at most three
     * attempts. Every request here is an HttpPost, which encloses an entity and so counts as
     * non-idempotent; in practice only a NoHttpResponseException leads to a retry.
     */
    private HttpRequestRetryHandler getRetryHandler() {
        HttpRequestRetryHandler myRetryHandler = new HttpRequestRetryHandler() {

            @Override
            public boolean retryRequest(IOException exception,
                    int executionCount, HttpContext context) {
                if (executionCount >= 3) {
                    // 如果超过最大重试次数, 那么就不要继续了
                    return false;
                }
                if (exception instanceof NoHttpResponseException) {
                    // 如果服务器丢掉了连接, 那么就重试
                    return true;
                }
                if (exception instanceof SSLHandshakeException) {
                    // 不要重试SSL握手异常
                    return false;
                }
                // The request is read from the execution context; anything carrying an entity is
                // not retried by the idempotence test.
                HttpRequest request = (HttpRequest) context
                        .getAttribute(ExecutionContext.HTTP_REQUEST);
                boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
                if (idempotent) {
                    // 如果请求被认为是幂等的, 那么就重试
                    return true;
                }
                return false;
            }
        };
        return myRetryHandler;
    }

    /**
     * Chunk size for stream copying in readEntryContent and readFile.
     */
    private static final int BUFSIZE = 8192;

    /**
     * Joins URL-encoded key=value pairs with &, in HashMap iteration order, which is unspecified.
     * Example: {a=1, b=x y} gives a=1&b=x+y, since URLEncoder turns a space into +. A null or
     * empty map gives an empty string.
     */
    private String encodePostParameters(HashMap<String, String> httpParams) {
        if (httpParams == null || httpParams.size() < 1) {
            return "";
        }
        final StringBuilder buf = new StringBuilder();
        boolean first = true;

        Iterator<String> keys = httpParams.keySet().iterator();

        while (keys.hasNext()) {
            String key = keys.next();
            String value = httpParams.get(key);

            // first suppresses the separator before the first pair, so the result has no leading
            // or trailing &.
            if (first) {
                first = false;
            } else {
                buf.append("&");
            }
            try {
                buf.append(URLEncoder.encode(key, DEFAULT_DECODE))
                        .append("=")
                        .append(URLEncoder.encode(value, DEFAULT_DECODE));
            } catch (UnsupportedEncodingException e) {
            }
        }

        return buf.toString();
    }

    /**
     * 组合Multipart数据
     * 
     * @param params
     */
    private void paramToUpload(OutputStream baos,
            HashMap<String, String> params) throws IOException {

        // Each param becomes one text part: delimiter line, a content-disposition header naming
        // the key, a blank line, then the value and CRLF. No closing delimiter is written here.
        if (params != null) {
            Iterator<String> keys = params.keySet().iterator();

            while (keys.hasNext()) {
                String key = keys.next();

                String value = params.get(key);
                StringBuilder temp = new StringBuilder(10);
                temp.setLength(0);
                temp.append(MP_BOUNDARY).append("\r\n");
                temp.append("content-disposition: form-data; name=\"")
                        .append(key).append("\"\r\n\r\n");
                temp.append(value).append("\r\n");
                // getBytes() uses the platform default charset, which on Android is UTF-8.
                byte[] res = temp.toString().getBytes();
                baos.write(res);

            }
        }
    }

    /**
     * Writes the file part: a header naming paramKey and a filename of media.filename, or newFile
     * when that is null or empty, followed by getExtension(), plus the item's content type. The
     * bitmap decoded from filePath is then written as PNG, followed by CRLF, another CRLF and the
     * closing delimiter. PNG is lossless, so the quality value 75 has no effect on the output.
     */
    private synchronized void imageContentToUpload(OutputStream out,
            String paramKey, FileItem media) throws IOException {
        StringBuilder strBuf = new StringBuilder();
        strBuf.append(MP_BOUNDARY)
                .append("\r\n")
                .append("Content-Disposition: form-data; name=\"")
                .append(paramKey)
                .append("\"; filename=\"")
                .append(media.filename != null && media.filename.length() != 0 ? media.filename
                        : "newFile").append(media.getExtension()).append("\"")
                .append("\r\n").append("Content-Type: ")
                .append(media.getContentType()).append("\r\n")
                .append("\r\n");

        byte[] res = strBuf.toString().getBytes();
        BufferedInputStream bis = null;
        try {
            out.write(res);
            Bitmap imgpath = BitmapFactory.decodeFile(media.filePath);
            imgpath.compress(Bitmap.CompressFormat.PNG, 75, out);
            out.write("\r\n".getBytes());

            out.write(("\r\n" + END_MP_BOUNDARY).getBytes());
        } catch (IOException e) {
            throw e;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Like request(), but takes any number of files per field name. A non-empty fileDatas sends a
     * multipart body built by postBody; otherwise params go URL-encoded. A 200 body is decoded
     * with the charset stored in responseCode.
     */
    public synchronized String requestCanBinary(String url,
            HashMap<String, String> params, HashMap<String, List<FileItem>> fileDatas) {

        DefaultHttpClient httpclient = new DefaultHttpClient(requestParams);
        httpclient.setHttpRequestRetryHandler(getRetryHandler());

        ByteArrayOutputStream bos = null;
        try {
            HttpPost httppost = getHttpPost(url);
            bos = new ByteArrayOutputStream(50 * 1024);
            byte[] buf = null;
            // An empty file map counts as no files, so params alone go as a URL-encoded form.
            if (fileDatas != null && fileDatas.size() > 0) {
                httppost.setHeader("Content-Type",
                        MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
                postBody(bos, params, fileDatas);
            } else {
                httppost.setHeader("Content-Type",
                        "application/x-www-form-urlencoded");
                String paras = encodePostParameters(params);
                buf = paras.getBytes(DEFAULT_DECODE);
                bos.write(buf);

            }
            buf = bos.toByteArray();
            bos.close();
            ByteArrayEntity entityPost = new ByteArrayEntity(buf);
            httppost.setEntity(entityPost);
            request = httppost;
            HttpResponse response = httpclient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode == HttpStatus.SC_OK) {
                byte[] content = readEntryContent(response);
                return new String(content, responseCode);

            } else if (statusCode == HttpStatus.SC_BAD_REQUEST) {
                return HttpResponseResult.error_400;
            } else if (statusCode == HttpStatus.SC_GATEWAY_TIMEOUT) {
                return HttpResponseResult.error_504;
            } else if (statusCode == HttpStatus.SC_NOT_FOUND) {
                return HttpResponseResult.error_404;
            } else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                return HttpResponseResult.error_500;
            } else {
                return HttpResponseResult.error_505;
            }

        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
            return HttpResponseResult.error_505;

        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes every text param, then every file of every field, then the closing delimiter. Each
     * part begins with CRLF, delimiter, CRLF, so the CRLF before the next delimiter also ends the
     * previous part's data, and the body opens with a CRLF before its first delimiter.
     */
    private void postBody(OutputStream out, HashMap<String, String> params,
            HashMap<String, List<FileItem>> fileDatas) throws IOException {

        String bodyPrefixString = "\r\n" + MP_BOUNDARY + "\r\n";// 边界标识
        String bodySuffixString = "\r\n" + END_MP_BOUNDARY + "\r\n";// 数据结束标志

        // the text params deal first
        if (params != null && params.size() > 0) {
            Iterator<String> keys = params.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = params.get(key);

                StringBuilder temp = new StringBuilder(10);
                temp.setLength(0);
                temp.append(bodyPrefixString);
                temp.append("Content-Disposition: form-data; name=\"")
                        .append(key).append("\"\r\n\r\n").append(value);
                byte[] res = temp.toString().getBytes();
                out.write(res);

            }
        }

        // every fileDate
        if (fileDatas != null && fileDatas.size() > 0) {
            Iterator<String> keys = fileDatas.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                List<FileItem> mediaList = fileDatas.get(key);
                for (FileItem mediaBean : mediaList) {

                    // In-memory bytes take precedence; filePath is read only when fileData is
                    // null.
                    byte[] data = mediaBean.fileData;
                    if (data == null) {// 没有文件数据，读取文件
                        data = readFile(mediaBean.filePath);
                    }

                    // readFile returns null only for a null or empty path, so this throws when an
                    // item has neither bytes nor a path; the IOException ends up as error_505 in
                    // requestCanBinary.
                    if (data == null) {
                        throw new IOException("Media data can't be null");
                    }

                    String contentType = mediaBean.contentType;
                    if (contentType == null) {
                        contentType = FileItem.TYPE_CONTENT_UNKNOWN;
                    }
                    StringBuilder temp = new StringBuilder(10);
                    temp.setLength(0);
                    temp.append(bodyPrefixString);

                    String filename = isEmpty(mediaBean.filename) ? "newFile"
                            : mediaBean.filename;
                    // The extension is given a leading dot if it lacks one, and null means none.
                    // Examples: png and .png both give .png; a null filename with extension jpg is
                    // sent as newFile.jpg.
                    String ext = mediaBean.extension;
                    if (ext == null) {
                        ext = "";
                    } else {
                        if (!ext.startsWith(".")) {
                            ext = "." + ext;
                        }
                    }

                    temp.append("Content-Disposition: form-data;")
                            .append("name=\"")
                            .append(key)
                            .append("\";")
                            .append("filename")
                            .append("=\"")
                            .append(filename + ext)
                            .append("\"")
                            .append("\r\n");
                    // Content-Transfer-Encoding binary marks the part as raw bytes, which follow
                    // the blank line unchanged.
                    temp.append("Content-Type: ").append(contentType)
                            .append("\r\n")
                            .append("Content-Transfer-Encoding: binary")
                            .append("\r\n").append("\r\n");

                    out.write(temp.toString().getBytes());
                    // No CRLF follows the data; the next part's prefix or the body suffix supplies
                    // it.
                    out.write(data);
                }
            }
        }

        // Always written, so a call with no params and no files still produces a body holding only
        // the closing delimiter.
        byte[] suffBytes = bodySuffixString.getBytes();
        out.write(suffBytes);
    }

    /**
     * Reads a whole file into memory. Returns null for a null or empty name; I/O errors, such as a
     * missing file, are rethrown after both streams are closed.
     */
    byte[] readFile(String fileName) throws IOException {

        if (fileName == null || fileName.equals("")) {
            return null;
        }
        File file = new File(fileName);
        ByteArrayOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file), BUFSIZE);
            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[BUFSIZE];
            for (int readLen; (readLen = bis.read(buf)) != -1;) {
                bos.write(buf, 0, readLen);
            }
            bos.flush();
            return bos.toByteArray();

        } catch (IOException e) {
            throw e;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }

        }
    }

    private boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Null or empty keys are ignored, keeping the previous key, which starts as pic.
     */
    public void setParamImageKey(String paramKey) {
        if (!isEmpty(paramKey)) {
            this.paramImageKey = paramKey;
        }

    }

    /**
     * Always sends multipart: each entry becomes one text part, with the value written through
     * StringBuilder.append. A null map still sends a body holding only the closing delimiter. A
     * 200 body is decoded with the charset stored in responseCode.
     */
    public synchronized String requestForm(String url,
            HashMap<String, Object> params) {
        DefaultHttpClient httpclient = new DefaultHttpClient(requestParams);
        httpclient.setHttpRequestRetryHandler(getRetryHandler());
        HttpPost httppost = getHttpPost(url);

        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream(50 * 1024);
            httppost.setHeader("Content-Type",
                    MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
            String bodyPrefixString = "\r\n" + MP_BOUNDARY
                    + "\r\n";// 边界标识
            String bodySuffixString = "\r\n" + END_MP_BOUNDARY
                    + "\r\n";// 数据结束标志
            // the text params deal first
            if (params != null && params.size() > 0) {
                Iterator<String> keys = params.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object obj = params.get(key);
                    // Any List value is expanded into one part per element under the same name:
                    // tags=[a, b] gives two parts named tags. A null element or value is written
                    // as the text null.
                    if (obj instanceof List) {
                        List<?> values = (List) obj;
                        for (Object value : values) {
                            StringBuilder temp = new StringBuilder(10);
                            temp.setLength(0);
                            temp.append(bodyPrefixString);
                            temp.append(
                                    "Content-Disposition: form-data; name=\"")
                                    .append(key).append("\"\r\n\r\n")
                                    .append(value);
                            byte[] res = temp.toString().getBytes();
                            bos.write(res);
                        }
                    } else {

                        StringBuilder temp = new StringBuilder(10);
                        temp.setLength(0);
                        temp.append(bodyPrefixString);
                        temp.append("Content-Disposition: form-data; name=\"")
                                .append(key).append("\"\r\n\r\n").append(obj);
                        byte[] res = temp.toString().getBytes();
                        bos.write(res);
                    }

                }
            }

            byte[] suffBytes = bodySuffixString.getBytes();
            bos.write(suffBytes);
            byte[] buf = bos.toByteArray();
            bos.close();
            ByteArrayEntity entityPost = new ByteArrayEntity(buf);
            httppost.setEntity(entityPost);
            request = httppost;
            HttpResponse response = httpclient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                byte[] content = readEntryContent(response);
                return new String(content, responseCode);

            } else if (statusCode == HttpStatus.SC_BAD_REQUEST) {
                return HttpResponseResult.error_400;
            } else if (statusCode == HttpStatus.SC_GATEWAY_TIMEOUT) {
                return HttpResponseResult.error_504;
            } else if (statusCode == HttpStatus.SC_NOT_FOUND) {
                return HttpResponseResult.error_404;
            } else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                return HttpResponseResult.error_500;
            } else {
                return HttpResponseResult.error_505;
            }

        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
            return HttpResponseResult.error_505;

        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
            }
        }
    }

}
