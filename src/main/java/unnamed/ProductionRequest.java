/*
 * Describes a request with method code 0 that carries a prepared, already signed parameter map.
 * fillParams copies that map into the outgoing parameters, and the request goes to the base API
 * URL with its path replaced by the one given.
 */
package unnamed;

import android.net.Uri;

import java.util.HashMap;

import org.json.JSONObject;

public class ProductionRequest extends ApiRequest2 {

    public HashMap<String, String> params;   //储存了请求封包的参数
    public JSONObject result;
    private   String path;

    public ProductionRequest(HashMap<String, String> params, String path) {
        this.params = params;
        this.path = path;
    }

    @Override
    protected void fillParams(HashMap<String, String> params) {
        params.putAll(this.params);
    }

    @Override
    public int getMethod() {
        return 0;
    }

    @Override
    protected Uri.Builder getUriBuilder() {
        Uri.Builder builder = Uri.parse(RequestManager.openApiUrl).buildUpon();
        builder.path(path);
        return builder;
    }
}
