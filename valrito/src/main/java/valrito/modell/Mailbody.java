package valrito.modell;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.SQLException;

import valrito.util.MiscUtil;

import org.hibernate.Hibernate;

/**
 * Object holding a mail body
 */
public class Mailbody {
  private long id;
  private String mimeType;
  private String charSet;
  private Blob mailBody;

  /**
   * Gets the internal db-id of this mailbody
   *
   * @return id
   */
  public long getId() {
    return id;
  }

  /**
   * Sets the internal id of this mailbody
   *
   * @param id the id to set
   */
  public void setId(long id) {
    this.id = id;
  }

  /**
   * Gets the MIME-type of the mailbody
   *
   * @return mimeType
   */

  public String getMimeType() {
    return mimeType;
  }

  /**
   * Sets the mime type of the mailbody
   *
   * @param mimeType the MIME-type to set
   */
  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }

  public Blob getMailBody() {
    return mailBody;
  }

  /**
   * Reads the whole blob into memory, so mailBody must have been set. An SQLException becomes an
   * IOException that carries only its message.
   */
  public byte[] getMailBodyAsByteArray() throws IOException {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      MiscUtil.dumpInputOutputStream(mailBody.getBinaryStream(), bos);
      return bos.toByteArray();
    } catch (SQLException e) {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Wraps the bytes in a new Hibernate Blob. The Blob overload below stores the given instance as
   * is.
   */
  public void setMailBody(byte[] mailBody) {
    this.mailBody = Hibernate.createBlob(mailBody);
  }

  public void setMailBody(Blob mailBody) {
    this.mailBody = mailBody;
  }

}
