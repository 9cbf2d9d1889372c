/*
 * Checks the login session against a local HttpServer that reads each request as a Jce packet. The
 * packet holds the servant at tag 0, the function at tag 1 and the body bytes at tag 2. The server
 * records each request in calls and answers with a packet built by answer(). setUp points the
 * "vfly.server.url" system property at the server's random port. It also destroys the Axis login
 * and common services, so each test builds new ones that read that URL; tearDown undoes both
 * steps. The tests then decode what the app sent and check the state the service keeps after
 * login, restore and logout.
 */
package app.login

import android.app.Application
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.wup.VF.LoginReq
import com.ai.fly.base.wup.VF.LoginRsp
import com.ai.fly.base.wup.VF.LogoutRsp
import com.ai.fly.base.wup.VF.UserBase
import com.ai.fly.base.wup.VF.UserInfoReq
import com.ai.fly.base.wup.VF.UserInfoRsp
import com.ai.fly.base.wup.VF.UserProfile
import com.ai.fly.login.LoginService
import com.dralavo.commonutil.system.RuntimeContext
import com.duowan.taf.jce.JceInputStream
import com.duowan.taf.jce.JceOutputStream
import com.duowan.taf.jce.JceStruct
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

/**
 * The login session (membership restore rests on it): LoginService and CommonService are built
 * through Axis; a login goes as a WUP packet to the configured server ("vfly.server.url"), the session
 * is kept in the cache and restored from it by a fresh service, and logout clears it. The server here
 * is the test's own: it decodes what the app sends and answers from it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginSessionTest {

    /**
     * One request as the server decoded it; body is the still-encoded request struct.
     */
    private class Call(val servant: String, val function: String, val body: ByteArray)

    private lateinit var server: HttpServer
    /**
     * Appended on the server's handler threads while the test thread reads it, hence a thread-safe
     * list.
     */
    private val calls = CopyOnWriteArrayList<Call>()

    /**
     * Builds a reply packet with the result code at tag 0 and the serialized response struct at
     * tag 1; answer(-1, LoginRsp()) is the failed login below.
     */
    private fun answer(code: Int, body: JceStruct): ByteArray {
        val os = JceOutputStream()
        os.write(code, 0)
        os.write(body.toByteArray(), 1)
        return os.toByteArray()
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Each of these context holders is given the Robolectric application before any service is
        // built.
        RuntimeContext.init(app)
        RuntimeInfo.setAppContext(app)
        com.yy.mobile.config.BasicConfig.getInstance().setAppContext(app)
        // Port 0 lets the system pick a free port, which is read back from server.address when the
        // URL property is set.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val packet = JceInputStream(ex.requestBody.readBytes())
            // Each tag is read as required, so a request without servant, function or body throws
            // inside the handler instead of being recorded.
            val call = Call(packet.readString(0, true), packet.readString(1, true), packet.read(ByteArray(0), 2, true))
            calls.add(call)
            val reply = when (call.function) {
                "login" -> {
                    val req = LoginReq().apply { readFrom(JceInputStream(call.body)) }
                    // The open id "bad" gets code -1. Any other open id gets the token "token-"
                    // plus the open id and uid 4242. Only "member" gets rank 1, which is what
                    // isMember() reports later.
                    if (req.sOpenId == "bad") answer(-1, LoginRsp()) else answer(0, LoginRsp().apply {
                        sToken = "token-" + req.sOpenId
                        tProfile = UserProfile().apply {
                            tBase = UserBase().apply { lUid = 4242; sNickname = "Ann"; sIcon = "http://127.0.0.1/a.png" }
                            iRank = if (req.sOpenId == "member") 1 else 0
                        }
                    })
                }
                "getUserInfo" -> {
                    val req = UserInfoReq().apply { readFrom(JceInputStream(call.body)) }
                    answer(0, UserInfoRsp().apply {
                        tProfile = UserProfile().apply {
                            // Echoes the requested uid and puts the uid from the request's tId
                            // into the nickname, or -1 when tId is null. A test can therefore see
                            // which signed-in uid the app attached.
                            tBase = UserBase().apply { lUid = req.lUid; sNickname = "asked by " + (req.tId?.lUid ?: -1) }
                        }
                    })
                }
                else -> answer(0, LogoutRsp())
            }
            // The content length is the exact reply size, so the client reads the whole packet and
            // no more.
            ex.sendResponseHeaders(200, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        server.start()
        System.setProperty("vfly.server.url", "http://127.0.0.1:${server.address.port}/")
        // Cached services are dropped, so the next getService builds instances that see the URL
        // property set just above.
        Axis.destroyService(LoginService::class.java)
        Axis.destroyService(CommonService::class.java)
    }

    @After
    fun tearDown() {
        server.stop(0)
        System.clearProperty("vfly.server.url")
        Axis.destroyService(LoginService::class.java)
        Axis.destroyService(CommonService::class.java)
    }

    @Test
    fun loginIsSentAsWupToTheConfiguredServerAndTheSessionIsRestoredFromCache() {
        val login = Axis.getService(LoginService::class.java)!!
        assertTrue(login is LoginServiceImpl)

        // Login method 6 with the open id "member"; blockingFirst waits for the server's answer.
        val result = login.login(6, "member", "id-token", null).blockingFirst()

        assertTrue(result.loggedIn)
        // Exactly one request, so a login makes no other call to the server.
        assertEquals(1, calls.size)
        assertEquals("mvui", calls[0].servant)
        assertEquals("login", calls[0].function)
        // The body the app sent, decoded the same way the server reads it.
        val sent = LoginReq().apply { readFrom(JceInputStream(calls[0].body)) }
        assertEquals(6, sent.iLoginMethod)
        assertEquals("member", sent.sOpenId)
        assertNotNull(sent.tId)
        assertEquals(4242L, login.getUid())
        assertEquals("token-member", login.getToken())
        assertTrue(login.isMember())

        // A fresh service (the next start of the app) finds the session in the cache.
        val restarted = LoginServiceImpl()
        // Construction alone does not load the cached session; initUserInfoFromCache has to be
        // called first.
        assertFalse(restarted.isLogin())
        restarted.initUserInfoFromCache()
        assertTrue(restarted.isLogin())
        assertEquals(4242L, restarted.getUid())
        assertEquals("token-member", restarted.getToken())
        assertTrue(restarted.isMember())
    }

    @Test
    fun requestsWithoutAUserIdGetTheSignedInUsersId() {
        val login = Axis.getService(LoginService::class.java)!!
        login.login(6, "plain", null, null).blockingFirst()
        assertFalse(login.isMember())

        // Collects every emission of the call and keeps the final one.
        val info = login.getUserInfo(77L).toList().blockingGet().last()

        assertEquals("getUserInfo", calls.last().function)
        assertEquals(77L, info.data!!.tProfile.tBase.lUid)
        // The request named uid 77 only, yet it carried the signed-in uid 4242 in its tId, as the
        // server's echo shows.
        assertEquals("asked by 4242", info.data!!.tProfile.tBase.sNickname)
    }

    @Test
    fun aRankUpdateBeforeAnyLoginLeavesNoSession() {
        val login = Axis.getService(LoginService::class.java)!!
        // A rank update with no session must not create one.
        login.setUserRank(1)
        assertFalse(login.isLogin())
    }

    @Test
    fun failedLoginKeepsNoSessionAndLogoutClearsTheCachedOne() {
        val login = Axis.getService(LoginService::class.java)!!
        // The server's code -1 gives loggedIn false, and no session is kept.
        assertFalse(login.login(6, "bad", null, null).blockingFirst().loggedIn)
        assertFalse(login.isLogin())

        login.login(6, "plain", null, null).blockingFirst()
        assertTrue(login.isLogin())
        // Sends the logout function to the server; the assertion below checks that it was the last
        // request.
        login.logout().blockingFirst()

        assertFalse(login.isLogin())
        assertEquals("logout", calls.last().function)
        // A new service finds nothing in the cache, so logout cleared the stored session as well
        // as the live one.
        val restarted = LoginServiceImpl()
        restarted.initUserInfoFromCache()
        assertFalse(restarted.isLogin())
    }
}
