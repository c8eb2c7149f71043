package app.util.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class InflateInputStream extends InflaterInputStream {

	public InflateInputStream(InputStream in) {
		// Reads from the underlying stream in chunks of at most 512 bytes.
		super(in, new Inflater(), 512);
	}

	/**
	 * InflaterInputStream alone reports 1 until end of stream, even when the next read would
	 * block.
	 */
	@Override
	public int available() throws IOException {
		// Report nothing available while the inflater is waiting for more input.
		return inf.needsInput() ? 0 : super.available();
	}

}
