/*
 * Runnable whose run step only calls JansiLoader.a().
 */
package app.jansi;

import org.fusesource.jansi.internal.JansiLoader;

public final class JansiInitializer implements Runnable {
  public JansiInitializer() {}

  @Override
  public final void run() {
    JansiLoader.a();
  }
}
