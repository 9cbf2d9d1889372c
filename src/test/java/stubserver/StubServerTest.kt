package stubserver

import com.ai.fly.material.home.bean.GetBannerCateRsp
import com.ai.fly.material.home.bean.GetMaterialListRsp
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.File

/** The stand-in server computes the home answers from its catalogue and the request, in the app's bean shapes. */
class StubServerTest {
    private lateinit var server: StubServer
    private val http = OkHttpClient()

    @Before
    fun start() {
        server = StubServer(File(javaClass.getResource("/stubserver/catalogue.json")!!.toURI()))
        server.start()
    }

    @After
    fun stop() = server.stop()

    private fun get(path: String): Pair<Int, String> =
        http.newCall(Request.Builder().url(server.baseUrl() + path).build()).execute().use { it.code() to it.body()!!.string() }

    @Test
    fun materialListIsPagedFromTheCatalogue() {
        val (code, body) = get("/index.php?r=vfly/materialList&page=2&num=10")
        assertEquals(200, code)
        val rsp = Gson().fromJson(body, GetMaterialListRsp::class.java)
        assertEquals(2, rsp.data.page)
        assertEquals(2, rsp.data.totalCount)          // 14 templates, 10 a page
        assertEquals(4, rsp.data.list.size)
        assertEquals("tpl011", rsp.data.list[0].biId)
        assertEquals("Wedding Day", rsp.data.list[0].biName)
    }

    @Test
    fun materialListFiltersByCategoryType() {
        val rsp = Gson().fromJson(get("/index.php?r=vfly/materialList&page=1&num=10&type=love").second, GetMaterialListRsp::class.java)
        assertTrue(rsp.data.list.isNotEmpty())
        assertTrue(rsp.data.list.all { it.biCateType == "love" })
    }

    @Test
    fun bannersAndCategoriesComeFromTheCatalogue() {
        val rsp = Gson().fromJson(get("/index.php?r=Vfly/GetBannerCate").second, GetBannerCateRsp::class.java)
        assertEquals(2, rsp.data.banner.size)
        assertEquals(listOf("festival", "love", "birthday", "funny"), rsp.data.category.map { it.type })
        assertEquals("Festival", rsp.data.category[0].name)
    }

    @Test
    fun aFailingServerAnswers500AndUnknownActions404() {
        assertEquals(404, get("/index.php?r=vfly/nothing").first)
        server.setFailing(true)
        assertEquals(500, get("/index.php?r=vfly/materialList&page=1&num=10").first)
    }

    @Test
    fun startSetsTheAppsServerSetting() {
        assertEquals(server.baseUrl(), System.getProperty(StubServer.URL_PROPERTY))
    }
}
