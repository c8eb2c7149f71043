/*
 * Exercises the account token manager against a token endpoint on a loopback HTTP server, whose
 * handler thread records each decoded request body and answers with whatever status and JSON the
 * test set last. Each test first logs in with a password grant through the login helper, which
 * yields the key under the name and domain the server allocated. The tests then cover caching,
 * refresh, rejection and naming. The synchronous manager calls run through offMain, so they are
 * off the main looper. Their failures arrive wrapped in ExecutionException.
 */
package app.account.token;

import static com.tordevia.swiss.securium.TestApp.offMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import app.sdk.auth.core.account.extractor.SecuriumTokenExtractor;

import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.extractors.TokenExtractor;
import com.github.scribejava.core.httpclient.HttpClient;
import com.github.scribejava.core.httpclient.HttpClientConfig;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.model.OAuth2AccessTokenErrorResponse;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The token manager against a token endpoint on loopback that answers password and refresh grants.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountTokenManagerTest {
    private HttpServer server;
    /**
     * Written by the server's handler thread and read by the test thread, so every add is
     * synchronized on the list itself.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * Volatile because the handler thread reads status and answer for each exchange after the test
     * thread has changed them.
     */
    private volatile int status = 200;
    private volatile String answer;
    private AccountTokenManager manager;

    /** The app's OAuth API, with its token endpoint on this machine. */
    private class LoopbackApi extends DefaultApi20 {
        @Override
        public String getAccessTokenEndpoint() {
            // The port is only known once setUp has bound the server to port 0, so the URL is
            // built on each call.
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/oauth/v2/token";
        }

        @Override
        protected String getAuthorizationBaseUrl() {
            return getAccessTokenEndpoint();
        }

        @Override
        public TokenExtractor<OAuth2AccessToken> getAccessTokenExtractor() {
            return SecuriumTokenExtractor.instance();
        }

        @Override
        public OAuth20Service createService(String apiKey, String apiSecret, String callback, String scope, OutputStream debugStream,
                                            String state, String responseType, String userAgent, HttpClientConfig config, HttpClient httpClient) {
            // Builds the app's own service subclass, so the cast in setUp holds and the manager
            // gets the same service type it uses in the app.
            return new SecuriumOAuth20Service(this, apiKey, apiSecret, callback, scope, state, responseType, userAgent, config, httpClient);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, so parallel runs do not collide.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oauth/v2/token", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (requests) {
                // Decoding the form body lets the assertions match plain pairs such as
                // "username=alice".
                requests.add(URLDecoder.decode(new String(body, StandardCharsets.UTF_8), "UTF-8"));
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length passed here must match the bytes written next, or the client reads a
            // truncated or hanging body.
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        manager = new AccountTokenManager();
        manager.oauthService = (SecuriumOAuth20Service) new ServiceBuilder("app").apiSecret("secret").build(new LoopbackApi());
        manager.accountStore.init(RuntimeEnvironment.getApplication());
        // Fixes the platform device id, so the password grant must carry device_id=a1b2c3.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private AccountKey login() throws Exception {
        answer = "{\"access_token\":\"at-1\",\"token_type\":\"bearer\",\"expires_in\":3600,\"refresh_token\":\"rt-1\","
                + "\"device_id\":\"alice.7\",\"device_name\":\"acme.messaging.example\"}";
        AccountKey key = new AccountKey("acme", "alice", null, "alice");
        // The manager maps device_id to realUsername and device_name to jabberDomain, which the
        // next asserts check.
        TokenResult result = offMain(() -> manager.requestTokenSync(RuntimeEnvironment.getApplication(), key, "pw"));
        assertEquals("at-1", result.token);
        assertEquals("alice.7", result.realUsername);
        assertEquals("acme.messaging.example", result.jabberDomain);
        // The account is stored under the allocated name and domain, so later lookups must use
        // this key and not the one the login used.
        return new AccountKey("acme", "alice.7", "acme.messaging.example", "alice");
    }

    @Test
    public void passwordGrantStoresTheAccountUnderTheAllocatedName() throws Exception {
        AccountKey real = login();
        String request = requests.get(0);
        // The password grant carries no domain parameter; the domain comes back from the server
        // instead.
        assertTrue(request, request.contains("grant_type=password") && request.contains("username=alice")
                && request.contains("password=pw") && request.contains("device_id=a1b2c3") && !request.contains("domain="));
        SharedAccount stored = manager.getAccount(real);
        assertEquals("rt-1", stored.refreshToken);
        long left = stored.tokenExpiresAt.getTime() - System.currentTimeMillis();
        // expires_in 3600 sets the expiry about 3,600,000 ms ahead. The lower bound of 3,500,000
        // leaves 100 s for the time between the answer and this check.
        assertTrue(left > 3500_000 && left <= 3600_000);
        assertEquals(1, manager.accountStore.getPlatformAccounts().length);
    }

    @Test
    public void cachedTokenIsUsedUntilThirtySecondsBeforeExpiryThenRefreshed() throws Exception {
        AccountKey real = login();
        SharedAccount stored = manager.getAccount(real);
        // With 60 s left, more than the 30 s margin, the cached token is returned and no second
        // request is made.
        stored.tokenExpiresAt = new Date(System.currentTimeMillis() + 60_000);
        assertEquals("at-1", offMain(() -> manager.getTokenSync(RuntimeEnvironment.getApplication(), real)).token);
        assertEquals(1, requests.size());

        stored.tokenExpiresAt = new Date(System.currentTimeMillis() + 20_000);
        // This answer carries no refresh_token, so the stored rt-1 must survive the refresh.
        answer = "{\"access_token\":\"at-2\",\"token_type\":\"bearer\",\"expires_in\":3600}";
        assertEquals("at-2", offMain(() -> manager.getTokenSync(RuntimeEnvironment.getApplication(), real)).token);
        assertTrue(requests.get(1).contains("grant_type=refresh_token") && requests.get(1).contains("refresh_token=rt-1"));
        assertEquals("at-2", manager.getAccount(real).accessToken);
        assertEquals("rt-1", manager.getAccount(real).refreshToken);
    }

    @Test
    public void lookupOnTheMainThreadDuringAWriteNeitherWaitsNorFailsIt() throws Exception {
        AccountKey real = login();
        SharedAccount stored = manager.getAccount(real);
        java.util.concurrent.FutureTask<Void> write = new java.util.concurrent.FutureTask<>(() -> {
            manager.accountStore.updateAccount(stored);
            return null;
        });
        // Drains any earlier main-thread work, so the busy loop below sees only the write's own
        // post.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        new Thread(write).start();
        // the write holds the cache while its platform part waits for the main thread
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(5);
        }

        long start = System.currentTimeMillis();
        // A main-thread lookup must come from the cache at once, not block behind the write; 5 s
        // is the allowed bound.
        assertEquals(stored, manager.getAccount(real));
        assertTrue(System.currentTimeMillis() - start < 5000);
        // Runs the queued platform part, so the write can finish within its 5 s wait.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        write.get(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void rejectedRefreshClearsTheTokens() throws Exception {
        AccountKey real = login();
        // An expiry at the epoch forces a refresh on the next token request.
        manager.getAccount(real).tokenExpiresAt = new Date(0);
        status = 400;
        answer = "{\"error\":\"invalid_grant\",\"error_description\":\"expired\"}";
        try {
            offMain(() -> manager.getTokenSync(RuntimeEnvironment.getApplication(), real));
            fail();
        } catch (java.util.concurrent.ExecutionException e) {
            assertTrue(e.getCause() instanceof OAuth2AccessTokenErrorResponse);
        }
        SharedAccount stored = manager.getAccount(real);
        assertNull(stored.accessToken);
        assertNull(stored.refreshToken);
    }

    @Test
    public void secondAccountWithTheSameNameGetsANumberedName() throws Exception {
        SharedAccountCache cache = manager.accountStore;
        // Two records share account, name and user and differ only in domain, so their platform
        // account names would clash.
        offMain(() -> {
            for (String domain : new String[]{"one.example", "two.example"}) {
                // (Robolectric's account manager takes no null user data: give the records tokens)
                SharedAccount record = new SharedAccount(new AccountKey("acme", "alice", domain, "alice"));
                record.accessToken = "at";
                record.refreshToken = "rt";
                record.tokenExpiresAt = new Date();
                cache.addAccountRecord(record);
            }
            return null;
        });
        // The second record is given the suffix " (1)", and both exist as platform accounts.
        assertEquals("alice (1)", cache.findAccount(new AccountKey("acme", "alice", "two.example", "x")).accountName);
        assertEquals(2, cache.getPlatformAccounts().length);
    }
}
