/*
 * Each test starts a BackendServer on a free port and points the api.url and open.api.url
 * properties at it. It re-inits RequestManager, queues a request task, and lets await drive the
 * main looper until the callback records the finished request. The asserts then read both the
 * parsed result (error, data) and what the server recorded in its requests, authcodes and tables.
 * Because results is shared and await wants exactly one entry, a test that sends two requests
 * clears results in between.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/**
 * The network core against the stand-in server: request classes through RequestManager and back
 * into their callbacks on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkCoreTest {

    /**
     * Made fresh in startServer for each test. Its recorded requests and tables are what the
     * asserts inspect.
     */
    private BackendServer server;
    /**
     * Filled only by the callback, on the main looper.
     */
    private final List<ApiRequest2> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port. Both URLs are set before RequestManager.init, the same order
        // the non-JSON test repeats when it points api.url elsewhere.
        server = new BackendServer(0);
        System.setProperty("api.url", server.apiUrl());
        System.setProperty("open.api.url", server.openApiUrl());
        RequestManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("api.url");
        System.clearProperty("open.api.url");
    }

    /**
     * The callback fails the test unless the state is FINISH and it runs on the main looper
     * thread, then records the request. The type parameter lets one helper serve LoginRequest
     * (typed on ApiRequest2) and ProductionTask (typed on ProductionRequest).
     */
    private <T extends ApiRequest2> ResponseCallback<T> callback() {
        return new ResponseCallback<T>() {
            @Override
            public boolean onResult(RequestState state, T request) {
                assertEquals(RequestState.FINISH, state);
                assertTrue(Looper.getMainLooper().isCurrentThread());
                results.add(request);
                return true;
            }
        };
    }

    /** Idles the main looper until the callback has run. */
    private ApiRequest2 await() throws InterruptedException {
        // This allows up to 500 rounds of 10 ms, about 5 s. Sleeping lets the network work finish
        // off the main thread, and idling then runs the delivery it posted.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one result is required: a timeout with none fails here, and so does a duplicate
        // delivery.
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void loginReturnsTheUserWithAnAuthcodeTheServerKnows() throws Exception {
        // With null and "" as the last two arguments, the asserts below expect neither a code nor
        // a registration_id parameter in the request.
        RequestManager.getInstance().addToRequestQueue(
                new LoginRequest(this.<ApiRequest2>callback(), "13800000000", "normal", "123456", null, ""));
        ApiRequest2 request = await();

        assertTrue(request.error.isSuccess());
        String authcode = request.data.getString("authcode");
        // The returned authcode must be one the server issued and recorded, not one made up on the
        // client.
        assertEquals("1", server.authcodes.get(authcode));
        assertEquals("张三", request.data.getString("user_name"));
        // The password is sent in the request, as checked below, but must not come back in the
        // reply data.
        assertFalse(request.data.has("password"));
        BackendServer.Request received = server.last("user/login");
        assertEquals("POST", received.method);
        assertEquals("123456", received.get("password"));
        assertFalse(received.params.containsKey("code"));
        assertFalse(received.params.containsKey("registration_id"));
    }

    @Test
    public void aWrongPasswordReachesTheCallbackWithErrorcodeAndMsg() throws Exception {
        RequestManager.getInstance().addToRequestQueue(
                new LoginRequest(this.<ApiRequest2>callback(), "13800000000", "normal", "654321", "reg", ""));
        ApiRequest2 request = await();

        assertFalse(request.error.isSuccess());
        // The failure carries the server's own code and message rather than a generic one.
        assertEquals(BackendServer.ERROR, request.error.getCode());
        assertEquals("手机号或密码错误", request.error.getErrorMessage());
        // A refused login leaves the server with no issued authcode.
        assertTrue(server.authcodes.isEmpty());
    }

    @Test
    public void aStoppedServerReachesTheCallbackAsAFailure() throws Exception {
        // With the server down, the callback still runs with FINISH, carrying code -1 and some
        // message.
        server.stop();
        RequestManager.getInstance().addToRequestQueue(
                new LoginRequest(this.<ApiRequest2>callback(), "13800000000", "normal", "123456", "reg", ""));
        ApiRequest2 request = await();

        assertFalse(request.error.isSuccess());
        assertEquals(-1, request.error.getCode());
        assertNotNull(request.error.getErrorMessage());
    }

    @Test
    public void aReplyThatIsNotJsonReachesTheCallbackAsAFailure() throws Exception {
        // This loopback server answers status 200 with an HTML body, showing that a success status
        // alone does not make the request succeed.
        HttpServer html = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        html.createContext("/", exchange -> {
            byte[] body = "<html>502 Bad Gateway</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        html.start();
        try {
            System.setProperty("api.url", "http://127.0.0.1:" + html.getAddress().getPort() + "/index.php");
            // RequestManager.init is run again after api.url changes, as in startServer, so the
            // request goes to this server.
            RequestManager.init(RuntimeEnvironment.getApplication());
            HashMap<String, String> params = new HashMap<>();
            params.put("d", "api");
            params.put("c", "version");
            params.put("type", "android");
            RequestManager.getInstance().addToRequestQueue(
                    new RequestTask<>(this.<ApiRequest2>callback(), new ApiRequest2(params)));
            ApiRequest2 request = await();

            assertFalse(request.error.isSuccess());
            assertNotNull(request.error.getErrorMessage());
        } finally {
            // stop(0) in finally closes the server without delay even when an assertion fails.
            html.stop(0);
        }
    }

    @Test
    public void aSuggestionWithAPhotoGoesAsMultipart() throws Exception {
        RequestManager.getInstance().addToRequestQueue(
                new LoginRequest(this.<ApiRequest2>callback(), "13800000000", "normal", "123456", "reg", ""));
        // The suggestion needs a live authcode, so a login runs first. results is then emptied so
        // the next await again sees exactly one entry.
        String authcode = await().data.getString("authcode");
        results.clear();

        // A 4x4 bitmap is enough to make the request send a non-empty file part under images.
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        RequestManager.getInstance().addToRequestQueue(
                new AddSuggestRequest(this.<ApiRequest2>callback(), authcode, "预约时间太少", "13800000000", photo));
        ApiRequest2 request = await();

        // The error message doubles as the assertion text, so a failure shows the server's reason.
        assertTrue(request.error.getErrorMessage(), request.error.isSuccess());
        BackendServer.Request received = server.last("user/add_suggest");
        assertEquals("预约时间太少", received.get("suggest"));
        assertEquals("13800000000", received.get("mobile"));
        assertTrue(received.files.get("images").length > 0);
        // Beyond the fields sent, the server must have stored exactly one suggestion.
        assertEquals(1, server.table("suggestions").size());
    }

    /**
     * Signs params in place: keys are sorted in String order and joined as key=value with &, then
     * &key=secret is appended, hashed with Md5Utils.md5 and upper-cased into sign. For {b=2, a=1}
     * and secret s, the hashed text is a=1&b=2&key=s. An existing sign key would be hashed too.
     */
    private static HashMap<String, String> signed(HashMap<String, String> params, String secret) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(sb.length() == 0 ? "" : "&").append(key).append('=').append(params.get(key));
        }
        params.put("sign", Md5Utils.md5(sb + "&key=" + secret).toUpperCase());
        return params;
    }

    @Test
    public void thePartnerApiAnswersASignedRequestAndRefusesABadSignature() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("osType", "wap");
        params.put("page", "1");
        params.put("limit", "10");
        params.put("appId", "YOUR_APP_ID");
        params.put("nonceStr", "abc123");
        RequestManager.getInstance().addToRequestQueue(new ProductionTask(this.<ProductionRequest>callback(),
                new ProductionRequest(signed(params, "YOUR_APP_SECRET"), "/v1/productions")));
        ApiRequest2 request = await();

        // The partner API puts its own status in the code (200 here, 403 for a bad signature) and
        // the productions in data.
        assertEquals(200, request.error.getCode());
        assertEquals(2, request.data.getJSONArray("productions").length());
        assertEquals("GET", server.last("v1/productions").method);
        results.clear();

        // The old sign must go first, or signed would hash it into the new string.
        params.remove("sign");
        RequestManager.getInstance().addToRequestQueue(new ProductionTask(this.<ProductionRequest>callback(),
                new ProductionRequest(signed(params, "wrong"), "v1/productions/101")));
        request = await();

        assertEquals(403, request.error.getCode());
        assertEquals("签名错误", request.error.getErrorMessage());
    }
}
