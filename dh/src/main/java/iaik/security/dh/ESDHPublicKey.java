package iaik.security.dh;

import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.ConstructedType;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.utils.InternalErrorException;
import iaik.x509.PublicKeyInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidKeyException;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * This class implements an ESDH public key.
 * 
 * Serialization of ESDHPublicKey objects is not supported.
 */

public class ESDHPublicKey extends PublicKeyInfo
  implements Serializable, DHPublicKey
{

  /** 
   * The public key value y. 
   */
  private BigInteger y;

  /** 
   * The ESDH parameter specification for this key. 
   */
  private transient ESDHParameterSpec params;

  /**
   * Holds only the DER INTEGER of y, used by encode() and getFingerprint(). Both serialization
   * hooks are empty, so a deserialized key has y, params and asn1 null.
   */
  private transient ASN1 asn1;

  /** 
   * Serialization hook; writes no key data.
   *
   * @param s  The OutputStream to serialize this key to.
   */
  private void writeObject(ObjectOutputStream s) throws IOException {
  }

  /**
   * Requires params. A key decoded without parameters fails with a NullPointerException, not an
   * InvalidKeyException.
   */
  public static void validatePublicKey(ESDHPublicKey publ)
    throws InvalidKeyException
  {
    BigInteger y = publ.getY();

    ESDHParameterSpec params = (ESDHParameterSpec)publ.getParams();
    BigInteger p = params.getP();
    BigInteger q = params.getQ();

    // y must be greater than 2 and less than p-1
    BigInteger pMinusOne = p.subtract(BigInteger.valueOf(1));

    // BigInteger.compareTo returns only -1, 0 or 1, so this accepts strictly 2 < y < p-1. For p =
    // 23, that means y from 3 to 21.
    if (y.compareTo(BigInteger.valueOf(2)) != 1 ||  y.compareTo(pMinusOne) != -1) {
      throw new InvalidKeyException(
                "The key is not valid (y is not in the interval [2,p-1])");
    }

    // y^q (mod p) must be 1 
    if (y.modPow(q, p).compareTo(BigInteger.valueOf(1)) != 0) {
      // Checks that y lies in the order-q subgroup. With p = 23 and q = 11, y = 3 passes (3^11 mod
      // 23 = 1), while y = 5 fails (5^11 mod 23 = 22).
      throw new InvalidKeyException("The key is not valid (y^q mod p != 1)");
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("ESDH public key");

    // params is null when the decoded key carried no parameters.
    if(params == null)
      sb.append(":\n");
    else
      sb.append(" (" + params.getP().bitLength() + " bits):\n");
    sb.append("y: ").append(y.toString(16)).append("\n");
    if (params != null)
      sb.append("key parameters:\n").append(params.toString()).append("\n");
    return sb.toString();
  }

  /** 
   * Deserialization hook; reads no key data.
   *
   * @param s  The InputStream to deserialize this key from.
   */
  private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
  }    

  public int hashCode()
  {
    // Throws for a key decoded without parameters, since params is then null.
    return y.hashCode() ^ params.hashCode();  
  }

  /**
   * Returns the public key value y.
   *
   * @return The public key value y.
   */
  public BigInteger getY()
  {
    return y;  
  }
  
  /**
   * Returns key parameters.
   *
   * @return The key parameters. 
   */
  public DHParameterSpec getParams()
  {
    return params;  
  }

  /**
   * Get the fingerprint for the ESDH public key.
   * @return The fingerprint.
   */
  public byte[] getFingerprint() {
    // Taken from asn1, which holds only the encoded y, not the parameters.
    return asn1.fingerprint();
  }

  /**
   * Get the algorithm.
   * @return "ESDH"
   */
  public String getAlgorithm()
  {
    return "ESDH";  
  }

  /**
   * Get DER encoding of the public key.
   *
   * @return DER encoding of the public key.
   */
  public byte[] encode()
  {
    return asn1.toByteArray();  
  }

  /**
   * Decode DER encoding of the public key.
   *
   * @param encoding DER encoding of the public key.
   *
   * @exception InvalidKeyException Encoding is not a valid encoding for this public key.
   */
  protected void decode(byte[] encoding)
    throws InvalidKeyException
  {
    try {
      asn1 = new ASN1(encoding);

      // parse y
      y = (BigInteger)asn1.toASN1Object().getValue();

      // parse the parameter
      ASN1Object aSub;
      ConstructedType a2Sub;
      // The public key algorithm parameters are optional here, unlike for the private key.
      aSub = super.public_key_algorithm.getParameter();

      // Without parameters, params stays null. getParams() then returns null, and hashCode() and
      // validatePublicKey() throw.
      if (aSub != null) { // only if parameter is present create esdh parameter 

        BigInteger p = (BigInteger) aSub.getComponentAt(0).getValue();
        BigInteger g  = (BigInteger) aSub.getComponentAt(1).getValue();
        BigInteger q  = (BigInteger) aSub.getComponentAt(2).getValue();
        BigInteger j = null;
        byte[] seed = null;
        int pgenCounter = 0;
  
        // Trailing components are matched by type: an INTEGER is j, a SEQUENCE is (seed,
        // pgenCounter), and the later duplicate wins.
        for (int i = 0 ; i < aSub.countComponents() - 3 ; i++) {
          if (aSub.getComponentAt(i+3) instanceof INTEGER) {
            j  = (BigInteger) aSub.getComponentAt(i+3).getValue();
          }    
          if (aSub.getComponentAt(i+3) instanceof SEQUENCE) {
             a2Sub = (SEQUENCE) aSub.getComponentAt(i+3);
             seed = (byte[]) a2Sub.getComponentAt(0).getValue();
             // intValue keeps only the low 32 bits of the counter.
             pgenCounter = ((BigInteger) a2Sub.getComponentAt(1).getValue()).intValue();
          }    
        }  
    
        params = new ESDHParameterSpec(p, g, q, j, seed, pgenCounter);
      }
    }
    catch (Exception e) {
      // Every failure, including wrong ASN.1 types, is reported as InvalidKeyException.
      throw new InvalidKeyException("No ESDH Public Key: " + e.toString());  
    }
  }

  /**
   * Encodes y and builds the parameter structure (p, g, q and optional j,
   * seed and pgenCounter) of the public key algorithm.
   */
  private void initEncoding()
  {
    try {
      // y and params must be set before this runs. initEncoding always writes parameters, so
      // params is never null on this path.
      asn1 = new ASN1(new INTEGER(y));
  
      // encode parameter structure
      ConstructedType parameter;
      parameter = new SEQUENCE();
      parameter.addComponent(new INTEGER(params.getP()));
      parameter.addComponent(new INTEGER(params.getG()));
      parameter.addComponent(new INTEGER(params.getQ()));
      if (params.getJ() != null) {
        parameter.addComponent(new INTEGER(params.getJ()));
      }  
      if (params.getSeed() != null) {
        ConstructedType sequence = new SEQUENCE();
        sequence.addComponent(new BIT_STRING(params.getSeed()));
        sequence.addComponent(new INTEGER(params.getPGenCounter()));
        parameter.addComponent(sequence);
      }  
  
      // Cloned so that setting the parameter leaves the shared AlgorithmID.esdh constant
      // untouched.
      super.public_key_algorithm = (AlgorithmID) AlgorithmID.esdh.clone();
      super.public_key_algorithm.setParameter(parameter);
    }
    catch(CodingException ce) {
      // Wrapped unchecked because the constructors calling this declare no checked exception.
      throw new InternalErrorException(ce);
    }    

    // Runs last, after the y encoding and the algorithm identifier are both built.
    super.createPublicKeyInfo();
  }

  /**
   * Creates an ESDHPublicKey from the DER encoding.
   *
   * @param encoding The DER encoding.
   *
   * @exception InvalidKeyException Decoding of the encoding failed.
   */
  public ESDHPublicKey(byte[] encoding)
    throws InvalidKeyException
  {
    super(encoding);
  }

  /**
   * Creates an ESDHPublicKey from the parameters.
   *
   * @param y   The public key value y.
   * @param params ESDH parameters specification (p, g plus optional additional parameters) 
   *            belonging to this public key.
   */
  public ESDHPublicKey(BigInteger y, ESDHParameterSpec params)
  {
    this.y = y;
    this.params = params;
    initEncoding();
  }

  /**
   * Creates an ESDHPublicKey from the SubjectPublicKeyInfo data that is read from 
   * the supplied InputStream.
   *
   * @param in InputStream to obtain the SubjectPublicKeyInfo from.
   *
   * @exception IOException                                 
   * 			Public key could not be decoded.
   * @exception InvalidKeyException
   *        Input is not a valid encoding of an ESDH public key.
   */
  public ESDHPublicKey(InputStream in)
    throws InvalidKeyException, IOException
  {
    super(in);
  }

  /**
   * Creates an ESDHPublicKey from the supplied ESDHPublicKeySpec.
   *
   * @param keySpec ESDHPublicKeySpec.
   */
  public ESDHPublicKey(ESDHPublicKeySpec keySpec)
  {
	y = keySpec.getY();

	// The spec fields are copied into a fresh ESDHParameterSpec, so the key holds no reference to
	// keySpec itself.
	params = new ESDHParameterSpec(
                 keySpec.getP(), 
                 keySpec.getG(), 
                 keySpec.getQ(), 
                 keySpec.getJ(), 
                 keySpec.getSeed(), 
                 keySpec.getPGenCounter());

    initEncoding();
  }

  /**
   * Creates an ESDHPublicKey from the DER encoded public key.
   *
   * @param pubKeyInfo The ASN1Object with the DER encoded public key.
   *
   * @exception InvalidKeyException An error occurred during the decoding.
   */ 
  public ESDHPublicKey(ASN1Object pubKeyInfo)
    throws InvalidKeyException
  { 
    super(pubKeyInfo);
  }    

}
