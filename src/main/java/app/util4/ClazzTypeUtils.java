/*
 * getRawType reduces any reflective Type to a Class. getSupertype walks a class's declared
 * interfaces and superclass chain to find how a given supertype was parameterized. The parameter
 * helpers read type arguments and replace a wildcard with its first upper bound.
 * getCallResponseType and getParameterType both rely on getParameterUpperBound; the first requires
 * a parameterized type and throws otherwise, while the second falls back to Object.
 * validateServiceInterface checks only shape: the class must be an interface that extends no other
 * interface.
 */
package app.util4;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Reflection helpers for the annotated HTTP service interfaces (app.http2.HttpService): raw types,
 * generic supertypes and type arguments of declared parameter and return types.
 */
public final class ClazzTypeUtils {
    private ClazzTypeUtils() {
    }

    public static Class<?> getRawType(Type type) {
        if (type instanceof Class<?>) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            Type component = ((GenericArrayType) type).getGenericComponentType();
            // Builds an empty array of the erased component class to get its array Class, so
            // List<String>[] becomes List[].class. Nested generic arrays recurse.
            return java.lang.reflect.Array.newInstance(getRawType(component), 0).getClass();
        }
        if (type instanceof TypeVariable) {
            // Type variables become Object here, whatever bounds they declare.
            return Object.class;
        }
        if (type instanceof WildcardType) {
            // Only the first upper bound is used. For ? super Foo that bound is Object, so the
            // result is Object.class.
            return getRawType(((WildcardType) type).getUpperBounds()[0]);
        }
        throw new IllegalArgumentException("Unexpected type: " + type);
    }

    /** The generic form of {@code toResolve} as seen from {@code context} (whose raw type is {@code rawType}). */
    public static Type getSupertype(Type context, Class<?> rawType, Class<?> toResolve) {
        // Checked once here so that genericSupertype can assume toResolve is reachable from
        // rawType.
        if (!toResolve.isAssignableFrom(rawType)) {
            throw new IllegalArgumentException(rawType + " is not a " + toResolve);
        }
        return genericSupertype(context, rawType, toResolve);
    }

    private static Type genericSupertype(Type context, Class<?> rawType, Class<?> toResolve) {
        if (toResolve == rawType) {
            return context;
        }
        // Each directly declared interface is first compared by identity, then searched
        // recursively with its generic form as the new context. The first interface that leads to
        // the target wins.
        if (toResolve.isInterface()) {
            Class<?>[] interfaces = rawType.getInterfaces();
            Type[] generic = rawType.getGenericInterfaces();
            for (int i = 0; i < interfaces.length; i++) {
                if (interfaces[i] == toResolve) {
                    return generic[i];
                }
                if (toResolve.isAssignableFrom(interfaces[i])) {
                    return genericSupertype(generic[i], interfaces[i], toResolve);
                }
            }
        }
        // When the target is an interface inherited through a superclass, isAssignableFrom on that
        // superclass is true. The recursion then restarts there and searches that superclass's own
        // interfaces.
        if (!rawType.isInterface()) {
            while (rawType != Object.class && rawType.getSuperclass() != null) {
                Class<?> superclass = rawType.getSuperclass();
                if (superclass == toResolve) {
                    return rawType.getGenericSuperclass();
                }
                if (toResolve.isAssignableFrom(superclass)) {
                    return genericSupertype(rawType.getGenericSuperclass(), superclass, toResolve);
                }
                rawType = superclass;
            }
        }
        // Reached only when no declared path matched. The raw class is returned, with no type
        // arguments.
        return toResolve;
    }

    public static Type getParameterUpperBound(int index, ParameterizedType type) {
        Type[] types = type.getActualTypeArguments();
        // The range check throws with a message naming the type, rather than an array index error.
        if (index < 0 || index >= types.length) {
            throw new IllegalArgumentException("Index " + index + " not in range [0," + types.length + ") for " + type);
        }
        Type paramType = types[index];
        // A wildcard argument gives its first upper bound, so Call<? extends Foo> yields Foo.
        if (paramType instanceof WildcardType) {
            return ((WildcardType) paramType).getUpperBounds()[0];
        }
        return paramType;
    }

    /** The first type argument of a parameterized type ({@code IRequest<Foo>} gives Foo), else Object. */
    public static Type getParameterType(Type type) {
        if (type instanceof ParameterizedType) {
            return getParameterUpperBound(0, (ParameterizedType) type);
        }
        return Object.class;
    }

    /** The body type a service method answers with: the type argument of its wrapper return type. */
    public static Type getCallResponseType(Type returnType) {
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("Call return type must be parameterized as Call<Foo> or Call<? extends Foo>");
        }
        return getParameterUpperBound(0, (ParameterizedType) returnType);
    }

    public static <T> void validateServiceInterface(Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // Any extended interface is rejected, so every method of the service is declared on the
        // interface itself.
        if (service.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
    }
}
