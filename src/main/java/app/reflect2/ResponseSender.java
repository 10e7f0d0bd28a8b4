/*
 * Builds a Ktor TypeInfo from the Java reflection type, the Kotlin class obtained for the given
 * Java class and the given Kotlin type. It then records this TypeInfo on the response as its
 * response type through setResponseType.
 */
package app.reflect2;

import io.ktor.server.response.ApplicationResponse;
import io.ktor.server.response.ResponseTypeKt;
import io.ktor.util.reflect.TypeInfo;
import io.ktor.util.reflect.TypeInfoJvmKt;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KType;

public final class ResponseSender {

  public static void setResponseTypeInfo(Class kClass, Type respType, KType respGenericType, ApplicationResponse response) {
    TypeInfo typeInfo = TypeInfoJvmKt.typeInfoImpl(respType, Reflection.getOrCreateKotlinClass(kClass), respGenericType);
    ResponseTypeKt.setResponseType(response, typeInfo);
  }

}
