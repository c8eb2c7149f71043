package d.h.a.a.a;

/**
 * Stand-in for Reprint's RestartPredicates.restartTimeouts(n) (not served): a scan that timed out is
 * restarted up to n times.
 */
public class g {
    private final int maxRestarts;

    public g(int maxRestarts) {
        this.maxRestarts = maxRestarts;
    }

    public boolean a(a reason, int restartCount) {
        return reason == a.TIMEOUT && restartCount < maxRestarts;
    }
}
