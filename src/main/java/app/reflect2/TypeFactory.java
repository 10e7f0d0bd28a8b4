/*
 * Builds the Kotlin type of kClass with one invariant type argument made from argClass, for
 * example List<String> from List and String.
 */
package app.reflect2;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KType;
import kotlin.reflect.KTypeProjection;

public final class TypeFactory {

  public static KType createKType(Class argClass, KTypeProjection.Companion companion, Class kClass) {
    return Reflection.typeOf(
        kClass,
        companion.invariant(Reflection.typeOf(argClass)));
  }

}
