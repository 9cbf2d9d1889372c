package app.homepage;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.ai.fly.base.wup.VF.FavorMomentListRsp;
import com.ai.fly.base.wup.VF.MomentListRsp;
import com.ai.fly.base.wup.VF.MomentWrap;
import com.ai.fly.base.wup.VF.UserInfoRsp;
import com.ai.fly.base.wup.VF.UserProfile;
import com.ai.fly.login.LoginService;
import com.ai.fly.video.VideoService;

import app.arch.result.FetchResult2;
import app.cache.call.CallViewModel;
import app.livedata.Result;
import app.share.moment.MomentBundle;
import tv.athena.core.axis.Axis;

/**
 * The data of a user's homepage: the profile (the signed-in user's own from LoginService, another
 * user's through getUserInfo) and the pages of the three video tabs (the user's moments, the
 * customized effect videos, the favourites) through VideoService, each page answered as a
 * MomentBundle (startTime the cursor asked with, endTime the next cursor, moments null on failure).
 */
public class HomepageViewModel extends CallViewModel {

    /** Moment list types of getMomentList: the user's posted videos and the customized effect videos. */
    private static final int TYPE_POSTED = 0;
    private static final int TYPE_CUSTOMIZED = 1;

    public final MutableLiveData<UserProfile> userProfileLiveData = new MutableLiveData<>();
    public final MutableLiveData<MomentBundle> momentList = new MutableLiveData<>();
    public final MutableLiveData<Result> removeState = new MutableLiveData<>();
    public final MutableLiveData<MomentWrap> removedMoment = new MutableLiveData<>();

    public HomepageViewModel(@NonNull Application application) {
        super(application);
    }

    private LoginService loginService() {
        return Axis.Companion.getService(LoginService.class);
    }

    private VideoService videoService() {
        return Axis.Companion.getService(VideoService.class);
    }

    /** The signed-in user's uid, 0 when nobody is signed in. */
    public long getUid() {
        LoginService service = loginService();
        return service == null ? 0 : service.getUid();
    }

    public boolean isLogin() {
        LoginService service = loginService();
        return service != null && service.isLogin();
    }

    public UserProfile getLoginUserProfile() {
        LoginService service = loginService();
        return service == null ? null : service.getUserProfile();
    }

    /** Loads another user's profile into userProfileLiveData (nothing is posted on failure). */
    public void loadUserProfile(long uid) {
        LoginService service = loginService();
        if (service == null) {
            return;
        }
        newCall(service.getUserInfo(uid), result -> {
            FetchResult2<UserInfoRsp> fetched = result.data;
            if (fetched != null && fetched.data != null && fetched.data.tProfile != null) {
                userProfileLiveData.setValue(fetched.data.tProfile);
            }
        });
    }

    /** The first or a later page of the user's posted videos. */
    public void refreshMoments(long uid, long cursor) {
        loadMomentList(uid, TYPE_POSTED, cursor);
    }

    /** The first or a later page of the user's customized effect videos. */
    public void loadMoments(long uid, long cursor) {
        loadMomentList(uid, TYPE_CUSTOMIZED, cursor);
    }

    private void loadMomentList(long uid, int type, long cursor) {
        VideoService service = videoService();
        if (service == null) {
            momentList.setValue(new MomentBundle(cursor, cursor, null, null));
            return;
        }
        newCall(service.getMomentList(uid, type, cursor, cursor != 0), result -> {
            FetchResult2<MomentListRsp> fetched = result.data;
            MomentListRsp rsp = fetched == null ? null : fetched.data;
            momentList.setValue(new MomentBundle(cursor, rsp == null ? cursor : rsp.lNextId,
                    fetched == null ? null : fetched.from, rsp == null ? null : rsp.vMomWrap));
        });
    }

    /** The first or a later page of the videos the user favoured. */
    public void loadFavorMoments(long uid, long cursor) {
        VideoService service = videoService();
        if (service == null) {
            momentList.setValue(new MomentBundle(cursor, cursor, null, null));
            return;
        }
        newCall(service.getFavorMomentList(uid, cursor, cursor != 0), result -> {
            FetchResult2<FavorMomentListRsp> fetched = result.data;
            FavorMomentListRsp rsp = fetched == null ? null : fetched.data;
            momentList.setValue(new MomentBundle(cursor, rsp == null ? cursor : rsp.lNextId,
                    fetched == null ? null : fetched.from, rsp == null ? null : rsp.vMomWrap));
        });
    }

    /**
     * Removes one of the user's videos: removeState tells MESSAGE on success (and removedMoment names
     * the video) or ERROR.
     */
    public void deleteMoment(MomentWrap moment) {
        VideoService service = videoService();
        if (service == null) {
            removeState.setValue(new Result(Result.Status.ERROR, "no video service"));
            return;
        }
        newCall(service.removeMoment(moment.lMomId), result -> {
            if (result.data != null && result.data.code >= 0) {
                removeState.setValue(new Result(Result.Status.MESSAGE, null));
                removedMoment.setValue(moment);
            } else {
                removeState.setValue(new Result(Result.Status.ERROR, null));
            }
        });
    }
}
