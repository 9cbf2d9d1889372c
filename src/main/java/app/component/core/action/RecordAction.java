/*
 * Models one step of editing a recorded segment, with a stage, commit and discard phase: rollback
 * stages it, execute commits it and cleanup discards it. ClipAction trims the tail of the segment
 * at index. Its rollback gathers the snapshot files past the new end, shortens the segment in both
 * edit engines, prepares the clip file and lowers the top of mClipBreakPointTimes. Its execute
 * deletes those snapshots, swaps the clip file in for the segment file, cuts the model's durations
 * and commits both engines. Its cleanup cancels both engines instead. UndoClipAction does nothing
 * on execute, and its rollback pops mClipBreakPointTimes.
 */
package app.component.core.action;

import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;

import media.sdk.core.ClipHelper;
import media.sdk.edit.AudioEditEngine;
import media.sdk.edit.VideoEditEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class RecordAction {

    public final RecordModel model;
    public final int index;
    /**
     * Taken as an int in the constructor and widened to long.
     */
    public final long duration;

    public RecordAction(RecordModel model, int index, int duration) {
        this.model = model;
        this.index = index;
        this.duration = duration;
    }

    public abstract void execute();

    public void rollback() {
    }

    public void cleanup() {
    }


    public static final class ClipAction extends RecordAction {

        public final String videoPath;
        public final String clipPath;
        /**
         * Amount cut from the end of the segment, in the same unit as duration.
         */
        public final long clipDuration;
        /**
         * Filled by rollback, emptied by execute after deleting the files, and emptied by cleanup
         * without deleting them.
         */
        public final List<File> clipFiles = new ArrayList<>();

        public ClipAction(RecordModel model,
                          int index,
                          int duration,
                          long clipDuration) {
            super(model, index, duration);
            this.clipDuration = clipDuration;
            // For mSaveVideoPath "/v", mSaveVideoFileName "rec" and index 2, this gives
            // "/v/rec_2.mp4", and clipPath becomes "/v/rec_2.mp4.clip".
            this.videoPath = model.mSaveVideoPath + File.separator + model.mSaveVideoFileName + "_" + index + ".mp4";
            this.clipPath = videoPath + ".clip";
        }

        private boolean isSnapshotFile(File file, String name) {
            // Matches only by name: a .jpg whose name begins with the decimal index, not followed by
            // another digit.
            String prefix = String.valueOf(index);
            // For index 3, names such as "3.jpg" and "3_1.jpg" match, while "31.jpg" and "13.jpg"
            // do not.
            return name.startsWith(prefix)
                    && name.length() > prefix.length()
                    && !Character.isDigit(name.charAt(prefix.length()))
                    && name.endsWith(".jpg");
        }

        @Override
        public void rollback() {
            // collect the snapshots that lie beyond the clipped point
            File[] files = new File(model.mSaveVideoPath + File.separator + "screenShot")
                    .listFiles((file, name) -> isSnapshotFile(file, name));
            // listFiles returns null when the directory is missing or cannot be read. An empty
            // array keeps the loop below from running.
            if (files == null) {
                files = new File[0];
            }
            // File compares by path string, so the order is lexicographic, not numeric.
            Arrays.sort(files);
            // The kept share of the segment. For example, clipDuration 2000 and duration 5000 give
            // ratio 0.6. With 10 files, offset is 6, and files 7 to 9 are queued for deletion.
            float ratio = 1.0f - clipDuration * 1.0f / duration;
            int offset = (int)(files.length * ratio);
            for (int i = offset + 1; i < files.length; ++i) {
                clipFiles.add(files[i]);
            }

            // shorten the segment in the edit engines
            int clipIndex = index - 1;
            // The new segment length, for example 5000 - 2000 = 3000.
            VideoEditEngine.getInstance().clipSegment(clipIndex, duration - clipDuration);
            AudioEditEngine.getInstance().clipSegment(clipIndex, duration - clipDuration);

            ClipHelper.prepareClip(clipPath);
            // Replaces the top of the stack with itself minus the cut, for example 8000 becomes
            // 6000. UndoClipAction.rollback pops such an entry.
            int clipPoint = model.mClipBreakPointTimes.pop();
            model.mClipBreakPointTimes.push((int) (clipPoint - clipDuration));
        }

        @Override
        public void execute() {
            MLog.info("ClipAction", "execute mRecordModel.mCaptureDuration =" + model.mCaptureDuration + " ; clip =" + clipDuration + "; index =" + index + ";duration =" + duration);
            // delete the snapshots
            for (File file : clipFiles) {
                FileUtil.delete(file);
            }
            // Emptied so a second execute does not try to delete the same files again.
            clipFiles.clear();

            // rename the clip video as the video part
            FileUtil.delete(videoPath);
            FileUtil.rename(new File(clipPath), videoPath);

            // Both last-time markers follow the shortened capture duration.
            model.mCaptureDuration -= clipDuration;
            model.mLastTime = model.mCaptureDuration;
            model.mAudioLastTime = model.mCaptureDuration;
            // List.set requires mBreakPointTimes to already hold an entry at position index.
            model.mBreakPointTimes.set(index, (int) model.mCaptureDuration);

            // Guards the write at index - 1, for example index 2 needs at least two entries.
            if (model.mShadowPicturePaths.size() >= index) {
                model.mShadowPicturePaths.set(index - 1, "");
            }

            VideoEditEngine.getInstance().commitClip();
            AudioEditEngine.getInstance().commitClip();
        }

        /**
         * Discards a staged clip: the clip file and the engines' pending clip are dropped, and the
         * queued snapshots are kept.
         */
        @Override
        public void cleanup() {
            clipFiles.clear();
            FileUtil.delete(clipPath);
            VideoEditEngine.getInstance().cancelClip();
            AudioEditEngine.getInstance().cancelClip();
        }
    }


    /**
     * Pairs with ClipAction's stack push: only rollback acts, removing the top entry of
     * mClipBreakPointTimes.
     */
    public static final class UndoClipAction extends RecordAction {

        public UndoClipAction(RecordModel model,
                              int index,
                              int duration) {
            super(model, index, duration);
        }

        @Override
        public void execute() {
        }

        @Override
        public void rollback() {
            model.mClipBreakPointTimes.pop();
        }
    }
}
