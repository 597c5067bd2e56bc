package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.zenlevio.app.R;

import java.util.HashMap;

/**
 * API请求工具类
 */
public class ApiRequests {

    /**
     * Every method here follows one pattern. It builds a fresh parameter map, wraps it in
     * ApiRequest2, pairs it with the caller's callback in a RequestTask and queues it on the
     * RequestManager singleton. Nothing is returned, and the outcome reaches the caller only
     * through responseCallback, after this method has returned. Each call makes its own map, so
     * concurrent calls share no parameter state.
     */
    public static void getChatToken(ResponseCallback<ApiRequest2> responseCallback,
                                    String userId,
                                    String name, String portraitUri) {
        // Keys in a HashMap are unique. A later put with the same key replaces the earlier value
        // instead of sending both.
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "chat");
        params.put("m", "get_token");

        // The three user fields are forwarded as given. They are not checked or trimmed, and null
        // values are put like any other.
        params.put("user_id", userId);
        params.put("name", name);
        params.put("portrait_uri", portraitUri);

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void getArticleList(ResponseCallback<ApiRequest2> responseCallback,
                                      String category_id, String page, String per_page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "article");
        params.put("m", "article_list");

        // The paging values arrive as strings and are forwarded unchanged, so their format is up
        // to the caller.
        params.put("category_id", category_id);
        params.put("page", page);
        params.put("per_page", per_page);

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void getMyMessages(ResponseCallback<ApiRequest2> responseCallback,
                                     Context context,
                                     String sort,
                                     String page,
                                     String per_page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "msg");
        params.put("m", "get_my_msg");

        params.put("sort", sort);
        params.put("page", page);
        params.put("per_page", per_page);
        // The stored authcode is read when the method is called, with an empty default. The key is
        // therefore present in every request, even when nothing has been stored.
        params.put("authcode", SpCache.getString(context, "authcode", ""));

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void getMessageCount(ResponseCallback<ApiRequest2> responseCallback,
                                     Context context,
                                     String sort) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "msg");
        params.put("m", "msg_num");

        // is_read is fixed at "1" for every call, and callers cannot choose it.
        params.put("is_read", "1");
        params.put("sort", sort);
        params.put("authcode", SpCache.getString(context, "authcode", ""));

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void updateMessageStatus(ResponseCallback<ApiRequest2> responseCallback,
                                           Context context,
                                           String msgId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "msg");
        params.put("m", "update_status");

        params.put("msg_id", msgId);
        params.put("authcode", SpCache.getString(context, "authcode", ""));

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void getActivityList(ResponseCallback<ApiRequest2> responseCallback, Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "activity");
        params.put("m", "activity_list");

        // The authcode key is left out entirely when the user is not logged in. getMyMessages
        // instead always sends the key.
        if (LoginChecker.isLoggedIn(context)) {
            params.put("authcode", SpCache.getString(context, "authcode", ""));
        }

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void getActivityDetail(ResponseCallback<ApiRequest2> responseCallback, Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "activity");
        params.put("m", "show_activity");

        // Same login rule as getActivityList: there is no authcode key unless the user is logged
        // in.
        if (LoginChecker.isLoggedIn(context)) {
            params.put("authcode", SpCache.getString(context, "authcode", ""));
        }

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void getSetmealCategories(ResponseCallback<ApiRequest2> responseCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "setmeal");
        params.put("m", "setmeal_category_list");

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void getSetmealList(ResponseCallback<ApiRequest2> responseCallback,
                                      int page, String province, String city, String brand,
                                      String category, String priceLow, String priceHigh,
                                      String gender, String ucId, String keywords,
                                      String show_type, String order_field, String order_direct) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "setmeal");
        params.put("m", "setmeal_list");
        
        // page is an int and is converted with String.valueOf, so page 3 is sent as "3". per_page
        // is fixed at 20 and is not controlled by the caller.
        params.put("page", String.valueOf(page));
        params.put("per_page", String.valueOf(20));

        // Every filter is put without an isEmpty check, unlike getHospitals. All twelve keys
        // appear in each request whatever their values.
        params.put("province_id", province);
        params.put("city_id", city);
        params.put("brand_id", brand);
        params.put("category_id", category);
        params.put("low_price", priceLow);
        params.put("high_price", priceHigh);
        params.put("gender", gender);
        params.put("uc_id", ucId);
        params.put("keywords", keywords);
        params.put("show_type", show_type);
        params.put("order_field", order_field);
        params.put("order_direct", order_direct);

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void addBrandView(ResponseCallback<ApiRequest2> responseCallback, String brandId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "setmeal");
        params.put("m", "add_brand_view");
        params.put("brand_id", brandId);

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void getBrandShop(ResponseCallback<ApiRequest2> responseCallback, String brandId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "setmeal");
        params.put("m", "brand_shop");
        params.put("brand_id", brandId);

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    /**
     * This calls the same endpoint as getCenterListWithNum. The differences are that brand_id is
     * always included and the page size is 20.
     */
    public static void getCenterList(ResponseCallback<ApiRequest2> responseCallback,
                                               String brandId, String province, String city,
                                               String latitude, String longitude, int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "appoint");
        params.put("m", "get_center_list");

        params.put("brand_id", brandId);
        params.put("province_id", province);
        params.put("city_id", city);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("page", String.valueOf(page));
        params.put("per_page", String.valueOf(20));
        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    /**
     * This shares get_center_list with getCenterList. It differs by skipping an empty brand_id,
     * using a page size of 10 and adding num.
     */
    public static void getCenterListWithNum(ResponseCallback<ApiRequest2> responseCallback,
                                               String brandId, String province, String city,
                                               String latitude, String longitude, int page,
                                               String num) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "appoint");
        params.put("m", "get_center_list");

        // TextUtils.isEmpty is true for both null and "", so either value leaves brand_id out of
        // the request.
        if (!TextUtils.isEmpty(brandId)) {
            params.put("brand_id", brandId);
        }
        params.put("province_id", province);
        params.put("city_id", city);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("page", String.valueOf(page));
        // The page size here is 10, against 20 in getCenterList. A page number from one method
        // does not select the same items in the other.
        params.put("per_page", String.valueOf(10));
        params.put("num", num);

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void getLatestCustomizationResult(ResponseCallback<ApiRequest2> responseCallback,
                                                   Context context,
                                                   String basic,
                                                   String province,
                                                   String city) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "customization");
        params.put("m", "get_latest_customization_result");

        params.put("basic", basic);
        params.put("province_id", province);
        params.put("city_id", city);
        // authcode is added only for a logged-in user, and is read from stored preferences when
        // the method is called.
        if (LoginChecker.isLoggedIn(context)) {
            params.put("authcode", SpCache.getString(context, "authcode", ""));
        }

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void getCSetmealProduct(ResponseCallback<ApiRequest2> responseCallback,
                                                   String resultId,
                                                   String type,
                                                   String minPrice) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "customization");
        params.put("m", "get_c_setmeal_product");

        params.put("result_id", resultId);
        params.put("type", type);
        params.put("min_price", minPrice);

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void getCenterDetail(ResponseCallback<ApiRequest2> responseCallback,
                               String examCenterId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "appoint");
        params.put("m", "get_center_detail");

        params.put("exam_center_id", examCenterId);

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    /**
     * target is sent as its decimal string, so 2 becomes "2".
     */
    public static void submitAppoint(ResponseCallback<ApiRequest2> responseCallback,
                                       String authCode,
                                       int target,
                                       String familyId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "register");
        params.put("m", "appoint");

        // The authcode here comes from the caller rather than from storage, so it is sent exactly
        // as passed, including null.
        params.put("authcode", authCode);
        params.put("target", String.valueOf(target));
        params.put("family_uid", familyId);

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void getDoctorList(ResponseCallback<ApiRequest2> responseCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "register");
        params.put("m", "doctor_list");

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void getDoctorUrl(ResponseCallback<ApiRequest2> responseCallback, String authCode, String url) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "register");
        params.put("m", "doctor_url");

        params.put("authcode", authCode);
        params.put("detail_url", url);

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void getMyOrders(ResponseCallback<ApiRequest2> responseCallback, String authCode, int page, int perPage,
                                                     String status) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "order");
        params.put("m", "get_my_orders");

        params.put("authcode", authCode);
        params.put("page", String.valueOf(page));
        params.put("per_page", String.valueOf(perPage));
        params.put("status", status);
        // level is fixed at "2" for every call.
        params.put("level", "2");

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    /**
     * This request puts no "m" entry. Besides d and c, only "type", fixed to "android", is added.
     */
    public static void getAndroidVersion(ResponseCallback<ApiRequest2> responseCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "version");
        params.put("type", "android");

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void getFamilyInfo(ResponseCallback<ApiRequest2> responseCallback, String uid, String authCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "user");
        params.put("m", "get_family_info");

        params.put("family_uid", uid);
        params.put("authcode", authCode);

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void getReportCenter(ResponseCallback<ApiRequest2> responseCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "report");
        params.put("m", "get_report_center");

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void getOrderPay(ResponseCallback<ApiRequest2> responseCallback,
                                                     String module,
                                                     String orderId,
                                                     String authCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        // The caller's module string becomes the c value, so one method serves any module that
        // accepts get_order_pay.
        params.put("c", module);
        params.put("m", "get_order_pay");

        params.put("authcode", authCode);
        params.put("order_id", orderId);

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void getProductSale(ResponseCallback<ApiRequest2> responseCallback, String productId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "go_order");
        params.put("m", "get_product_sale");

        params.put("product_id", productId);

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    /**
     * orderType selects the c value: GO_HEALTH gives "go_order" and HAIMA gives "order". For any
     * other value, including null, no c entry is added. Comparing enums with == does not throw on
     * null.
     */
    public static void getSetmealsByOrder(ResponseCallback<ApiRequest2> responseCallback,
                           String orderId, String authCode, OrderEnums.OrderType orderType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");

        // 根据订单类型选择模块
        if (OrderEnums.OrderType.GO_HEALTH == orderType) {
            params.put("c", "go_order");
        } else if (OrderEnums.OrderType.HAIMA == orderType) {
            params.put("c", "order");
        }

        params.put("m", "get_setmeals_by_order");

        params.put("order_id", orderId);
        params.put("authcode", authCode);

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    /**
     * The module is chosen from orderType in the same way as in getSetmealsByOrder, with the same
     * outcome for other values.
     */
    public static void getOrderInfo(ResponseCallback<ApiRequest2> responseCallback,
                                                 String orderId, String authCode,
                                                 OrderEnums.OrderType orderType,
                                                 String msgId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");

        // 根据订单类型选择模块
        if (OrderEnums.OrderType.GO_HEALTH == orderType) {
            params.put("c", "go_order");
        } else if (OrderEnums.OrderType.HAIMA == orderType) {
            params.put("c", "order");
        }
        params.put("m", "get_order_info");

        params.put("order_id", orderId);
        params.put("authcode", authCode);
        // msg_id is optional, and a null or empty value leaves the key out.
        if (!TextUtils.isEmpty(msgId)) {
            params.put("msg_id", msgId);
        }
        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    /**
     * level is always "2". num and type are each sent only when they are non-empty.
     */
    public static void getNoAppoints(ResponseCallback<ApiRequest2> responseCallback,
                                              String authCode,
                                              String num,
                                              String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "appoint");
        params.put("m", "get_no_appoints");

        params.put("level", "2");
        params.put("authcode", authCode);
        if (!TextUtils.isEmpty(num)) {
            params.put("num", num);
        }
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    public static void getProductByCenter(ResponseCallback<ApiRequest2> responseCallback,
                                      String examCenterId,
                                      String perPage,
                                      String page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "appoint");
        params.put("m", "get_product_by_center");

        params.put("per_page", perPage);
        params.put("page", page);
        params.put("exam_center_id", examCenterId);

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

   public static void getCustomizationImages(ResponseCallback<ApiRequest2> responseCallback) {
       HashMap<String, String> params = new HashMap<>();
       params.put("d", "api");
       params.put("c", "customization");
       params.put("m", "get_cus_img");

       ApiRequest2 apiRequest = new ApiRequest2(params);
       //2.请求
       RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
       //3.添加
       RequestManager.getInstance().addToRequestQueue(requestTask);
   }

  public static void getRegisterReferralCounts(ResponseCallback<ApiRequest2> responseCallback, String authCode) {
      HashMap<String, String> params = new HashMap<>();
      params.put("d", "api");
      params.put("c", "user");
      params.put("m", "get_register_referral_counts");

      params.put("authcode", authCode);

      ApiRequest2 apiRequest = new ApiRequest2(params);
      //2.请求
      RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
      //3.添加
      RequestManager.getInstance().addToRequestQueue(requestTask);
  }

   public static void getCities(ResponseCallback<ApiRequest2> responseCallback, String provinceId) {
       HashMap<String, String> params = new HashMap<>();
       params.put("d", "api");
       params.put("c", "register");
       params.put("m", "get_city");

       params.put("province_id", provinceId);

       ApiRequest2 apiRequest = new ApiRequest2(params);
       //2.请求
       RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
       //3.添加
       RequestManager.getInstance().addToRequestQueue(requestTask);
   }

    public static void getHospitals(ResponseCallback<ApiRequest2> responseCallback,
                                               String provinceCode,
                                               String cityCode,
                                               String hospitalName,
                                               String page, String perPage) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "register");
        params.put("m", "get_hospital");

        // Each filter is sent only when non-empty. page and per_page are always put, even when
        // null.
        if (!TextUtils.isEmpty(provinceCode)) {
            params.put("province_id", provinceCode);
        }
        if (!TextUtils.isEmpty(cityCode)) {
            params.put("city_id", cityCode);
        }
        if (!TextUtils.isEmpty(hospitalName)) {
            params.put("hospital_name", hospitalName);
        }
        params.put("page", page);
        params.put("per_page", perPage);

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);

    }

   public static void getDepartments(ResponseCallback<ApiRequest2> responseCallback, String hospitalId) {
       HashMap<String, String> params = new HashMap<>();
       params.put("d", "api");
       params.put("c", "register");
       params.put("m", "get_dept");

       params.put("hospital_id", hospitalId);

       ApiRequest2 apiRequest = new ApiRequest2(params);
       //2.请求
       RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
       //3.添加
       RequestManager.getInstance().addToRequestQueue(requestTask);
   }

   public static void getReferralList(ResponseCallback<ApiRequest2> responseCallback, String authCode, String page, String perPage) {
       HashMap<String, String> params = new HashMap<>();
       params.put("d", "api");
       params.put("c", "register");
       params.put("m", "referral_list");

       params.put("page", page);
       params.put("per_page", perPage);
       params.put("authcode", authCode);

       ApiRequest2 apiRequest = new ApiRequest2(params);
       //2.请求
       RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
       //3.添加
       RequestManager.getInstance().addToRequestQueue(requestTask);

   }

   public static void getReferralDetail(ResponseCallback<ApiRequest2> responseCallback, String authCode, String referralId) {
       HashMap<String, String> params = new HashMap<>();
       params.put("d", "api");
       params.put("c", "register");
       params.put("m", "referral_detail");

       params.put("j_referral_id", referralId);
       params.put("authcode", authCode);

       ApiRequest2 apiRequest = new ApiRequest2(params);
       //2.请求
       RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
       //3.添加
       RequestManager.getInstance().addToRequestQueue(requestTask);
   }

 public static void getVerificationCode(ResponseCallback<ApiRequest2> responseCallback, Context context, String phone, String type) {
     HashMap<String, String> params = new HashMap<>();
     params.put("d", "api");
     params.put("c", "user");
     params.put("m", "get_code");

     // The same phone value feeds both mobile and the digest, so the two always match.
     params.put("mobile", phone);
     params.put("type", type);
     // encryptcode is Md5Utils.encrypt applied to the phone number followed by the code_md5 string
     // resource. The order matters, because swapping it changes the input and so the digest. Under
     // Java string concatenation a null phone becomes the text "null" instead of throwing.
     String md5 = Md5Utils.encrypt(phone + context.getResources().getString(R.string.code_md5));
     params.put("encryptcode", md5);

     ApiRequest2 apiRequest = new ApiRequest2(params);
     //2.请求
     RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
     //3.添加
     RequestManager.getInstance().addToRequestQueue(requestTask);

 }

 public static void getAilmentNames(ResponseCallback<ApiRequest2> responseCallback) {
     HashMap<String, String> params = new HashMap<>();
     params.put("d", "api");
     params.put("c", "ailment");
     params.put("m", "ailment_name_list");

     ApiRequest2 apiRequest = new ApiRequest2(params);
     //2.请求
     RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
     //3.添加
     RequestManager.getInstance().addToRequestQueue(requestTask);
 }

 public static void getAilmentDetail(ResponseCallback<ApiRequest2> responseCallback, String ailmentId) {
     HashMap<String, String> params = new HashMap<>();
     params.put("d", "api");
     params.put("c", "ailment");
     params.put("m", "ailment_detail");

     params.put("ailment_id", ailmentId);

     ApiRequest2 apiRequest = new ApiRequest2(params);
     //2.请求
     RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
     //3.添加
     RequestManager.getInstance().addToRequestQueue(requestTask);
 }

    public static void getAilmentSetmeals(ResponseCallback<ApiRequest2> responseCallback,
                                       String ailmentId,
                                       String province,
                                       String city,
                                       String authcode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "ailment");
        params.put("m", "get_setmeals");

        params.put("ailment_id", ailmentId);
        params.put("city_id", city);
        params.put("province_id", province);
        // authcode is optional. Null or empty leaves the key out, so the call still works without
        // a login.
        if (!TextUtils.isEmpty(authcode)) {
            params.put("authcode", authcode);
        }

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

public static void getAilmentSetmealProducts(ResponseCallback<ApiRequest2> responseCallback,
                                          String ailmentIds,
                                          String province,
                                          String city,
                                          String sort,
                                          String authcode) {
    HashMap<String, String> params = new HashMap<>();
    params.put("d", "api");
    params.put("c", "ailment");
    params.put("m", "get_a_setmeal_product");

    // ailmentIds is sent under the singular key ailment_id, and sort is sent under the key type.
    params.put("ailment_id", ailmentIds);
    params.put("city_id", city);
    params.put("province_id", province);
    params.put("type", sort);
    if (!TextUtils.isEmpty(authcode)) {
        params.put("authcode", authcode);
    }

    ApiRequest2 apiRequest = new ApiRequest2(params);
    //2.请求
    RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
    //3.添加
    RequestManager.getInstance().addToRequestQueue(requestTask);
}

    public static void getReportCode(ResponseCallback<ApiRequest2> responseCallback, String type, String authcode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "report");
        // authcode is put before m. This has no effect, since a HashMap keeps no insertion order.
        params.put("authcode", authcode);
        // equalsIgnoreCase returns false for null. A null type therefore selects aikang_code, as
        // does any value other than "2".
        if ("2".equalsIgnoreCase(type)) {
            params.put("m", "meinian_code");
        } else {
            params.put("m", "aikang_code");
        }

        ApiRequest2 apiRequest = new ApiRequest2(params);
        //2.请求
        RequestTask requestTask = new RequestTask(responseCallback, apiRequest);
        //3.添加
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }
}
