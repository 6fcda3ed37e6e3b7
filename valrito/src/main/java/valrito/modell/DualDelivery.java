/*
 * Holds a dual delivery's id and its print parameters as a database Blob.
 * getPrintParameterAsByteArray copies the whole blob into memory and turns an SQLException into an
 * IOException that keeps only its message. MoaWorker only checks whether a request has one, to
 * allow the fallback to a dual delivery server.
 */
package valrito.modell;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.SQLException;

import valrito.util.MiscUtil;

/**
 * Print parameters for a delivery on paper when the recipient has no delivery server.
 */
public class DualDelivery {
	private long id;
	private Blob printParameter;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Blob getPrintParameter() {
		return printParameter;
	}

	public void setPrintParameter(Blob printParameter) {
		this.printParameter = printParameter;
	}

	public byte[] getPrintParameterAsByteArray() throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			MiscUtil.dumpInputOutputStream(printParameter.getBinaryStream(), bos);
			return bos.toByteArray();
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}
}
