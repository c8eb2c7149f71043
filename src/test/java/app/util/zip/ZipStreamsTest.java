/*
 * Checks DeflateOutputStream and InflateInputStream against each other. A closed stream inflates
 * back to the same bytes followed by end of stream, and a flushed but still open stream already
 * yields everything written. readAll collects an exact byte count across short reads.
 */
package app.util.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ZipStreamsTest {

    /**
     * read may return fewer bytes than asked for, so the loop keeps reading until n bytes arrive
     * or the stream ends, and then asserts that all n were read.
     */
    private static byte[] readAll(InputStream in, int n) throws Exception {
        byte[] out = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(out, off, n - off);
            if (r < 0) break;
            off += r;
        }
        assertEquals(n, off);
        return out;
    }

    @Test
    public void deflateThenInflateRoundTrip() throws Exception {
        StringBuilder sb = new StringBuilder();
        // 2000 small XML elements make a long, repetitive input, like a stream of stanzas.
        for (int i = 0; i < 2000; i++) sb.append("<message id='").append(i).append("'/>");
        byte[] data = sb.toString().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        try (DeflateOutputStream out = new DeflateOutputStream(sink)) {
            out.write(data);
        }
        InflateInputStream in = new InflateInputStream(new ByteArrayInputStream(sink.toByteArray()));
        assertArrayEquals(data, readAll(in, data.length));
        assertEquals(-1, in.read());
    }

    @Test
    public void flushMakesWrittenBytesReadableBeforeClose() throws Exception {
        assertTrue(DeflateOutputStream.flushSupported);
        byte[] stanza = "<presence/>".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        DeflateOutputStream out = new DeflateOutputStream(sink);
        out.write(stanza);
        // Flushing pushes all written data through to the sink without finishing the compressed
        // stream.
        out.flush();
        InflateInputStream in = new InflateInputStream(new ByteArrayInputStream(sink.toByteArray()));
        assertArrayEquals(stanza, readAll(in, stanza.length));
        // the stream is not finished: the inflater waits for more input
        assertEquals(0, in.available());
    }
}
