/*
 * Lets empty response bodies convert to null instead of reaching the next body converter.
 */
package app.http;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class NullSafeConverterFactory extends Converter.Factory {
  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
    // nextResponseBodyConverter skips this factory, so the delegate is the one registered after
    // it.
    final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
    return new Converter<ResponseBody, Object>() {
      @Override
      public Object convert(ResponseBody value) throws IOException {
        // Only a declared length of 0 counts; an unknown length (-1) still goes to the delegate.
        if (value.contentLength() == 0) {
          return null;
        }
        return delegate.convert(value);
      }
    };
  }
}
