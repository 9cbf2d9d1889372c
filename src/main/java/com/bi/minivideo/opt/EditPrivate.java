package com.bi.minivideo.opt;

import app.objectbox.store.IdentifiedEntity;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToOne;
import io.objectbox.relation.ToMany;

import com.bi.minivideo.main.camera.edit.model.RecoverEffectSession;

/**
 * The editing part of a video draft: chosen music and its volume mix, filter, stickers and the
 * added effects. source is 1 for a video imported from the album. One per LocalVideo (parent).
 */
@Entity
public class EditPrivate extends IdentifiedEntity {
    public long timestamp;
    public long modify;
    public String owner = "";
    public int source;
    public String musicPath = "";
    public String musicName = "";
    public long musicId;
    public String beatConfigPath = "";
    public int mLocalMusic;
    public int mMusicStartTime;
    public int mMusicSource;
    public String mBackMusicPath = "";
    public String mMagicAudioPath = "";
    public int mMagicAudioStartTime;
    public String mMagicAudioPathList = "";
    public boolean mHasGameExpression;
    public float mVideoRate = 1f;
    public float mMusicRate = 1f;
    public String effectName = "";
    public int mEditFilterId = -1;
    /** Strength of the edit filter (0..1); kept for the open session only, not stored. */
    public transient float filterIntensity = 1f;
    public String stickers = "";
    /** Volume of the effect-sound tracks, and the artist of the chosen music. */
    public float mAudioRate = 1f;
    public String artistName = "";

    /** The effects added on the edit screen, restored when the draft is reopened. */
    public ToMany<RecoverEffectSession> mAddedEffects = new ToMany<>(this, EditPrivate_.mAddedEffects);

    public ToOne<LocalVideo> parent = new ToOne<>(this, EditPrivate_.parent);

    /** Set by ObjectBox on put/get; the relations need it. */
    public transient BoxStore __boxStore;

    public EditPrivate() {
        timestamp = modify = System.currentTimeMillis();
    }

    /** A copy of every value field of target (not its id nor its parent), for a copied draft. */
    public EditPrivate(EditPrivate target) {
        timestamp = target.timestamp;
        modify = target.modify;
        owner = target.owner;
        source = target.source;
        musicPath = target.musicPath;
        musicName = target.musicName;
        artistName = target.artistName;
        mAudioRate = target.mAudioRate;
        musicId = target.musicId;
        beatConfigPath = target.beatConfigPath;
        mLocalMusic = target.mLocalMusic;
        mMusicStartTime = target.mMusicStartTime;
        mMusicSource = target.mMusicSource;
        mBackMusicPath = target.mBackMusicPath;
        mMagicAudioPath = target.mMagicAudioPath;
        mMagicAudioStartTime = target.mMagicAudioStartTime;
        mMagicAudioPathList = target.mMagicAudioPathList;
        mHasGameExpression = target.mHasGameExpression;
        mVideoRate = target.mVideoRate;
        mMusicRate = target.mMusicRate;
        effectName = target.effectName;
        mEditFilterId = target.mEditFilterId;
        stickers = target.stickers;
    }
}
