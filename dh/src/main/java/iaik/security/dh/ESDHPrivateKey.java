package iaik.security.dh;

import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.ConstructedType;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs8.PrivateKeyInfo;
import iaik.utils.InternalErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidKeyException;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * This class implements an ESDH private key.
 * 
 * Serialization of ESDHPrivateKey objects is not supported.
 */

public class ESDHPrivateKey extends PrivateKeyInfo
  implements Serializable, DHPrivateKey
{

  /** 
   * The private key value x. 
   */
  private BigInteger x;

  /** 
   * The ESDH parameter specification for this key. 
   */
  private transient ESDHParameterSpec params;

  /**
   * Holds only the DER INTEGER of x; encode() returns it. Both serialization hooks are empty, so
   * after deserialization x, params and asn1 are all null.
   */
  private transient ASN1 asn1;

  /** 
   * Serialization hook; writes no key data.
   *
   * @param s  The OutputStream to serialize this key to.
   */
  private void writeObject(ObjectOutputStream s) throws IOException {
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("ESDH private key");

    if(params == null)
      sb.append(":\n");
    else
      sb.append(" (" + params.getP().bitLength() + " bits):\n");
    // x must be non-null here, while params may be null.
    sb.append("x: ").append(x.toString(16)).append("\n");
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
    // Throws if params is null.
    return x.hashCode() ^ params.hashCode();  
  }

  /**
   * Returns the private key value x.
   *
   * @return The private key value x.
   */
  public BigInteger getX()
  {
    return x;  
  }
  
  /**
   * Returns key parameters.
   *
   * @return The key parameters. 
   */
  public DHParameterSpec getParams()
  {
    // Declared as DHParameterSpec but always an ESDHParameterSpec or null. Callers cast it back to
    // read q, j and seed.
    return params;  
  }

  public String getAlgorithm()
  {
    return "ESDH";  
  }

  /**
   * Get DER encoding of the private key.
   *
   * @return DER encoding of the private key.
   */
  public byte[] encode()
  {
    // This is the encoding of x alone. The parameters travel in private_key_algorithm.
    return asn1.toByteArray();  
  }

  /**
   * Decode DER encoding of the private key.
   *
   * @param encoding DER encoding of the private key.
   *
   * @exception InvalidKeyException Encoding is not a valid encoding for ESDH key parameters.
   */
  protected void decode(byte[] encoding)
    throws InvalidKeyException
  {
    try {
      // The input is the bare key value, a DER INTEGER. p, g and q are read from the algorithm
      // identifier the superclass already holds, so that must be set before this runs.
      asn1 = new ASN1(encoding);

      // parse x
      x = (BigInteger)asn1.toASN1Object().getValue();

      // parse the parameter
      ASN1Object aSub;
      ConstructedType a2Sub;
      // Unlike the public key, parameters are required here. Their absence fails below and
      // surfaces as InvalidKeyException.
      aSub = super.private_key_algorithm.getParameter();

      BigInteger p = (BigInteger) aSub.getComponentAt(0).getValue();
      BigInteger g  = (BigInteger) aSub.getComponentAt(1).getValue();
      BigInteger q  = (BigInteger) aSub.getComponentAt(2).getValue();
      BigInteger j = null;
      byte[] seed = null;
      int pgenCounter = 0;

      // Same trailing layout as ESDHParameters: an INTEGER is j, a SEQUENCE is (seed,
      // pgenCounter), and the later duplicate wins.
      for (int i = 0 ; i < aSub.countComponents() - 3 ; i++) {
        if (aSub.getComponentAt(i+3) instanceof INTEGER) {
          j  = (BigInteger) aSub.getComponentAt(i+3).getValue();
        }    
        if (aSub.getComponentAt(i+3) instanceof SEQUENCE) {
           a2Sub = (SEQUENCE) aSub.getComponentAt(i+3);
           seed = (byte[]) a2Sub.getComponentAt(0).getValue();
           pgenCounter = ((BigInteger) a2Sub.getComponentAt(1).getValue()).intValue();
        }    
      }  
  
      params = new ESDHParameterSpec(p, g, q, j, seed, pgenCounter);
    }
    catch (Exception e) {
      // Catches every exception, so wrong ASN.1 types (ClassCastException) and missing components
      // are all reported as an invalid key.
      throw new InvalidKeyException("No ESDH Private Key: " + e.toString());  
    }
  }

  /**
   * Encodes x and builds the parameter structure (p, g, q and optional j,
   * seed and pgenCounter) of the private key algorithm.
   */
  private void initEncoding()
  {
    try {
      // x and params must be assigned before this call; every constructor that calls it sets both
      // first.
      asn1 = new ASN1(new INTEGER(x));
  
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
  
      // Cloned so that setting the parameter does not alter the shared AlgorithmID.esdh constant.
      super. private_key_algorithm = (AlgorithmID) AlgorithmID.esdh.clone();
      super.private_key_algorithm.setParameter(parameter);
    }
    catch(CodingException ce) {
      // Wrapped unchecked because the constructors calling this declare no checked exception.
      throw new InternalErrorException(ce);
    }    

    // Runs last, once both the x encoding and the algorithm identifier are in place.
    super.createPrivateKeyInfo();
  }

  /**
   * Creates an ESDHPrivateKey from the DER encoding.
   *
   * @param encoding The DER encoding.
   *
   * @exception InvalidKeyException Decoding of the encoding failed.
   */
  public ESDHPrivateKey(byte[] encoding)
    throws InvalidKeyException
  {
    super(encoding);
  }

  /**
   * Creates an ESDHPrivateKey from the parameters.
   *
   * @param x   The private key value x.
   * @param params ESDH parameters specification (p, g plus optional additional parameters) 
   *            belonging to this private key.
   */
  public ESDHPrivateKey(BigInteger x, ESDHParameterSpec params)
  {
    this.x = x;
    this.params = params;
    initEncoding();
  }

  /**
   * Creates an ESDHPrivateKey from the PrivateKeyInfo data that is read from 
   * the supplied InputStream.
   *
   * @param in InputStream to obtain the PrivateKeyInfo from.
   *
   * @exception IOException An error occurred during the reading from the InputStream.
   */
  public ESDHPrivateKey(InputStream in)
    throws InvalidKeyException, IOException
  {
    super(in);
  }

  /**
   * Creates an ESDHPrivateKey from the supplied ESDHPrivateKeySpec.
   *
   * @param keySpec ESDHPrivateKeySpec.
   */
  public ESDHPrivateKey(ESDHPrivateKeySpec keySpec)
  {
	x = keySpec.getX();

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
   * Creates an ESDHPrivateKey from the DER encoded private key.
   *
   * @param privKeyInfo The ASN1Object with the DER encoded private key.
   *
   * @exception InvalidKeyException An error occurred during the decoding.
   */ 
  public ESDHPrivateKey(ASN1Object privKeyInfo)
    throws InvalidKeyException
  { 
    super(privKeyInfo);
  }    

}
