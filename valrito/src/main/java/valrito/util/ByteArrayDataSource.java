/*
 * Presents a byte array, with a MIME type and a name, as a javax.activation DataSource for reading
 * only.
 */
package valrito.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * A read-only DataSource over bytes in memory.
 */
public class ByteArrayDataSource implements DataSource {

	/**
	 * Kept as given, not copied; each getInputStream call returns a fresh stream from the first
	 * byte, so the data can be read more than once.
	 */
	private byte[] data;
	private String mimetype;
	private String name;

	public ByteArrayDataSource(byte[] data, String mimetype, String name) {
		this.data = data;
		this.mimetype = mimetype;
		this.name = name;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(data);
	}

	public OutputStream getOutputStream() throws IOException {
		throw new IOException("ByteArrayDataSource is read-only.");
	}

	public String getContentType() {
		return mimetype;
	}

	public String getName() {
		return name;
	}
}
