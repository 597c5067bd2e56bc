package unnamed;

/**
 * 返回状态: 主接口的 errorcode (0 为成功), 开放接口的 code (200 为成功), 以及 msg.
 * 网络错误或不是 JSON 的返回为 -1 加上错误信息.
 */
public class ApiError {

    private static final String TAG = ApiError.class.getSimpleName();

    private int code = -1;
    private String message;

    public boolean isSuccess() {
        return code == 0 || code == 200;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** 调试时把整个返回打印出来 */
    public boolean isDebug() {
        return LogUtil.ENABLED;
    }

    public void log(String msg) {
        LogUtil.debug(TAG, msg);
    }
}
