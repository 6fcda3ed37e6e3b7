/*
 * Holds one set of sender details for a request: an address, a web alternative email, a
 * notification type and a binary sender-data blob, keyed by a long id. The blob can be set from a
 * byte array, a stream or an existing Blob, and is read back whole as bytes.
 */
package valrito.modell;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

import valrito.util.MiscUtil;

import org.hibernate.Hibernate;

public class DynamicSenderData {
        private long id;
        private String address;
        private String webAlternativeEmail;
        private String notificationType;
        private Blob senderData;

        public long getId() {
          return id;
        }

        public void setId(long id) {
          this.id = id;
        }

        public String getAddress() {
          return address;
        }

        public void setAddress(String address) {
          this.address = address;
        }

        /**
         * Get the sender data as byte array.
         *
         * @return the sender data
         */
        public byte[] getSenderDataAsByteArray() throws IOException {
          // Copies the entire blob stream into memory through MiscUtil; if no setSenderData
          // overload has run, senderData is null and this fails with a NullPointerException.
          try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            MiscUtil.dumpInputOutputStream(senderData.getBinaryStream(), bos);
            return bos.toByteArray();
          } catch (SQLException e) {
            // SQL errors surface as an IOException so callers catch one type; only the message is
            // carried over.
            throw new IOException(e.getMessage());
          }
        }

        public Blob getSenderData() {
          return senderData;
        }

        public void setSenderData(byte[] senderData) {
          // Hibernate.createBlob wraps the bytes in a Blob, replacing any earlier sender data.
          this.senderData = Hibernate.createBlob(senderData);
        }

        public void setSenderData(InputStream senderData) throws IOException {
          this.senderData = Hibernate.createBlob(senderData);
        }

        public void setSenderData(Blob senderData) {
          // Keeps the given Blob reference itself, for example one already loaded with the entity.
          this.senderData = senderData;
        }

        public String getWebAlternativeEmail() {
          return webAlternativeEmail;
        }

        public void setWebAlternativeEmail(String webAlternativeEmail) {
          this.webAlternativeEmail = webAlternativeEmail;
        }

        public String getNotificationType() {
          return notificationType;
        }

        public void setNotificationType(String notificationType) {
          this.notificationType = notificationType;
        }
}
