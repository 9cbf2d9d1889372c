package app.http.wup;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ResponseWrapper;
import app.sdk.wup.api.core.ServiceName;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converters for WUP calls. A request is a JCE packet: servant name (tag 0), function name
 * (tag 1) and the JCE-encoded request struct (tag 2); the servant comes from {@link ServiceName}
 * (else the default servant), the function from {@link ApiAction}. Before encoding, a request whose
 * user id field (named by the provider) is unset gets the provider's user id. A reply is a JCE
 * packet: result code (tag 0) and the JCE-encoded response struct (tag 1), read either into a
 * {@link ResponseWrapper} or straight into the struct.
 */
public final class WupConverters extends Converter.Factory {

    public static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

    private final String defaultServant;
    private final UserIdProvider<?> userIdProvider;

    private WupConverters(String defaultServant, UserIdProvider<?> userIdProvider) {
        this.defaultServant = defaultServant;
        this.userIdProvider = userIdProvider;
    }

    public static WupConverters create(String defaultServant, UserIdProvider<?> userIdProvider) {
        return new WupConverters(defaultServant, userIdProvider);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (!(type instanceof Class) || !JceStruct.class.isAssignableFrom((Class<?>) type)) {
            return null;
        }
        String servant = defaultServant;
        String function = null;
        UserIdProvider<?> provider = userIdProvider;
        for (Annotation a : methodAnnotations) {
            if (a instanceof app.arch.wup.retrofit.annotation.ProviderClass) {
                provider = newProvider(((app.arch.wup.retrofit.annotation.ProviderClass) a).value());
            } else if (a instanceof ServiceName) {
                servant = ((ServiceName) a).value();
            } else if (a instanceof ApiAction) {
                function = ((ApiAction) a).value();
            }
        }
        if (function == null) {
            return null;
        }
        final String servantName = servant;
        final String functionName = function;
        final WupConverters ids = provider == userIdProvider ? this : new WupConverters(defaultServant, provider);
        return (Converter<JceStruct, RequestBody>) value -> RequestBody.create(MEDIA_TYPE,
                encodeRequest(servantName, functionName, ids.withUserId(value)));
    }

    /** The provider a method's @ProviderClass names (built with its no-argument constructor). */
    private static UserIdProvider<?> newProvider(Class<?> cls) {
        try {
            return (UserIdProvider<?>) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("bad @ProviderClass " + cls.getName(), e);
        }
    }

    /** The request packet for one call. */
    public static byte[] encodeRequest(String servant, String function, JceStruct request) {
        JceOutputStream os = new JceOutputStream();
        os.write(servant, 0);
        os.write(function, 1);
        os.write(request.toByteArray(), 2);
        return os.toByteArray();
    }

    /** Fills the request's user id field when it is unset and the provider has one. */
    public JceStruct withUserId(JceStruct request) {
        if (userIdProvider == null || userIdProvider.getTIdKey() == null) {
            return request;
        }
        try {
            Field field = request.getClass().getField(userIdProvider.getTIdKey());
            if (field.get(request) == null) {
                Object id = userIdProvider.getResult();
                if (id != null && field.getType().isInstance(id)) {
                    field.set(request, id);
                }
            }
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
            // The request carries no user id field.
        }
        return request;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == Integer.class) {
            // Calls answered by a bare result code (the reports): the reply's tag 0.
            return (Converter<ResponseBody, Integer>) body -> new JceInputStream(body.bytes()).read(0, 0, true);
        }
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ResponseWrapper.class) {
            Type inner = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (!(inner instanceof Class) || !JceStruct.class.isAssignableFrom((Class<?>) inner)) {
                return null;
            }
            final Class<?> cls = (Class<?>) inner;
            return (Converter<ResponseBody, ResponseWrapper<Object>>) body -> {
                JceInputStream is = new JceInputStream(body.bytes());
                ResponseWrapper<Object> wrapper = new ResponseWrapper<>();
                wrapper.code = is.read(0, 0, true);
                byte[] data = is.read(new byte[0], 1, false);
                wrapper.data = data == null || data.length == 0 ? null : decode(cls, data);
                return wrapper;
            };
        }
        if (type instanceof Class && JceStruct.class.isAssignableFrom((Class<?>) type)) {
            final Class<?> cls = (Class<?>) type;
            return (Converter<ResponseBody, Object>) body -> {
                JceInputStream is = new JceInputStream(body.bytes());
                int code = is.read(0, 0, true);
                byte[] data = is.read(new byte[0], 1, false);
                if (code < 0 && (data == null || data.length == 0)) {
                    throw new java.io.IOException("WUP call failed with code " + code);
                }
                return decode(cls, data == null ? new byte[0] : data);
            };
        }
        return null;
    }

    /** Reads a JCE struct of class cls from its encoded bytes. */
    public static Object decode(Class<?> cls, byte[] data) throws java.io.IOException {
        try {
            JceStruct struct = (JceStruct) cls.getDeclaredConstructor().newInstance();
            struct.readFrom(new JceInputStream(data));
            return struct;
        } catch (ReflectiveOperationException e) {
            throw new java.io.IOException("cannot build " + cls.getName(), e);
        }
    }
}
