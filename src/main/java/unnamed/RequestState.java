package unnamed;

/**
 * 请求状态. 成功, 服务器返回错误和网络错误都以 FINISH 交给回调, 由 error 区分.
 */
public enum RequestState {
    FINISH
}
