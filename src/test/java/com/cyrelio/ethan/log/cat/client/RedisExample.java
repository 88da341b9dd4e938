package com.cyrelio.ethan.log.cat.client;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Transaction;
import redis.clients.jedis.Jedis;

/**
 * Example, run under the weaver agent: host port key value [key value ...]; sets each pair, reads it
 * back and prints the CAT transaction with the Redis calls in it.
 */
public class RedisExample {

    public static void main(String[] args) {
        Transaction transaction = Cat.newTransaction("Example", "redis");
        try (Jedis jedis = new Jedis(args[0], Integer.parseInt(args[1]))) {
            for (int i = 2; i + 1 < args.length; i += 2) {
                jedis.set(args[i], args[i + 1]);
                System.out.println(args[i] + " = " + jedis.get(args[i]));
            }
        } finally {
            transaction.complete();
            System.out.println(transaction);
        }
    }
}
