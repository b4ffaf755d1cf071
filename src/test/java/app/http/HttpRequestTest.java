package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testutil.ServerTest;

/** The client's own answers: an HTTP error status, and a listener given without a context. */
public class HttpRequestTest extends ServerTest {

    @Test
    public void errorStatusGivesTheServersErrorHeader() throws Exception {
        loginAs("13800000001", "Agent Wu");
        server.fun("getUserCus", c -> {
            throw new IllegalStateException("store locked");
        });
        HttpResult r = HttpRequest.request(HttpRequest.TYPE_TOKEN, "getUserCus", null);
        assertEquals(82, r.code);
        assertTrue(r.detail, r.detail.startsWith("500") && r.detail.contains("store locked"));
    }

    @Test
    public void listenerWithoutContextGetsTheAnswer() throws Exception {
        loginAs("13800000002", "Agent Xu");
        final int[] answered = {0};
        HttpRequest.post(null, (id, data, code, message, detail) -> answered[0] = code, HttpRequest.TYPE_TOKEN, 5,
                "getUserCus", new SafeJsonObject(), null);
        waitUntil(() -> answered[0] == 1);
    }
}
