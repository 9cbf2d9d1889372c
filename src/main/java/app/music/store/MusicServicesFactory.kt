/*
 * Creates a new service instance on each call for the music store: the library's MusicServiceImpl
 * plus this package's ad and business services. No theme service is provided, so createThemeSrv
 * returns null.
 */
package app.music.store

import com.bi.musicstore.music.IAdService
import com.bi.musicstore.music.IBizService
import com.bi.musicstore.music.IMsServicesFactory
import com.bi.musicstore.music.IMusicService
import com.bi.musicstore.music.IThemeService
import com.bi.musicstore.music.MusicServiceImpl

class MusicServicesFactory : IMsServicesFactory {
    override fun createMusicSrv(): IMusicService? {
        return MusicServiceImpl()
    }

    override fun createAdSrv(): IAdService? {
        return AdServiceImpl()
    }

    override fun createBizSrv(): IBizService? {
        return BizServiceImpl()
    }

    override fun createThemeSrv(): IThemeService? {
        return null
    }
}
