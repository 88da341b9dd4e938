/*
 * Checks that woven Jedis calls show up as completed Redis child transactions under an open CAT
 * transaction. The cases cover successful calls against an in-memory mock server, a refused
 * connection whose exception is recorded and rethrown, and a join point whose doBefore fails but
 * still proceeds.
 */
package com.cyrelio.ethan.log.cat.client.aspect.aj;

import static org.junit.Assert.assertEquals;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.github.fppt.jedismock.RedisServer;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.List;
import org.aspectj.lang.ProceedingJoinPoint;
import org.junit.Test;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisConnectionException;

/**
 * Runs under the weaver agent, so the Jedis calls below are woven by RedisAspect.
 */
public class RedisAspectTest {

    private static void assertRedis(Message message, String name, String status) {
        // Comparing one joined string shows type, name, status and completion together when any of
        // them differs.
        assertEquals("Redis " + name + " " + status + " true",
                message.getType() + " " + message.getName() + " " + message.getStatus() + " " + message.isCompleted());
    }

    @Test
    public void succeededCallsAreRecorded() throws Exception {
        // The jedismock server gives a real host and port, so no Redis install is needed.
        RedisServer server = RedisServer.newRedisServer().start();
        Transaction parent = Cat.newTransaction("Test", "succeeded");
        try (Jedis jedis = new Jedis(server.getHost(), server.getBindPort())) {
            assertEquals("OK", jedis.set("a", "1"));
            assertEquals("1", jedis.get("a"));
        } finally {
            parent.complete();
            server.stop();
        }
        List<Message> children = parent.getChildren();
        // Children keep call order, so set is first and get second.
        assertEquals(2, children.size());
        assertRedis(children.get(0), "set", Transaction.SUCCESS);
        assertRedis(children.get(1), "get", Transaction.SUCCESS);
    }

    @Test
    public void failedCallIsRecordedAndRethrown() throws Exception {
        int port;
        // Binding port 0 takes a free port, and closing the socket frees it, so nothing listens
        // there and the connect fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Transaction parent = Cat.newTransaction("Test", "failed");
        JedisConnectionException error = null;
        try (Jedis jedis = new Jedis("localhost", port)) {
            jedis.set("a", "1");
        } catch (JedisConnectionException e) {
            error = e;
        }
        parent.complete();
        // The expected status is the caught exception's class name, which shows that the exception
        // reached the caller after being recorded.
        assertRedis(parent.getChildren().get(0), "set", error.getClass().getName());
    }

    @Test
    public void failingBeforeStillProceeds() throws Throwable {
        // a join point with no signature makes JedisProcessor.doBefore throw
        ProceedingJoinPoint point = (ProceedingJoinPoint) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ProceedingJoinPoint.class}, (proxy, method, args) -> method.getName().equals("proceed") ? "result" : null);
        // The proxy returns "result" from proceed and null elsewhere, so getting "result" back
        // shows the call proceeded despite doBefore throwing.
        assertEquals("result", RedisAspect.aspectOf().aroundInvoke(point));
    }
}
