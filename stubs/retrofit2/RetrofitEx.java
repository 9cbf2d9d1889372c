// Stand-in for retrofit2.RetrofitEx, an in-house Retrofit extension (not served by any registry).
// Hands the work on to a real retrofit2.Retrofit: create(Api) builds Retrofit's proxy for the
// interface's twin "<package>.<SimpleName>_Internal" when one exists (it carries the HTTP
// annotations) and forwards each call to the twin's method of the same name and parameters;
// without a twin the interface itself is given to Retrofit.
package retrofit2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import okhttp3.OkHttpClient;

public final class RetrofitEx {
    private final Retrofit retrofit;

    private RetrofitEx(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public Retrofit retrofit() {
        return retrofit;
    }

    public okhttp3.HttpUrl baseUrl() {
        return retrofit.baseUrl();
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        Class<?> twin = internalTwin(service);
        if (twin == null) {
            return retrofit.create(service);
        }
        final Object target = retrofit.create(twin);
        final Class<?> twinClass = twin;
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                Method m = twinClass.getMethod(method.getName(), method.getParameterTypes());
                try {
                    return m.invoke(target, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }

    /** The generated twin of a @RetrofitService interface, or null. */
    static Class<?> internalTwin(Class<?> service) {
        if (service.getAnnotation(RetrofitInternalService.class) != null) {
            return null;
        }
        String pkg = service.getPackage() == null ? "" : service.getPackage().getName() + ".";
        try {
            Class<?> twin = Class.forName(pkg + service.getSimpleName() + "_Internal", false, service.getClassLoader());
            return twin.isInterface() ? twin : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static final class Builder {
        private final Retrofit.Builder builder = new Retrofit.Builder();

        public Builder client(OkHttpClient client) {
            builder.client(client);
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            builder.baseUrl(baseUrl);
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            builder.addConverterFactory(factory);
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            builder.addCallAdapterFactory(factory);
            return this;
        }

        public RetrofitEx build() {
            return new RetrofitEx(builder.build());
        }
    }
}
