package app.cache.call;

/**
 * 经由ViewModel来执行的RxJava请求的调用者接口。 该接口内提供了所有关于调用者的操作的方法。
 */
public interface Call2 {

    /**
     * 取消调用，之后结果不会再回调。
     */
    void cancel();

    /**
     * 返回真或假以表明调用的「取消状态」是否被确认过了。
     * 当调用了cancel()方法后，它即会被更新为真，即调用的结果回调不会被触发。
     */
    boolean isCanceled();
}
