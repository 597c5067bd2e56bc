package unnamed;

import android.net.Uri;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 一个接口请求: 参数, 方法和地址, 以及返回的状态 (error) 和内容 (response 整个返回, data 其中的 "data" 对象).
 * 可直接用参数构造, 或匿名子类重写 getMethod / fillParams / getUriBuilder.
 */
public class ApiRequest2 {

    public HashMap<String, String> params;
    public ApiError error = new ApiError();
    public JSONObject response;
    public JSONObject data;

    public ApiRequest2() {
        this(new HashMap<String, String>());
    }

    public ApiRequest2(HashMap<String, String> params) {
        this.params = params;
    }

    /** 0 = GET, 1 = POST */
    public int getMethod() {
        return 0;
    }

    /** 放进地址的参数 (d, c, m ...) */
    protected void fillParams(HashMap<String, String> params) {
        params.putAll(this.params);
    }

    /** null 为主接口地址 */
    protected Uri.Builder getUriBuilder() {
        return null;
    }
}
