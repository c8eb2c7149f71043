/*
 * Feeds StatsReport batches to StatsCollector. A positive packetsReceived on an ssrc report flips
 * receiving to true once, and each batch is published on statsSubject.
 */
package app.call;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.webrtc.StatsReport;

public class StatsCollectorTest {
    /**
     * One report of the given type whose only value is packetsReceived.
     */
    private static StatsReport report(String type, String packetsReceived) {
        return new StatsReport("id", type, 0, new StatsReport.Value[] {new StatsReport.Value("packetsReceived", packetsReceived)});
    }

    @Test
    public void firstInboundPacketOfAnSsrcReportMarksReceivingOnce() {
        StatsCollector collector = new StatsCollector();
        TestObserver<Boolean> receiving = collector.receivingSubject.test();
        // Only ssrc reports count: the candidate pair is skipped, n/a and 0 do not mark receiving,
        // and 12 does.
        StatsReport[] reports = {report("googCandidatePair", "7"), report("ssrc", "n/a"), report("ssrc", "0"), report("ssrc", "12"), report("ssrc", "30")};

        collector.onComplete(reports);
        collector.onComplete(new StatsReport[] {report("ssrc", "40")});

        assertTrue(collector.receiving);
        receiving.assertValues(false, true);
        // The latest published value is the one-report second batch.
        assertSame(1, collector.statsSubject.getValue().length);
    }

    @Test
    public void reportsWithoutInboundPacketsArePublishedButDoNotMarkReceiving() {
        StatsCollector collector = new StatsCollector();
        StatsReport[] reports = {report("googCandidatePair", "7"), report("ssrc", "0")};

        collector.onComplete(reports);

        assertFalse(collector.receiving);
        assertSame(reports, collector.statsSubject.getValue());
    }
}
