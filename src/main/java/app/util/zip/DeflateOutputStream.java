/*
 * Compressing output stream at best compression whose flush also pushes out data held in the
 * Deflater. A static block looks up Deflater.deflate(byte[], int, int, int) by reflection; when it
 * is found, flush calls it with FULL_FLUSH, and otherwise flush only calls the superclass flush.
 */
package app.util.zip;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class DeflateOutputStream extends DeflaterOutputStream {

	public final static Method deflateMethod;
	public final static boolean flushSupported;

	static {
		Method m = null;
		try {
			Class<?>[] args = { byte[].class, int.class, int.class, int.class };
			m = Deflater.class.getMethod("deflate", args);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}
		deflateMethod = m;
		// A lookup blocked by a SecurityException or a missing method leaves this false.
		flushSupported = (deflateMethod != null);
	}

	public DeflateOutputStream(OutputStream out) {
		super(out, new Deflater(Deflater.BEST_COMPRESSION));
	}

	@Override
	public void flush() throws IOException {
		if (!flushSupported) {
			super.flush();
			return;
		}
		// Flush the Deflater through reflection, calling
		// deflate(byte[], int, int, int) with a full flush until
		// no more output is produced.

		Deflater def = this.def;
		Object obj;
		int n;
		// Repeats while output comes back, since one call writes at most buf.length bytes; e.g. a
		// 512-byte buffer with 700 bytes of output pending takes calls returning 512, 188, then 0.
		do {
			try {
				obj = deflateMethod.invoke(def, buf, 0, buf.length, Deflater.FULL_FLUSH);
				n = (Integer) obj;
				if (n > 0)
					out.write(buf, 0, n);
			} catch (IllegalArgumentException e) {
				throw new IOException("Can't flush");
			} catch (IllegalAccessException e) {
				throw new IOException("Can't flush");
			} catch (InvocationTargetException e) {
				throw new IOException("Can't flush");
			}
		} while (n > 0);
		super.flush();
	}

}
