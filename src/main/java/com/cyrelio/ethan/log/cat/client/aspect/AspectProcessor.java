package com.cyrelio.ethan.log.cat.client.aspect;

/**
 * Callbacks invoked around an intercepted call.
 */
public interface AspectProcessor {

    void doBefore(Object signature, Object target, Object[] args);

    void doAfter(Object signature, Object target, Object[] args);

    /**
     * In RedisAspect this receives only a failure thrown by doBefore or doSucceed, with no call data.
     */
    void doException(Throwable exception);

    void doSucceed(Object signature, Object target, Object[] args);

    void doFailed(Object signature, Object target, Object[] args, Throwable exception);
}
