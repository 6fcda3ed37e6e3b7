package iaik.security.dh;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

/**
 * The parameters of ESDH (ANSI X9.42) keys: p and g, the subgroup order q,
 * the optional j, and the seed and pgenCounter they were generated from (seed
 * null when they were not).
 */
public class ESDHParameterSpec extends DHParameterSpec
{
  /**
   * q, j, seed and pgenCounter are kept exactly as passed; no value is checked here, and any of
   * them may be null.
   */
  private BigInteger q;
  private BigInteger j;
  private byte[] seed;
  private int pgenCounter;

  public ESDHParameterSpec(BigInteger p, BigInteger g, BigInteger q,
                           BigInteger j, byte[] seed, int pgenCounter)
  {
    super(p, g);
    this.q = q;
    this.j = j;
    // The seed array is stored by reference, so later changes to the caller's array show through
    // getSeed.
    this.seed = seed;
    this.pgenCounter = pgenCounter;
  }

  public BigInteger getQ()
  {
    return q;
  }

  public BigInteger getJ()
  {
    return j;
  }

  public byte[] getSeed()
  {
    return seed;
  }

  public int getPGenCounter()
  {
    return pgenCounter;
  }

  /**
   * Hashes p, g and q, so equal parameter values give equal key hash codes.
   */
  public int hashCode()
  {
    // Throws NullPointerException when p, g or q is null. j, seed and pgenCounter do not affect
    // the result.
    return getP().hashCode() ^ getG().hashCode() ^ q.hashCode();
  }
}
