/*
 * Times each intercepted Jedis call as a CAT transaction. doBefore opens the transaction into a
 * shared field. doSucceed or doFailed then set its status, and doAfter completes it. doBefore must
 * therefore run first, since the other callbacks read that field, while doException only logs.
 */
package com.cyrelio.ethan.log.cat.client.aspect;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Transaction;

import org.aspectj.lang.Signature;

/**
 * Records one intercepted Jedis call as a CAT transaction of type Redis, named after the method.
 */
public class JedisProcessor implements AspectProcessor {

    /**
     * There is one field, so each doBefore overwrites it and the other callbacks act on the latest
     * call's transaction.
     */
    private Transaction transaction;

    @Override
    public void doBefore(Object signature, Object target, Object[] args) {
        transaction = Cat.newTransaction("Redis", ((Signature) signature).getName());
    }

    @Override
    public void doAfter(Object signature, Object target, Object[] args) {
        transaction.complete();
    }

    @Override
    public void doException(Throwable exception) {
        Cat.logError(exception);
    }

    @Override
    public void doSucceed(Object signature, Object target, Object[] args) {
        transaction.setStatus(Transaction.SUCCESS);
    }

    @Override
    public void doFailed(Object signature, Object target, Object[] args, Throwable exception) {
        // Passing the throwable itself makes its class name the status, which the test checks.
        transaction.setStatus(exception);
        Cat.logError(exception);
    }
}
