/*
 * Persistent document of a request, with its source URL, file name, MIME type and content as a
 * Blob. A payload with a url and null data is still to be fetched; MoaWorker stores fetched and
 * packed bytes through the byte-array setter, which wraps them with Hibernate.createBlob.
 * getDataAsByteArray reads the content back whole for packing, signing digests and encryption.
 */
package valrito.modell;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.SQLException;

import valrito.util.MiscUtil;

import org.hibernate.Hibernate;

/**
 * A document of a request: fetched from its url when it has no data yet.
 */
public class Payload {
	private long id;
	private Request request;
	private String url;
	private String filename;
	private String mimetype;
	private Blob data;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getMimetype() {
		return mimetype;
	}

	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}

	public Blob getData() {
		return data;
	}

	public void setData(Blob data) {
		this.data = data;
	}

	public void setData(byte[] data) {
		this.data = Hibernate.createBlob(data);
	}

	/**
	 * Reads the whole blob into memory; an SQLException becomes an IOException with its message.
	 */
	public byte[] getDataAsByteArray() throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// data must be set first; with null data this throws NullPointerException, which the
			// catch does not turn into an IOException.
			MiscUtil.dumpInputOutputStream(data.getBinaryStream(), bos);
			return bos.toByteArray();
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}
}
