package com.cyrelio.ethan.log.cat.client.aspect.aj;

import com.cyrelio.ethan.log.cat.client.aspect.AspectProcessor;
import com.cyrelio.ethan.log.cat.client.aspect.JedisProcessor;
import com.cyrelio.ethan.log.cat.client.aspect.Thrower;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Redis Aspect Handler
 */

@Aspect
public class RedisAspect {

    // any call on a Jedis BinaryClient method taking at least one argument
    @Pointcut("call(* redis.clients.jedis.BinaryClient.*(.., *))")
    void invoke() {
    }

    /**
     * Each matched call gets its own JedisProcessor, so concurrent calls never share processor
     * state.
     */
    @Around("invoke()")
    public Object aroundInvoke(ProceedingJoinPoint thisJoinPoint) throws Throwable {
        // 创建事件
        AspectProcessor processor = new JedisProcessor();
        Object result = null;
        // 前置
        try {
            processor.doBefore(thisJoinPoint.getSignature(), thisJoinPoint.getTarget(), thisJoinPoint.getArgs());
        } catch (Throwable exception) {
            // A failing doBefore must not block the Redis call; it still runs, but without the
            // succeed, failed or after callbacks.
            processor.doException(exception);
            return proceed(thisJoinPoint);
        }
        // 执行
        try {
            result = proceed(thisJoinPoint);
            // 成功
            try {
                processor.doSucceed(thisJoinPoint.getSignature(), thisJoinPoint.getTarget(), thisJoinPoint.getArgs());
            } catch (Throwable exception) {
                processor.doException(exception);
            }
        } catch (Throwable error) {
            // 失败
            processor.doFailed(thisJoinPoint.getSignature(), thisJoinPoint.getTarget(), thisJoinPoint.getArgs(), error);
            // doFailed sees the error first; doAfter still runs in the finally block on both
            // paths.
            Thrower.__throw(error);
        } finally {
            // 后置
            processor.doAfter(thisJoinPoint.getSignature(), thisJoinPoint.getTarget(), thisJoinPoint.getArgs());
        }
        return result;
    }

    /**
     * proceed with the intercepted call, executing the original code itself
     *
     * @param thisJoinPoint the join point instance
     * @return the response of the method be invoked (Object)
     */
    private static Object proceed(ProceedingJoinPoint thisJoinPoint) throws Throwable {
        try {
            return thisJoinPoint.proceed();
        } catch (Throwable error) {
            throw error;
        }
    }

    /**
     * The aspect of aop instance of singleton mode
     */
    public static RedisAspect perSingletonInstance = null;

    /**
     * AspectException of Instantiate @Aspect
     */
    private static Throwable initFailureCause = null;

    static {
        // Catching here lets the class load even if construction fails; the cause is kept for
        // aspectOf.
        try {
            initAspect();
        } catch (Throwable t) {
            initFailureCause = t;
        }
    }

    /**
     * get the AOP instance
     *
     * @return aop instance of singleton mode
     * @throws NoAspectBoundException when aspect instance occur error, will throw org.aspectj.lang.NoAspectBoundException
     */
    public static RedisAspect aspectOf() {
        // Null only when initAspect failed in the static block; the stored cause is attached to
        // the exception.
        if (perSingletonInstance == null) {
            throw new NoAspectBoundException("com_cyrelio_ethan_log_cat_client_aspect_aj_RedisAspect", initFailureCause);
        }
        return perSingletonInstance;
    }

    /**
     * judge the aop instance has been created or not
     *
     * @return if has been created , return true, otherwise , return false
     */
    public static boolean hasAspect() {
        return perSingletonInstance != null;
    }

    private static void initAspect() {
        perSingletonInstance = new RedisAspect();
    }

}
