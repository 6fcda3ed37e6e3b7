/*
 * Static helpers for copying bytes between streams, null-safe emptiness tests on collections and
 * arrays, formatting an array as a string, and wrapping one Hibernate Criterion in an array.
 */
package valrito.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import org.hibernate.criterion.Criterion;

public class MiscUtil {
	
	private static final int IO_BUFFER_SIZE = 4 * 1024;
	
	/**
	 * Copies in 4 KB chunks until the input reports end of stream. Neither stream is flushed or
	 * closed here.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = is.read(b)) != -1) {
			os.write(b, 0, read);
		}
	}
	
	public static boolean isNotEmpty(Collection c) {
		return c != null && !c.isEmpty();
	}
	
	public static boolean isNotEmpty(Object[] o) {
		return o != null && o.length > 0;
	}
	
	/**
	 * Returns null for a null array. Elements are joined with commas and no spaces, so {1, null}
	 * gives [1,null].
	 */
	public static String toString(Object[] o) {
		if (o != null) {
			String ret = "[";
			for (int i = 0; i < o.length; i++) {
				ret += o[i];
				if (i != o.length -1) {
					ret += ",";
				}
			}
			ret += "]";
			return ret;
		} 
		return null;
	}
	
	public static Criterion[] criterionToArray(Criterion o) {
		return new Criterion[]{o};
	}
	
	/**
	 * Dumps an input stream to an output stream.
	 */
	public static void dumpInputOutputStream(InputStream inputstream, OutputStream outputstream) throws IOException {
		// Unlike copyStream, a null input returns without writing anything.
		if(inputstream == null) return;
		byte[] buffer = new byte[1024];
		int len;
		while ((len = inputstream.read(buffer)) != -1)
			outputstream.write(buffer, 0, len);
	}
}
