package app.lifecycle;

import butterknife.Unbinder;

/** {@link Unbinder} implementation that specifically holds no bindings. */
public final class NoOpUnbinder implements Unbinder {

  /**
   * Shared stateless instance; the private constructor makes this the only one.
   */
  public static final NoOpUnbinder INSTANCE = new NoOpUnbinder();

  private NoOpUnbinder() {
    // Can not be instantiated.
  }

  @Override
  public void unbind() {
  }
}
