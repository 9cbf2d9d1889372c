/*
 * Repository base bound to the production host; getEnvHost is final, so subclasses supply only
 * getType.
 */
package app.http;

/**
 * @see EnvUrlResolver#resolveUrl(EnvHost)
 */
public abstract class DefaultRepository<T> extends BaseDataRepository<T> {

  public DefaultRepository() {
    this(true);
  }

  public DefaultRepository(boolean registerEnv) {
    super(registerEnv);
  }

  @Override
  public final EnvHost getEnvHost() {
    return EnvConfig.getProductionHost();
  }
}
