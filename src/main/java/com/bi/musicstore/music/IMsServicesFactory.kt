package com.bi.musicstore.music

/**
 * MSServices builds it with newInstance and asks each creator lazily, once.
 */
interface IMsServicesFactory {

    fun createThemeSrv(): IThemeService?

    fun createMusicSrv(): IMusicService?

    fun createBizSrv(): IBizService?

    fun createAdSrv(): IAdService?
}
