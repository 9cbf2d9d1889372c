/*
 * Declares the Retrofit endpoints of the effect catalogue. Every call sends version, os and model
 * as query parameters and the texture-support list as a header. Effects and decals take a full URL
 * per call, while filters and games are relative paths resolved against the client's base URL.
 */
package effect.remote;

import com.bi.minivideo.main.camera.edit.model.EffectDataResult;
import com.bi.minivideo.main.camera.record.game.data.GameData;

import app.mini.main.camera.edit.effect.data.decal.DecalResult;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface EffectService {

    /**
     * 从远程获取效果
     */
    @GET
    Observable<EffectDataResult> fetchEffects(@Url String url,
                                              @Query("channel") String channel,
                                              @Query("version") String version,
                                              @Query("os") int os,
                                              @Query("model") String model,
                                              @Header("textureSupport") String textureSupport);

    /**
     * Relative path, resolved against the base URL chosen by the repository's EnvHost.
     */
    @GET("filter/common")
    Observable<EffectDataResult> fetchFilters(@Query("channel") String channel,
                                              @Query("version") String version,
                                              @Query("os") int os,
                                              @Query("model") String model,
                                              @Header("textureSupport") String textureSupport);

    /**
     * Unlike the other endpoints, games send no channel parameter.
     */
    @GET("expression/common")
    Observable<GameData> fetchGames(@Query("version") String version,
                                    @Query("os") int os,
                                    @Query("model") String model,
                                    @Header("textureSupport") String textureSupport);

    /**
     * Takes a full URL like fetchEffects, which replaces the base URL entirely.
     */
    @GET
    Observable<DecalResult> fetchDecal(@Url String url,
                                       @Query("channel") String channel,
                                       @Query("version") String version,
                                       @Query("os") int os,
                                       @Query("model") String model,
                                       @Header("textureSupport") String textureSupport);
}
