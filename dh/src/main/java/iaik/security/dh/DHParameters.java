package iaik.security.dh;

import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;

/**
 * Diffie-Hellman parameters: the prime modulus p and the base g. Subclasses
 * implement the encoding.
 */
public abstract class DHParameters extends AlgorithmParametersSpi
{

  /** 
   * The prime modulus p. 
   */
  protected BigInteger p;

  /** 
   * The base g. 
   */
  protected BigInteger g;
}
