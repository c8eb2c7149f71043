/*
 * Checks that createSingle turns a callable into a Single: the callable's return value is emitted,
 * an exception it throws becomes the error, and a null result fails with NullPointerException.
 */
package app.alerts;

import java.io.IOException;

import org.junit.Test;

public class SingleFactoryTest {
    @Test
    public void theCallablesValueOrItsExceptionReachesTheSubscriber() {
        SingleFactory.Companion.createSingle(() -> "value").test().assertValue("value");
        IOException failure = new IOException("down");
        SingleFactory.Companion.<String>createSingle(() -> {
            throw failure;
        }).test().assertError(failure);
    }

    @Test
    public void aNullResultIsReportedAsAnError() {
        SingleFactory.Companion.<String>createSingle(() -> null).test().assertError(NullPointerException.class);
    }
}
