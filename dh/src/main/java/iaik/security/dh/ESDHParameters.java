package iaik.security.dh;

import iaik.asn1.ASN1;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.ConstructedType;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

/**
 * This class implements the parameters for the ESDH key generation. <p>
 * Supports encoding and decoding of DER encoded ESDH parameters and String
 * representations of key parameters.
 */
 
public class ESDHParameters extends DHParameters
{
  
  /** 
   * The seed of the ESDH parameters if they were generated from a seed. 
   */
  private byte[] seed;

  /** 
   * The counter value of the ESDH parameters if they were generated from a seed. 
   */
  private int pgenCounter;

  /** 
   * The j value of the ESDH parameters. 
   */
  private BigInteger j;

  /** 
   * The order of the subgroup. 
   */
  private BigInteger q;

  /**
   * Returns a hash code for this ESDHParameters object.
   *
   * @return a hash code.
   */
  public int hashCode()
  {
    // Only p, g and q feed the hash, so parameter sets that differ just in j, seed or pgenCounter
    // hash alike. q must already be set, or this throws.
    return super.p.hashCode() ^ super.g.hashCode() ^ q.hashCode();  
  }

  /**
   * Returns a string representation of these parameters.
   *
   * @return A string representation of the ESDH key parameters.
   */
  protected String engineToString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("p: ").append(super.p).append("\n");
    sb.append("g: ").append(super.g).append("\n");
    // q is printed unconditionally. j and the seed/pgenCounter pair appear only when set, matching
    // what engineGetEncoded writes.
    sb.append("q: ").append(q.toString());
    if (j != null) {
      sb.append("\nj: ").append(j.toString());
    }  
    if (seed != null) {
      sb.append("\nseed: ").append(Arrays.toString(seed));
      sb.append("\npgenCounter: ").append(pgenCounter);
    }  

    return sb.toString();
  }

  /**
   * Sets the parameters to those specified by <code>params</code> 
   * ignoring the given string.
   *
   * @param params DER encoded ESDHParameters.
   * @param coding Encoding scheme.
   *
   * @exception IOException Decoding of the parameters failed.
   */
  protected void engineInit(byte[] params, String coding)
    throws IOException
  {
    // The coding name is ignored; only the DER form is read.
    engineInit(params);
  }

  /**
   * Sets the parameters to those specified by <code>params</code>.
   *
   * @param params DER encoded ESDHParameters.
   *
   * @exception IOException Decoding of the parameters failed.
   */
  protected void engineInit(byte[] params)
    throws IOException
  {
    try {
      ASN1 asn = new ASN1(params);

      // The first three components are positional: p, g, q. Anything after index 2 is optional and
      // recognised by type, not by position.
      super.p = (BigInteger) asn.getComponentAt(0).getValue();
      g  = (BigInteger) asn.getComponentAt(1).getValue();
      q  = (BigInteger) asn.getComponentAt(2).getValue();
  
      ConstructedType a2Sub;
      // An INTEGER is taken as j, and a SEQUENCE as (seed, pgenCounter), in either order. If a
      // type repeats, the later component wins.
      for (int i = 0 ; i < asn.countComponents() - 3 ; i++) {
        if (asn.getComponentAt(i+3) instanceof INTEGER) {
          j  = (BigInteger) asn.getComponentAt(i+3).getValue();
        }    
        if (asn.getComponentAt(i+3) instanceof SEQUENCE) {
           a2Sub = (SEQUENCE) asn.getComponentAt(i+3);
           seed = (byte[]) a2Sub.getComponentAt(0).getValue();
           // intValue keeps only the low 32 bits, so a counter larger than an int does not survive
           // decoding intact.
           pgenCounter = ((BigInteger) a2Sub.getComponentAt(1).getValue()).intValue();
        }    
      }  
    }
    catch (CodingException ce) {
      // Only the message text of the CodingException is carried over, not the exception itself.
      throw new IOException("Decoding error. " + ce.toString());
    }
  }

 /**
  * Sets the parameter values to those specified by <code>params</code>.
  *
  * @param params The ESDH parameter spec (currently only ESDHParameterSpec instance is
  *               supported). 
  *
  * @exception InvalidParameterSpecException thrown if <code>params</code> is
  *            not an instance of the ESDHParameterSpec.
  */
  protected void engineInit(AlgorithmParameterSpec params)
    throws InvalidParameterSpecException
  {
    // Plain DHParameterSpec is rejected, because q has no source there.
    if (!(params instanceof ESDHParameterSpec))
      throw new InvalidParameterSpecException("Parameter must be ESDHParameterSpec.");

    super.p = ((ESDHParameterSpec)params).getP();
    g = ((ESDHParameterSpec)params).getG();
    q = ((ESDHParameterSpec)params).getQ();
    j = ((ESDHParameterSpec)params).getJ();
    seed = ((ESDHParameterSpec)params).getSeed();
    pgenCounter = ((ESDHParameterSpec)params).getPGenCounter();
  }

 /**
  * Returns the parameter values of this ESDH parameter. The given class 
  * specifies the class to return the values in.  Currently only 
  * ESDHParameterSpec is supported.
  * 
  * @return Object encapsulating the AlgorithmParameterSpec.
  *
  * @exception InvalidParameterSpecException thrown if the parameter values can not be 
  *            parsed as the given class (the class must be ESDHParameterSpec.class or a superclass).
  */
  protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
    throws InvalidParameterSpecException
  {
    ESDHParameterSpec esdhParamSpec =  new ESDHParameterSpec(
                                       super.p, 
                                       g, 
                                       q, 
                                       j, 
                                       seed, 
                                       pgenCounter);

  // Passes when paramSpec is ESDHParameterSpec or one of its superclasses, such as
  // DHParameterSpec; a subclass request throws.
  if (!paramSpec.isAssignableFrom(esdhParamSpec.getClass()))
    throw new InvalidParameterSpecException("Can not convert to class " + paramSpec.getName());

  return esdhParamSpec;  
 }

  /**
   * Returns the ESDH key parameters encoded in their DER encoding.
   * 
   * @return DER encoded ESDH key parameters.
   *
   * @exception IOException Parameters could not be encoded.
   */
  protected byte[] engineGetEncoded(String coding)
    throws IOException
  {
    return engineGetEncoded();
  }

  /**
   * Returns the ESDH key parameters encoded in their DER encoding.
   * 
   * @return DER encoded ESDH key parameters.
   *
   * @exception IOException Parameters could not be encoded.
   */
  protected byte[] engineGetEncoded()
    throws IOException
  {
    // The write order p, g, q, then optional j, then optional (seed, counter) is what
    // engineInit(byte[]) expects when reading back.
    SEQUENCE sequence = new SEQUENCE();

    sequence.addComponent(new INTEGER(super.p));
    sequence.addComponent(new INTEGER(g));
    sequence.addComponent(new INTEGER(q));
    if (j != null) {
      sequence.addComponent(new INTEGER(j));
    }  
    // pgenCounter is written only together with a seed. A counter set without a seed is lost on a
    // round trip.
    if (seed != null) {
      SEQUENCE subSequence = new SEQUENCE();
      subSequence.addComponent(new BIT_STRING(seed));
      subSequence.addComponent(new INTEGER(pgenCounter));
      sequence.addComponent(subSequence);
    }  

    try {
      return new ASN1(sequence).toByteArray();
    }
    catch (CodingException ce) {
      throw new IOException("Encoding error. " + ce.toString());  
    }
  }
  
}
