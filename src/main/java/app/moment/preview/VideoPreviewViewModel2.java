package app.moment.preview;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager2.widget.ViewPager2;

import com.ai.fly.base.service.CommonService;
import com.ai.fly.base.wup.VF.FavorMomentListRsp;
import com.ai.fly.base.wup.VF.MomListByCateRsp;
import com.ai.fly.base.wup.VF.MomentDetailRsp;
import com.ai.fly.base.wup.VF.MomentListRsp;
import com.ai.fly.base.wup.VF.MomentWrap;
import com.ai.fly.video.VideoService;
import com.ai.fly.video.VideoServiceImpl;

import java.util.ArrayList;
import java.util.List;

import app.arch.result.FetchResult2;
import app.cache.call.CallResult;
import app.cache.call.CallViewModel;
import app.livedata.Result;
import app.moment.holder.MomentSlot;
import app.moment.holder.ToggledMoment;
import app.sdk.wup.api.core.ResponseWrapper;
import com.ai.fly.base.wup.VF.RemoveMomentRsp;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import app.video.feed.Result2;
import app.video.preview.SharePreviewGuide;
import io.reactivex.Observable;
import tv.athena.core.axis.Axis;

/**
 * The state of the vertical video preview page (VideoPreviewActivity), shared by its item pages:
 * the moment list and the page to show first, paging by the next-page id (negative: no more
 * pages) from the list the page was opened from ({@link #getFromSource()}: the popular feed, a
 * category, the user's own or favoured videos; a single video never pages), the detail load of one
 * moment, the page's share guide, and the removal of a moment the user deletes from the share
 * sheet (a {@link ToggledMoment} for a server moment: removed on the server, then from the list),
 * and the moment the user reports from the share sheet ({@link MomentSlot}, handed on as {@link #getAdMoment()}).
 */
public class VideoPreviewViewModel2 extends CallViewModel {

    private final MutableLiveData<List<MomentWrap>> momentList = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<Integer> scrollPosition = new MutableLiveData<>();
    private final MutableLiveData<Result2> loadState = new MutableLiveData<>();
    private final MutableLiveData<Result> stateEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> detailFailed = new MutableLiveData<>();
    private final MutableLiveData<Result> removeState = new MutableLiveData<>();
    private final MutableLiveData<MomentWrap> adMoment = new MutableLiveData<>();

    private SharePreviewGuide pagerHelper;
    private long nextId = -1;
    private long uid;
    private long focusMomentId;
    private String fromSource = "source_from_popular";
    private String enterFrom = "enter_from_push";
    private boolean loading;

    public VideoPreviewViewModel2(@NonNull Application application) {
        super(application);
        EventBus.getDefault().register(this);
    }

    /** Local moments (flag set) are deleted by their own page; server moments are removed here. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ToggledMoment event) {
        if (event.flag || event.moment == null) {
            return;
        }
        final long momentId = event.moment.lMomId;
        VideoService service = Axis.Companion.getService(VideoService.class);
        if (service == null) {
            return;
        }
        newCall(service.removeMoment(momentId), (CallResult<ResponseWrapper<RemoveMomentRsp>> result) -> {
            if (result.error != null || result.data == null || result.data.code < 0) {
                removeState.setValue(Result.ofString("remove failed"));
                return;
            }
            List<MomentWrap> list = new ArrayList<>();
            for (MomentWrap m : getMomentListValue()) {
                if (m.lMomId != momentId) {
                    list.add(m);
                }
            }
            momentList.setValue(list);
            removeState.setValue(Result.ofMessage(""));
        });
    }

    /** The share sheet's "report" of a moment: the page offers its report action (getAdMoment). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentSlot event) {
        if (event.moment != null) {
            adMoment.setValue(event.moment);
        }
    }

    public MutableLiveData<List<MomentWrap>> getMomentList() {
        return momentList;
    }

    /** The moments shown now (never null). */
    public List<MomentWrap> getMomentListValue() {
        List<MomentWrap> list = momentList.getValue();
        return list != null ? list : new ArrayList<>();
    }

    /** A copy of the moments shown now. */
    public ArrayList<MomentWrap> getMoments() {
        return new ArrayList<>(getMomentListValue());
    }

    /** Shows moments and asks the page to scroll to the one with id currentMomentId (else the first). */
    public void addMoments(List<MomentWrap> moments, long currentMomentId) {
        List<MomentWrap> list = new ArrayList<>(getMomentListValue());
        appendNew(list, moments);
        momentList.setValue(list);
        int position = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).lMomId == currentMomentId) {
                position = i;
                break;
            }
        }
        scrollPosition.setValue(position);
    }

    public MutableLiveData<Integer> getScrollPosition() {
        return scrollPosition;
    }

    /** Paging results: code 1 loaded (flag: no more pages), 2 failed (message). */
    public MutableLiveData<Result2> getLoadState() {
        return loadState;
    }

    /** The first load of an empty page: status 1 loading, 0 done, 2 failed. */
    public MutableLiveData<Result> getStateEvent() {
        return stateEvent;
    }

    /** Posted when the detail of the focused moment cannot be had (deleted or failed). */
    public MutableLiveData<Boolean> getDetailFailed() {
        return detailFailed;
    }

    public MutableLiveData<Result> getRemoveState() {
        return removeState;
    }

    public MutableLiveData<MomentWrap> getAdMoment() {
        return adMoment;
    }

    public void initPagerHelper(FragmentActivity activity, ViewPager2 viewPager, String videoSource) {
        if (pagerHelper != null) {
            pagerHelper.release();
        }
        pagerHelper = new SharePreviewGuide(activity, viewPager, videoSource);
    }

    public SharePreviewGuide getPagerHelper() {
        return pagerHelper;
    }

    public WhatsAppShareHelper createWhatsAppShareHelper(FragmentActivity activity) {
        return new WhatsAppShareHelper(activity);
    }

    public long getNextId() {
        return nextId;
    }

    public void setNextId(long nextId) {
        this.nextId = nextId;
    }

    /** The id the list belongs to: a user for "me"/"favor" lists, a category for category lists. */
    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getFromSource() {
        return fromSource;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    public String getEnterFrom() {
        return enterFrom;
    }

    public void setEnterFrom(String enterFrom) {
        this.enterFrom = enterFrom;
    }

    public void setFocusMomentId(long momentId) {
        this.focusMomentId = momentId;
    }

    public boolean isLoadingState() {
        return loading;
    }

    public boolean hasNoMore() {
        return nextId < 0;
    }

    /** True when guid is this device's guid (a video this device posted while logged out). */
    public boolean isSameGuid(String guid) {
        CommonService common = Axis.Companion.getService(CommonService.class);
        return !TextUtils.isEmpty(guid) && common != null && guid.equals(common.getGuid());
    }

    /**
     * Loads one moment and puts it first (the focused moment). A failure or a moment the server
     * no longer has posts {@link #getDetailFailed()}.
     */
    public void loadMomentDetail(long momentId) {
        VideoService service = Axis.Companion.getService(VideoService.class);
        if (service == null) {
            detailFailed.setValue(true);
            return;
        }
        stateEvent.setValue(new Result(1, 0));
        newCall(service.getMomentDetail(momentId), (CallResult<app.sdk.wup.api.core.ResponseWrapper<MomentDetailRsp>> result) -> {
            MomentWrap moment = result.error == null && result.data != null && result.data.code >= 0
                    && result.data.data != null ? result.data.data.tMomWrap : null;
            if (moment == null) {
                stateEvent.setValue(new Result(2, 0));
                detailFailed.setValue(true);
                return;
            }
            stateEvent.setValue(new Result(0, 0));
            List<MomentWrap> list = new ArrayList<>();
            list.add(moment);
            for (MomentWrap m : getMomentListValue()) {
                if (m.lMomId != moment.lMomId) {
                    list.add(m);
                }
            }
            momentList.setValue(list);
            scrollPosition.setValue(0);
            if (getMomentListValue().size() <= 1 && !"source_from_single".equals(fromSource) && nextId < 0) {
                nextId = 0;
            }
        });
    }

    /** Loads the next page of the list the page was opened from and appends the new moments. */
    public void load() {
        if (loading || nextId < 0) {
            if (nextId < 0) {
                loadState.setValue(Result2.ofFlag(true));
            }
            return;
        }
        Observable<? extends FetchResult2<?>> source = pageSource();
        if (source == null) {
            nextId = -1;
            loadState.setValue(Result2.ofFlag(true));
            return;
        }
        loading = true;
        final boolean first = getMomentListValue().isEmpty();
        if (first) {
            stateEvent.setValue(new Result(1, 0));
        }
        final long requested = nextId;
        newCall(source.map(r -> (FetchResult2<?>) r), (CallResult<FetchResult2<?>> result) -> {
            loading = false;
            Object rsp = result.error == null && result.data != null ? result.data.data : null;
            if (rsp == null) {
                Throwable error = result.error != null ? result.error
                        : result.data != null ? result.data.error : null;
                loadState.setValue(Result2.ofError(error != null ? error : new Exception("load failed")));
                if (first) {
                    stateEvent.setValue(new Result(2, 0));
                }
                return;
            }
            List<MomentWrap> page;
            long next;
            if (rsp instanceof MomentListRsp) {
                page = ((MomentListRsp) rsp).vMomWrap;
                next = ((MomentListRsp) rsp).lNextId;
            } else if (rsp instanceof MomListByCateRsp) {
                page = ((MomListByCateRsp) rsp).vMomWrap;
                next = ((MomListByCateRsp) rsp).lNextId;
            } else {
                page = ((FavorMomentListRsp) rsp).vMomWrap;
                next = ((FavorMomentListRsp) rsp).lNextId;
            }
            if (requested != nextId) {
                return;
            }
            nextId = page == null || page.isEmpty() ? -1 : next;
            List<MomentWrap> list = new ArrayList<>(getMomentListValue());
            appendNew(list, page);
            momentList.setValue(list);
            loadState.setValue(Result2.ofFlag(nextId < 0));
            if (first) {
                stateEvent.setValue(new Result(0, 0));
                scrollPosition.setValue(0);
            }
        });
    }

    private Observable<? extends FetchResult2<?>> pageSource() {
        VideoService service = Axis.Companion.getService(VideoService.class);
        if (service == null) {
            return null;
        }
        switch (fromSource) {
            case "source_from_popular":
                return service.getMomentList(0, 2, nextId, true);
            case "source_from_me":
                return service.getMomentList(uid, 1, nextId, true);
            case "source_from_favor":
                return service.getFavorMomentList(uid, nextId, true);
            case "source_from_category":
                return service instanceof VideoServiceImpl
                        ? ((VideoServiceImpl) service).getMomentListByCate(nextId, (int) uid, false)
                        .map(r -> new FetchResult2<>(r.from, r.data != null ? toCateRsp(r.data) : null, r.error))
                        : null;
            default:
                return null;
        }
    }

    private static MomListByCateRsp toCateRsp(app.video.feed.MomentPage page) {
        MomListByCateRsp rsp = new MomListByCateRsp();
        rsp.lNextId = page.nextId;
        rsp.vMomWrap = page.moments != null ? new ArrayList<>(page.moments) : new ArrayList<>();
        return rsp;
    }

    private static void appendNew(List<MomentWrap> list, List<MomentWrap> more) {
        if (more == null) {
            return;
        }
        for (MomentWrap m : more) {
            boolean known = false;
            for (MomentWrap k : list) {
                if (k.lMomId == m.lMomId) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                list.add(m);
            }
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
        EventBus.getDefault().unregister(this);
        if (pagerHelper != null) {
            pagerHelper.release();
        }
    }
}
