package androidx.databinding;

/**
 * The app's merged data-binding mapper, which DataBindingUtil loads by this name (the data-binding
 * compiler generates it in the app module): it holds the app module's mapper, which brings in
 * the mappers of the modules it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.ai.fly.DataBinderMapperImpl());
  }
}
