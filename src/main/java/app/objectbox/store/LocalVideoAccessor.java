/*
 * Lazily created singleton that manages LocalVideo drafts and their record, edit and expose child
 * entities, each child kind through its own accessor. Creating, saving and deleting a video also
 * handles its three children, and each write goes to the box of the entity's owner store. When the
 * store moves from "0" to a named store, the lowest-id draft with stage 64 is carried over, and
 * the change is announced through Sly events.
 */
package app.objectbox.store;

import com.bi.minivideo.opt.BoxChangeEvent;
import com.bi.minivideo.opt.DraftChangeEvent;
import com.bi.minivideo.opt.LocalVideo;
import com.bi.minivideo.opt.LocalVideo_;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import app.objectbox.base.ObjectBoxAccessor;

import io.objectbox.Box;

import tv.athena.klog.api.KLog;

import io.objectbox.BoxStore;
import io.objectbox.query.QueryBuilder;

import java.util.List;

import tv.athena.core.sly.Sly;

public class LocalVideoAccessor extends ObjectBoxAccessor<LocalVideo> {


    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile LocalVideoAccessor instance;
    private static final String TAG = "LocalVideoAccessor";
    public RecordPrivateAccessor recordAccessor;
    public EditPrivateAccessor editAccessor;
    public ExposePrivateAccessor exposeAccessor;

    public static final LocalVideoAccessor getInstance() {
        if (instance == null) {
            synchronized (LocalVideoAccessor.class) {
                if (instance == null) {
                    instance = new LocalVideoAccessor();
                }
            }
        }
        return instance;
    }

    public LocalVideoAccessor() {
        // Each child accessor registers its own store-switch listener in its constructor, so the
        // children react to a switch independently of this accessor.
        recordAccessor = new RecordPrivateAccessor();
        editAccessor = new EditPrivateAccessor();
        exposeAccessor = new ExposePrivateAccessor();
    }

    @Override
    public void deleteById(long id) {
        // Loads through the cache or box and hands off to deleteVideo, so the children are removed
        // too; an id that is not found gives null, and nothing happens.
        deleteVideo(super.getById(id));
    }

    @Override
    public boolean onNewBoxStore(BoxStore boxStore, String clearCache) {
        MLog.info("ObjectBox", "LocalVideoAccessor.onNewBoxStore() %s -> %s", boxStoreName, clearCache);
        cache.clear();

        Box<LocalVideo> oldBox = box;


        // Only the move from "0" to a named store carries data over; other name changes go to the
        // base, which rebinds only when reattachOnStore is set.
        if (!"0".equals(clearCache) && "0".equals(boxStoreName)) {
            box = boxStore.boxFor(LocalVideo.class);
            boxStoreName = clearCache;

            // 旧 box 中 stage 为 64 的草稿按 id 排序，第一条复制到新 box，其余全部从旧 box 删除
            QueryBuilder<LocalVideo> queryBuilder = oldBox.query();
            queryBuilder.equal(LocalVideo_.stage, 64L);
            queryBuilder.order(LocalVideo_.id);
            List<LocalVideo> totalDrafts = queryBuilder.build().find();
            boolean first = true;
            if (!FP.empty(totalDrafts)) {
                for (LocalVideo draft : totalDrafts) {
                    // Example: with stage-64 drafts 3 and 9, a copy of 3 with the new owner is put
                    // into the new box, then both 3 and 9 are removed from the old box.
                    if (first) {
                        LocalVideo updatedDraft = new LocalVideo(draft);
                        updatedDraft.updateOwner(boxStoreName);
                        box.put(updatedDraft);
                        // Records the old-to-new id mapping in DraftTransfer and posts a
                        // DraftChangeEvent.
                        postDraftChange(updatedDraft, draft);
                        first = false;
                    }
                    oldBox.remove(draft);
                }
                totalDrafts.clear();
            }
        } else if (!boxStoreName.equals(clearCache)) {
            super.onNewBoxStore(boxStore, clearCache);
        }
        // A BoxChangeEvent is posted only when the box reference changed.
        if (box != oldBox) {
            postBoxChange(box, oldBox);
            return true;
        }
        return false;

    }

    public LocalVideo createLocalVideo() {
        LocalVideo draft = new LocalVideo();
        draft.owner = boxStoreName;

        // Children are inserted first, each owned by the current store, and linked back to the
        // video before the video itself is inserted.
        draft.record.setTarget(recordAccessor.createRecordPrivate());
        draft.record.getTarget().parent.setTarget(draft);

        draft.edit.setTarget(editAccessor.createEditPrivate());
        draft.edit.getTarget().parent.setTarget(draft);

        draft.expose.setTarget(exposeAccessor.createExposePrivate());
        draft.expose.getTarget().parent.setTarget(draft);

        super.insertEntity(draft);

        return draft;
    }

    public void deleteVideo(LocalVideo video) {
        if (video == null || video.id <= 0) {
            return;
        }
        KLog.i(TAG, "delete local video id=%d", video.id);
        // Children are removed first; a child target id of 0 is skipped by deleteById with a
        // warning.
        recordAccessor.deleteById(video.record.getTargetId());
        editAccessor.deleteById(video.edit.getTargetId());
        exposeAccessor.deleteById(video.expose.getTargetId());

        // Owner is dereferenced, so it must be non-null; a video owned by another store is removed
        // straight from that store's box, not through this cache.
        if (!video.owner.equals(boxStoreName)) {
            try {
                objectBoxService.getBox(video.owner, entityClass)
                    .remove(video);
            } catch (RuntimeException e) {
                MLog.error(TAG, e);
            }
        } else {
            super.deleteEntity(video);
        }
    }

    public List<LocalVideo> queryAll() {
        try {
            // query() returns null when no box is bound, and the resulting exception is caught
            // here, so callers get null rather than an empty list in that case.
            return super.query().build().find();
        } catch (Exception e) {
            MLog.error(TAG, e);
            return null;
        }
    }

    /**
     * post box change event
     */
    public final void postBoxChange(Box<LocalVideo> newBox, Box<LocalVideo> oldBox) {
        BoxChangeEvent boxChangeEvent = new BoxChangeEvent(newBox, oldBox);
        Sly.Companion.postMessage(boxChangeEvent);
    }

    public final void postDraftChange(LocalVideo newVideo, LocalVideo oldVideo) {
        // The mapping is stored before the event is posted.
        DraftTransfer.getInstance().saveTransfer(newVideo, oldVideo);
        DraftChangeEvent boxChangeEvent = new DraftChangeEvent(newVideo, oldVideo);
        Sly.Companion.postMessage(boxChangeEvent);
        KLog.i("LocalVideoAccessor", "onDraftChange");
    }

    public void saveVideo(LocalVideo entity) {
        if (entity == null) {
            return;
        }

        // Each child is routed by its own owner, so the children and the video can land in
        // different stores.
        recordAccessor.saveRecordPrivate(entity.record.getTarget());
        editAccessor.saveEditPrivate(entity.edit.getTarget());
        exposeAccessor.saveExposePrivate(entity.expose.getTarget());

        if (!entity.owner.equals(boxStoreName)) {
            try {
                objectBoxService.getBox(entity.owner, entityClass)
                    .put(entity);
            } catch (RuntimeException e) {
                MLog.error(TAG, e);
            }
        } else {
            super.updateEntity(entity);
        }
    }


}
