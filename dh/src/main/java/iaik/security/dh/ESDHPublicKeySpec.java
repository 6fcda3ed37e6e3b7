package iaik.security.dh;

import java.math.BigInteger;

import javax.crypto.spec.DHPublicKeySpec;

/**
 * An ESDH public key value y with its parameters p, g, q and the optional
 * j, seed and pgenCounter.
 */
public class ESDHPublicKeySpec extends DHPublicKeySpec
{
  /**
   * All ESDH-specific getters read through this object, so they see what the spec holds now.
   */
  private ESDHParameterSpec params;

  public ESDHPublicKeySpec(BigInteger y, ESDHParameterSpec params)
  {
    // params must not be null, because p and g are read from it before it is stored.
    super(y, params.getP(), params.getG());
    this.params = params;
  }

  public BigInteger getQ()
  {
    return params.getQ();
  }

  public BigInteger getJ()
  {
    return params.getJ();
  }

  public byte[] getSeed()
  {
    return params.getSeed();
  }

  public int getPGenCounter()
  {
    return params.getPGenCounter();
  }
}
