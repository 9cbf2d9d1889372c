package app.video.main.camera;

/**
 * Data-binding variable ids of this module's layouts, as the data-binding compiler would generate
 * them; they match DataBinderMapperImpl.InnerBrLookup (0 "_all", 1 "viewModel").
 */
public class BR {
    public static final int _all = 0;

    public static final int viewModel = 1;
}
