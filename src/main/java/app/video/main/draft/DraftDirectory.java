/*
 * Gives the camera and edit screens a draft by id, with its record, edit and expose parts and its
 * directory on disk. Every lookup goes through getLocalVideo, so an id of zero or less reads as
 * null and every update does nothing for it. Each update replaces one part or field on the loaded
 * LocalVideo, stamps modify times and stores the whole video through save. Several public methods
 * only forward to another one under a different name. The directory getters create the directory
 * before they return its absolute path.
 */
package app.video.main.draft;

import com.bi.minivideo.opt.EditPrivate;
import com.bi.minivideo.opt.ExposePrivate;
import com.bi.minivideo.opt.LocalVideo;
import com.bi.minivideo.opt.RecordPrivate;
import com.dralavo.commonutil.util.AppCacheFileUtil;

import java.io.File;

import app.objectbox.store.LocalVideoAccessor;

/**
 * The draft store as the camera and edit screens see it: a draft (LocalVideo with its record,
 * edit and export parts) by id, its files in its own directory, and its status.
 */
public class DraftDirectory {

    /** Cache directory holding one sub-directory per draft. */
    public static final String DRAFT_ROOT = "draft";

    /**
     * Shared store singleton; every read and write in this class goes through it.
     */
    private final LocalVideoAccessor accessor = LocalVideoAccessor.getInstance();

    public LocalVideo getLocalVideo(long draftId) {
        // Ids of zero or less never reach the store and read as null.
        return draftId <= 0 ? null : accessor.getById(draftId);
    }

    public LocalVideo findLocalVideo(long draftId) {
        return getLocalVideo(draftId);
    }

    public LocalVideo findDraft(long draftId) {
        return getLocalVideo(draftId);
    }

    public RecordPrivate getRecordPrivate(long draftId) {
        LocalVideo video = getLocalVideo(draftId);
        return video != null ? video.record.getTarget() : null;
    }

    public RecordPrivate getRecord(long draftId) {
        return getRecordPrivate(draftId);
    }

    public EditPrivate getEditPrivate(long draftId) {
        LocalVideo video = getLocalVideo(draftId);
        return video != null ? video.edit.getTarget() : null;
    }

    public ExposePrivate getExposePrivate(long draftId) {
        LocalVideo video = getLocalVideo(draftId);
        return video != null ? video.expose.getTarget() : null;
    }

    public void updateRecordPrivate(long draftId, RecordPrivate record) {
        LocalVideo video = getLocalVideo(draftId);
        if (video == null || record == null) {
            return;
        }
        // The part gets its own time stamp, and save then stamps the video too, so both times move
        // on each update.
        record.modify = System.currentTimeMillis();
        video.record.setTarget(record);
        save(video);
    }

    public void saveRecord(long draftId, RecordPrivate record) {
        updateRecordPrivate(draftId, record);
    }

    public void updateEditPrivate(long draftId, EditPrivate edit) {
        LocalVideo video = getLocalVideo(draftId);
        if (video == null || edit == null) {
            return;
        }
        edit.modify = System.currentTimeMillis();
        video.edit.setTarget(edit);
        save(video);
    }

    public void updateExposePrivate(long draftId, ExposePrivate expose) {
        LocalVideo video = getLocalVideo(draftId);
        if (video == null || expose == null) {
            return;
        }
        expose.modify = System.currentTimeMillis();
        video.expose.setTarget(expose);
        save(video);
    }

    public void updateStatus(long draftId, int status) {
        LocalVideo video = getLocalVideo(draftId);
        // An unknown id is ignored silently, and the caller gets no sign that nothing was saved.
        if (video != null) {
            video.status = status;
            save(video);
        }
    }

    public void setStatus(long draftId, int status) {
        updateStatus(draftId, status);
    }

    public void updateDraftStatus(long draftId, int status) {
        updateStatus(draftId, status);
    }

    public void updateStage(long draftId, int stage) {
        LocalVideo video = getLocalVideo(draftId);
        if (video != null) {
            video.stage = stage;
            save(video);
        }
    }

    /** Deletes the draft's rows and its directory. */
    public void deleteDraft(long draftId) {
        LocalVideo video = getLocalVideo(draftId);
        if (video == null) {
            return;
        }
        // Resolved before the row is deleted. Afterwards the lookup would fail and getDraftDir
        // would fall back to draft/<id>, which misses a directory stored with the draft and
        // creates an empty one.
        String dir = getDraftDir(draftId);
        accessor.deleteVideo(video);
        deleteRecursively(new File(dir));
    }

    /** The draft's own directory (created if missing): the one stored with it, else draft/<id>. */
    public String getDraftDir(long draftId) {
        LocalVideo video = getLocalVideo(draftId);
        // An empty or null stored path counts as missing. For example, id 42 with no stored path
        // gives <cache>/draft/42. An id with no row, or zero or less, still gets draft/<id>
        // created.
        File dir = video != null && video.draftDir != null && !video.draftDir.isEmpty()
                ? new File(video.draftDir)
                : new File(AppCacheFileUtil.getCacheDir(DRAFT_ROOT), String.valueOf(draftId));
        // Even a bare lookup creates the directory, so asking for the path of an unknown draft
        // leaves an empty folder behind.
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public String getDraftPath(long draftId) {
        return getDraftDir(draftId);
    }

    public String getDirectory(long draftId) {
        return getDraftDir(draftId);
    }

    /**
     * Directory of the draft's snapshot frames: the draft's own directory, where the editor reads
     * its frames (VideoEditViewModel.captureVideoShots lists the files of getDraftPath).
     */
    public String getSnapshotPath(long draftId) {
        return getDraftDir(draftId);
    }

    /** Directory of the draft's cover images. */
    public String getCoverDir(long draftId) {
        return subDir(draftId, "cover");
    }

    private String subDir(long draftId, String name) {
        // Example: "cover" resolves to <draft dir>/cover. The parent already exists because
        // getDraftDir made it.
        File dir = new File(getDraftDir(draftId), name);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private void save(LocalVideo video) {
        // Every write through this class refreshes the video's modify time before it is stored.
        video.modify = System.currentTimeMillis();
        accessor.saveVideo(video);
    }

    private static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or an unreadable directory. The recursion then
        // ends there and only that file is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete fails on a directory that is not empty.
                // Failures are not reported, so undeletable entries stay in place.
                deleteRecursively(child);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }
}
