/*
 * Shared constants: SpCache keys that also serve as JSON field names in LoginChecker, intent extra
 * keys and login codes, type codes, notification action strings and default values. Every field is
 * final except defaultDelay and maxImages, which are mutable statics, so a change by any screen
 * affects every later reader.
 */
package unnamed;

/**
 * 常量
 */
public class OrderEnums {
    //订单类型
    public enum OrderType {
        /**
         * The declaration order fixes ordinal(): HAIMA is 0 and GO_HEALTH is 1.
         */
        HAIMA, GO_HEALTH
    };
    public static final String latestActivityId = "latest_activity_id";
    public static final String hasSexDemand = "has_sex_demand";
    public static final String hasBrandDemand = "has_brand_demand";
    public static final String findReportHistory = "find_report_history";
    public static final String appStoreUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.zenlevio.app";
    public static final String updateOrder = "update_order";
    public static final String updateAppoint = "update_appoint";
    public static final String updateGuhaoAppoint = "update_guhao_appoint";
    public static final String orderTypeKey = "orderType";
    public static final String versionCheckDate = "date_of_version_check";
    /**
     * Key of the whole user JSON; the keys that follow name both its fields and the SpCache
     * entries saveUserInfo copies them into.
     */
    public static final String userInfo = "userinfo";
    public static final String authCode = "authcode";
    public static final String mobile = "mobile";
    public static final String userName = "user_name";
    public static final String gender = "gender";
    public static final String realName = "real_name";
    public static final String avatar = "avatar";
    public static final String idCard = "id_card";
    public static final String age = "age";
    public static final String score = "score";
    public static final String uid = "uid";
    public static final String customed = "customed";
    public static final String isVip = "is_vip";
    public static final String noPassword = "no_password";
    /**
     * token and user_id are filled from the chat-token response, not from userInfo.
     */
    public static final String token = "token";
    public static final String userId = "user_id";
    public static final String kefuId = "KEFU145261606391628";  //客服id
    public static final String registrationId = "registration_id";
    public static final String historyCity = "history_city";
    public static final String city = "city";
    public static final String longitude = "longitude";
    public static final String latitude = "latitude";
    /**
     * Kept as strings, so callers must parse them before doing arithmetic.
     */
    public static final String defaultLongitude = "116.33934";  //默认经度
    public static final String defaultLatitude = "40.041951";   //默认纬度
    /**
     * Not final, so one static value is shared by every reader and writer.
     */
    public static int defaultDelay = 30;
    // 可选图片数上限，由打开选图的页面设定（报告 30，挂号 9）
    public static int maxImages = 9;

    public static class TypeCodes {
        public static final String typeOne = "1";
        public static final String typeTwo = "2";
        public static final String typeThree = "3";
        public static final String typeFour = "4";
        public static final String typeSeven = "7";
    }

    /**
     * Values that startLoginActivity passes to LoginActivity under loginCodeKey; startLogin uses
     * codeZero. The nine codes are all distinct, and there is no 8 or 9.
     */
    public static class LoginCodes {
        public static final String loginCodeKey = "loginCode";
        public static final int codeZero = 0;
        public static final int codeOne = 1;
        public static final int codeTwo = 2;
        public static final int codeThree = 3;
        public static final int codeFour = 4;
        public static final int codeFive = 5;
        public static final int codeSix = 6;
        public static final int codeTen = 10;
        public static final int codeSeven = 7;
    }

    public static class LoginType {
        public static final String normalType = "normal";
        public static final String mobileType = "mobile";
    }

    /**
     * Action strings shared between components; senders and receivers must use the same constant.
     */
    public static class NotifyActions {
        public static final String notifyDataSetChangedAction = "com.zenlevio.app.notifydatasetchanged";
        public static final String messageNumAction = "com.zenlevio.app.messageNum";
    }
}
