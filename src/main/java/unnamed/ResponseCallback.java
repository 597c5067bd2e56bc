package unnamed;

/**
 * 请求结果回调, 在主线程调用. request 的 error 是返回状态, response/data 是返回内容.
 */
public interface ResponseCallback<T> {

    boolean onResult(RequestState state, T request);
}
