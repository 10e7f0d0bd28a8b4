/*
 * Reports a fixed KotlinVersion of 2.2.21, built anew on each call through a static accessor;
 * INSTANCE is a stateless shared instance.
 */
package app.numeric;

import kotlin.KotlinVersion;
import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

public final class VersionInfo {

  @NotNull
  public static final VersionInfo INSTANCE = new VersionInfo();

  public VersionInfo() {}

  @JvmStatic
  @NotNull
  public static final KotlinVersion getCurrentVersion() {
    return new KotlinVersion(2, 2, 21);
  }

}
