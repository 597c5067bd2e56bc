/*
 * Adapts an ApiRequest2 to Volley. The request object supplies the method, base URI and
 * parameters, and receives the parsed response and status that the callback then reads. Subclasses
 * override buildMultipartEntity for uploads, onResponse for extra parsing and onFinish for work
 * before the callback. parseNetworkResponse runs on a network thread; the deliver methods run on
 * the main thread.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次接口请求 (Volley). 地址参数 (fillParams) 放在地址里; getParams 的参数 GET 时也放在地址里,
 * POST 时作为表单, 或者 buildMultipartEntity 不为 null 时作为 multipart 提交. 返回在主线程先存进
 * request.response 和 request.data (其中的 "data" 对象), 再交给
 * onResponse, 再交给回调; 网络错误和不是 JSON 的返回也以 FINISH 交给回调, error 为 -1 加错误信息.
 */
public class RequestTask<T extends ApiRequest2> extends Request<JSONObject> {

    protected T request;
    private ResponseCallback<T> callback;
    private String url;
    private MultipartEntity multipart;

    public RequestTask(ResponseCallback<T> callback, T request) {
        // Volley gets no URL or error listener because getUrl and deliverError are overridden.
        super(request.getMethod(), null, null);
        this.callback = callback;
        this.request = request;
        setShouldCache(false);
    }

    @Override
    public String getUrl() {
        // Built once and reused, so parameters changed after the first getUrl call are ignored.
        if (url == null) {
            Uri.Builder builder = request.getUriBuilder();
            if (builder == null) {
                // Requests without their own base URI go to the main API address.
                builder = Uri.parse(RequestManager.apiUrl).buildUpon();
            }
            HashMap<String, String> params = new HashMap<String, String>();
            request.fillParams(params);
            if (getMethod() == Method.GET) {
                try {
                    Map<String, String> more = getParams();
                    if (more != null) {
                        params.putAll(more);
                    }
                } catch (AuthFailureError e) {
                    request.error.log(e.toString());
                }
            }
            // Parameters come from a HashMap, so their order in the query is not fixed; null
            // values are left out.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            url = builder.build().toString();
        }
        return url;
    }

    /** multipart 请求重写它 */
    public MultipartEntity buildMultipartEntity() {
        return null;
    }

    private MultipartEntity multipart() {
        if (multipart == null) {
            // Memoized so that content type and body come from the same entity; a null result is
            // asked for again on each call.
            multipart = buildMultipartEntity();
        }
        return multipart;
    }

    @Override
    public String getBodyContentType() {
        if (multipart() != null) {
            return multipart().getContentType().getValue();
        }
        return super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (multipart() == null) {
            Map<String, String> params = getParams();
            if (params == null || params.isEmpty()) {
                return null;
            }
            // 值为 null 的参数不发送
            Uri.Builder form = new Uri.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            // If every value was null, the query is null and an empty body is sent.
            String query = form.build().getEncodedQuery();
            return query != null ? query.getBytes() : new byte[0];
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            multipart().writeTo(bos);
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so a write failure is wrapped in it.
            throw new AuthFailureError(e.toString());
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and defaults to UTF-8; anything that
            // is not a JSON object becomes a ParseError and reaches deliverError.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        request.response = response;
        // data is null when the response has no "data" object.
        request.data = response.optJSONObject("data");
        try {
            onResponse(response);
        } catch (JSONException e) {
            // A JSONException from a subclass's parsing turns the result into error -1, and the
            // callback still runs.
            request.error.setCode(-1);
            request.error.setMessage(e.toString());
        }
        finish();
    }

    @Override
    public void deliverError(VolleyError error) {
        request.error.setCode(-1);
        String message = error.getMessage();
        if (message == null && error.networkResponse != null) {
            // Without a message, the HTTP status is used, such as "HTTP 500"; failing both, the
            // error's own toString.
            message = "HTTP " + error.networkResponse.statusCode;
        }
        request.error.setMessage(message != null ? message : error.toString());
        request.error.log("error : " + error);
        finish();
    }

    private void finish() {
        // onFinish runs before the callback, so subclasses can update request first.
        onFinish();
        if (callback != null) {
            callback.onResult(RequestState.FINISH, request);
        }
    }

    /** 读出返回状态: 主接口 errorcode, 开放接口 code */
    protected void onResponse(JSONObject response) throws JSONException {
        // errorcode is used whenever that key exists, even if code is also present; -1 is the
        // fallback passed to JsonUtil.
        request.error.setCode(response.has("errorcode")
                ? JsonUtil.getIntOrDefault(response, "errorcode", -1)
                : JsonUtil.getIntOrDefault(response, "code", -1));
        request.error.setMessage(JsonUtil.getString(response, "msg"));
        request.error.log("response : " + response);
    }

    /** 应用的 Context (RequestManager.init) */
    protected Context getContext() {
        return RequestManager.context;
    }

    protected void onFinish() {
    }
}
