/*
 * Handles method calls on a dynamic proxy, holding the annotation class, value map, two lazy
 * values and a parameter list. Each call forwards all this state, together with the proxy, the
 * invoked method and its arguments, to AnnotationConstructorCallerKt.e and returns whatever that
 * gives back.
 */
package app.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.reflect.jvm.internal.calls.AnnotationConstructorCallerKt;

public class AnnotationInvocationHandler
implements InvocationHandler
{
    public final Class type;

    public final Lazy lazyArguments;

    public final Lazy lazyDefaults;

    public final List parameters;

    public final Map values;

    public AnnotationInvocationHandler(
        Class type,
        Map values,
        Lazy lazyArguments,
        Lazy lazyDefaults,
        List parameters
    ) {
        this.type = type;
        this.values = values;
        this.lazyArguments = lazyArguments;
        this.lazyDefaults = lazyDefaults;
        this.parameters = parameters;
    }

    @Override
    public Object invoke(Object annotation, Method annotationType, Object[] args) {
        return AnnotationConstructorCallerKt.e(
            type,
            values,
            lazyArguments,
            lazyDefaults,
            parameters,
            annotation,
            annotationType,
            args
        );
    }

}
