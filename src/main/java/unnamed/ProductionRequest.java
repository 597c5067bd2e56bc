package unnamed;

import android.net.Uri;

import java.util.HashMap;

import org.json.JSONObject;

public class ProductionRequest extends ApiEndpoint {

    public HashMap<String, String> params;   //储存了请求封包的参数
    public JSONObject result;
    private   String path;

    public ProductionRequest(HashMap<String, String> params, String path) {
        this.params = params;
        this.path = path;
    }

    @Override
    protected void addParams(HashMap<String, String> params) {
        params.putAll(this.params);
    }

    @Override
    public int getMethod() {
        return 0;
    }

    @Override
    protected Uri.Builder buildUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http");
        builder.encodedAuthority("open.gjk365.com");
        builder.path(path);
        return builder;
    }
}
