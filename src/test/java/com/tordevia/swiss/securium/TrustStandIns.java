package com.tordevia.swiss.securium;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Has the test JVM trust the HTTPS stand-ins' certificate (TestTls) before the first test: a test that shows an
 * avatar or fetches TURN credentials builds the app's HTTP clients, which keep the trust they were built with for
 * the rest of the run, whatever test comes next. Surefire adds it to the run (pom.xml).
 */
public class TrustStandIns extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        // This runs once, before any test class, so the trust is in place before any sandbox
        // builds an HTTP client.
        TestTls.server();
    }
}
