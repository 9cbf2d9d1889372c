/*
 * Gson TypeToken that captures the generic List<Inspiration> type for deserialisation.
 */
package app.wellato;

import com.bi.minivideo.main.camera.statistic.Inspiration;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class InspirationListType extends TypeToken<List<Inspiration>> {
}
