/*
 * Exercises the StubServer's moment and comment endpoints through the app's own Retrofit
 * interfaces, so requests and responses pass through the WupConverters encoding. Each test gets a
 * new server, loaded from the catalogue resource in setUp and stopped in tearDown. This keeps
 * favours, removals and comments made by one test out of the next test's server. Calls are made
 * synchronously with blockingGet or blockingFirst. The asserted numbers, such as moment ids 5001
 * to 5005 and the 14 home-list entries, come from the catalogue's contents.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.fly.base.wup.VF.MomListByCateReq;
import com.ai.fly.base.wup.VF.MomListByCateRsp;
import com.ai.fly.base.wup.VF.MomentDetailReq;
import com.ai.fly.base.wup.VF.MomentDetailRsp;
import com.ai.fly.base.wup.VF.MomentListReq;
import com.ai.fly.base.wup.VF.MomentListRsp;
import com.ai.fly.base.wup.VF.MomentWrap;
import com.ai.fly.base.wup.VF.PostMomentFavorReq;
import com.ai.fly.base.wup.VF.PostMomentFavorRsp;
import com.ai.fly.base.wup.VF.RemoveMomentReq;
import com.ai.fly.base.wup.VF.CommentInfoRsp;
import com.ai.fly.base.wup.VF.PostCommentRsp;
import com.ai.fly.video.VideoServiceImpl;
import com.ai.fly.video.comment.VideoCommentServiceInternal;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.http.wup.WupConverters;
import app.sdk.wup.api.core.ResponseWrapper;
import okhttp3.OkHttpClient;
import retrofit2.RetrofitEx;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The status-video calls of the app's WUP client (VideoServiceImpl.MomentServerApi through
 * WupConverters) against the localhost stand-in server and the catalogue's moments.
 */
public class StubServerMomentsTest {

    private StubServer server;
    /**
     * Built against the URL returned by start, so the server must be running before any call.
     */
    private VideoServiceImpl.MomentServerApi api;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(new File(StubServerMomentsTest.class.getResource("/stubserver/catalogue.json").toURI()));
        String url = server.start();
        // WupConverters.create is given "mvui" and null, the same arguments the comment client
        // uses further down.
        api = new RetrofitEx.Builder()
                .client(new OkHttpClient())
                .addConverterFactory(WupConverters.create("mvui", null))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(url)
                .build()
                .create(VideoServiceImpl.MomentServerApi.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeListPagesByNextIdUntilMinusOne() {
        MomentListReq req = new MomentListReq();
        // Type 2 is the home list here; type 1 with lExtId, further down, lists one user's
        // moments.
        req.iType = 2;
        int total = 0;
        long first = -1;
        // Caps the walk at ten pages so that a server which never returns -1 cannot loop forever;
        // 14 moments at up to six per page need at least three pages.
        for (int page = 0; page < 10; page++) {
            MomentListRsp rsp = api.getMomentList(req).blockingGet();
            // Taken from the first page's first entry before the filter below runs.
            if (first < 0) {
                first = rsp.vMomWrap.get(0).lMomId;
            }
            // the promo entries (wrap type 1) ride on the first page, besides its six moments
            rsp.vMomWrap.removeIf(w -> w.iWrapType == 1);
            total += rsp.vMomWrap.size();
            assertTrue(rsp.vMomWrap.size() <= 6);
            if (rsp.lNextId == -1) {
                break;
            }
            // The previous page's lNextId is the cursor for the next page; -1 ends the list.
            req.lNextId = rsp.lNextId;
        }
        assertEquals(5001, first);
        assertEquals(14, total);

        MomentListReq mine = new MomentListReq();
        mine.iType = 1;
        mine.lExtId = 90004;
        MomentListRsp own = api.getMomentList(mine).blockingGet();
        assertEquals(1, own.vMomWrap.size());
        assertEquals(5005, own.vMomWrap.get(0).lMomId);
    }

    @Test
    public void categoryListHoldsOnlyThatCategory() {
        MomListByCateReq req = new MomListByCateReq();
        req.iCate = 2;
        MomListByCateRsp rsp = api.getMomListByCate(req).blockingGet();
        assertEquals(5, rsp.vMomWrap.size());
        assertEquals(-1, rsp.lNextId);
        for (MomentWrap m : rsp.vMomWrap) {
            assertTrue(m.tVideo.sVideoUrl.startsWith(server.baseUrl() + "/media/"));
        }
    }

    @Test
    public void favourCountsOncePerMomentAndDetailShowsIt() {
        MomentDetailReq detail = new MomentDetailReq();
        detail.lMomId = 5003;
        // Read before favouring, so the check depends on the difference rather than on the
        // catalogue's absolute count.
        int before = api.getMomentDetail(detail).blockingFirst().data.tMomWrap.iFavorNum;

        PostMomentFavorReq favor = new PostMomentFavorReq();
        favor.lMomId = 5003;
        favor.iOp = 1;
        ResponseWrapper<PostMomentFavorRsp> r1 = api.postMomentFavor(favor).blockingGet();
        // A second favour with iOp 1 must not count again, as the +1 check below shows.
        api.postMomentFavor(favor).blockingGet();
        assertEquals(0, r1.code);
        MomentWrap after = api.getMomentDetail(detail).blockingFirst().data.tMomWrap;
        assertEquals(before + 1, after.iFavorNum);
        assertEquals(1, after.iOperate);

        com.ai.fly.base.wup.VF.FavorMomentListReq favs = new com.ai.fly.base.wup.VF.FavorMomentListReq();
        assertEquals(5003, api.getFavorMomentList(favs).blockingGet().vMomWrap.get(0).lMomId);

        // iOp 2 undoes the favour, which empties the favourites list and restores the count.
        favor.iOp = 2;
        api.postMomentFavor(favor).blockingGet();
        assertEquals(0, api.getFavorMomentList(favs).blockingGet().vMomWrap.size());
        assertEquals(before, api.getMomentDetail(detail).blockingFirst().data.tMomWrap.iFavorNum);

        // An id the catalogue does not hold yields code -404 in the response wrapper rather than a
        // transport error.
        detail.lMomId = 42;
        ResponseWrapper<MomentDetailRsp> missing = api.getMomentDetail(detail).blockingFirst();
        assertEquals(-404, missing.code);
    }

    @Test
    public void removedMomentLeavesListsAndDetail() {
        RemoveMomentReq remove = new RemoveMomentReq();
        remove.lMomId = 5002;
        assertEquals(0, api.removeMoment(remove).blockingFirst().code);
        MomentListReq req = new MomentListReq();
        req.iType = 2;
        MomentListRsp rsp = api.getMomentList(req).blockingGet();
        // With 5002 removed, 5003 moves into the second slot of the first page.
        assertEquals(5003, rsp.vMomWrap.get(1).lMomId);
        MomentDetailReq detail = new MomentDetailReq();
        detail.lMomId = 5002;
        assertEquals(-404, api.getMomentDetail(detail).blockingFirst().code);
        // Removing the same moment a second time reports -404.
        assertEquals(-404, api.removeMoment(remove).blockingFirst().code);
    }

    @Test
    public void commentsArePostedListedNewestFirstAndRemoved() {
        // A second client on the same server, for the comment interface, built the same way as
        // api.
        VideoCommentServiceInternal.VideoCommentService comments = new RetrofitEx.Builder()
                .client(new OkHttpClient())
                .addConverterFactory(WupConverters.create("mvui", null))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(server.baseUrl())
                .build()
                .create(VideoCommentServiceInternal.VideoCommentService.class);
        com.ai.fly.base.wup.VF.PostCommentReq post = new com.ai.fly.base.wup.VF.PostCommentReq();
        post.lMomId = 5004;
        post.sContent = "first";
        ResponseWrapper<PostCommentRsp> p1 = comments.postComment(post).blockingFirst();
        post.sContent = "second";
        comments.postComment(post).blockingFirst();
        // Content of only spaces is rejected with -400 and is not counted, since the list below
        // holds two comments.
        post.sContent = "  ";
        assertEquals(-400, comments.postComment(post).blockingFirst().code);

        com.ai.fly.base.wup.VF.CommentInfoReq list = new com.ai.fly.base.wup.VF.CommentInfoReq();
        list.lMomId = 5004;
        CommentInfoRsp page = comments.getCommentList(list).blockingFirst().data;
        assertEquals(2, page.vComment.size());
        assertEquals("second", page.vComment.get(0).sContent);
        // Both comments fit on one page, so there is no next cursor.
        assertEquals(-1, page.lNextId);
        MomentDetailReq detail = new MomentDetailReq();
        detail.lMomId = 5004;
        // The moment's comment count follows the posts.
        assertEquals(2, api.getMomentDetail(detail).blockingFirst().data.tMomWrap.iCommentNum);

        com.ai.fly.base.wup.VF.RemoveCommentReq remove = new com.ai.fly.base.wup.VF.RemoveCommentReq();
        remove.lMomId = 5004;
        // Removes the first comment, using the id the post call returned.
        remove.lCommId = p1.data.lCommId;
        assertEquals(0, comments.removeComment(remove).blockingFirst().code);
        page = comments.getCommentList(list).blockingFirst().data;
        assertEquals(1, page.vComment.size());
        assertEquals("second", page.vComment.get(0).sContent);
    }
}
