/*
 * A music track that Gson fills from JSON and that is passed between components as a Parcelable.
 * It also carries runtime fields for its prepare, download and play states. Two items are equal
 * when they have equal non-empty names and equal non-empty singers, or when their ids match.
 * hashCode is constant so hashed collections stay consistent with that rule. The parcel
 * constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.bi.musicstore.music

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.annotation.Keep
import com.bi.musicstore.music.MusicStoreAPI.DownLoadState
import com.bi.musicstore.music.MusicStoreAPI.PlayState
import com.bi.musicstore.music.MusicStoreAPI.PreparedState
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

@Keep
class MusicItem() : Parcelable {

    companion object CREATOR : Parcelable.Creator<MusicItem> {
        override fun createFromParcel(parcel: Parcel): MusicItem {
            return MusicItem(parcel)
        }

        override fun newArray(size: Int): Array<MusicItem?> {
            return arrayOfNulls(size)
        }
    }

    @SerializedName("name") @JvmField public var name: String? = ""
    @SerializedName("singer") @JvmField public var singer: String? = ""
    @SerializedName("musicUrl") @JvmField public var musicUrl: String? = ""
    @SerializedName("musicMd5") @JvmField public var musicMd5: String? = ""
    @SerializedName("imgUrl") @JvmField public var imgUrl: String? = ""
    @SerializedName("lyricUrl") @JvmField public var lyricUrl: String? = ""
    @SerializedName("musicPath") @JvmField public var musicPath: String? = "" //本地路径
    @SerializedName("beatConfigPath") @JvmField public var beatConfigPath: String? = "" //beatconfig 本地路径
    /**
     * These three states are not written to the parcel, so an item rebuilt from a parcel has all
     * of them at NORMAL.
     */
    @JvmField var prepareState: PreparedState = PreparedState.NORMAL
    @JvmField var state: DownLoadState = DownLoadState.NORMAL
    @JvmField var playState: PlayState = PlayState.NORMAL

    /**
     * 发布的时候，判断该字段，如果为 true, 生成音频信息，如果是 false, 不生成
     * 默认是生成音频信息
     */
    @JvmField var needToPublishMusicInfo = true

    @SerializedName("id") @JvmField public var id: Long = 0
    @SerializedName("musicSize") @JvmField public var musicSize = 0
    @SerializedName("musicDuration") @JvmField public var musicDuration: Long = 0
    /**
     * Gson accepts either JSON key, spectrum or beatConfigUrl, when reading, and writes the value
     * back under spectrum.
     */
    @SerializedName(value = "spectrum", alternate = ["beatConfigUrl"]) @JvmField public var beatConfigUrl: String? = null
    @SerializedName(value = "spectrumMd5", alternate = ["beatConfigMd5"]) @JvmField public var beatConfigMd5: String? = null
    @SerializedName("musicProgress") @JvmField public var musicProgress = 0
    @SerializedName("isLocalMusic") @JvmField public var isLocalMusic = 0
    @SerializedName("source") var source = 0
    @SerializedName("authorName") @JvmField public var authorName: String? = null

    @SerializedName("musicClipPath") @JvmField public var musicClipPath: String? = null
    @JvmField var isDeleted = false
    @JvmField var mStartClipTime = 0

    /**
     * Only a finished download qualifies; every other DownLoadState gives false.
     */
    fun canAutoPlay(): Boolean {
        return state == DownLoadState.FINISH
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (null == other || MusicItem::class.java != other.javaClass) {
            return false
        }
        val musicItem = other as MusicItem
        // Example: A(name "x", singer "y", id 1) equals B(name "x", singer "y", id 2) by name and
        // singer. A(name "", id 5) equals C(name "z", id 5) by id. Two items both left at id 0
        // compare equal whatever their names.
        return (!(TextUtils.isEmpty(name) || name != musicItem.name
                || TextUtils.isEmpty(singer) || singer != musicItem.singer)
                || id == musicItem.id)
    }

    override fun hashCode(): Int {
        // equals matches on either the id or the name and singer, so no field is shared by every
        // pair of equal items. A constant keeps equal items with the same hash code.
        return 0
    }

    /**
     * This write order is the parcel layout. A new field must be written here and read in the
     * Parcel constructor at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(singer)
        parcel.writeString(musicUrl)
        parcel.writeInt(musicSize)
        parcel.writeString(musicMd5)
        parcel.writeString(imgUrl)
        parcel.writeLong(musicDuration)
        parcel.writeString(beatConfigUrl)
        parcel.writeString(beatConfigMd5)
        parcel.writeString(lyricUrl)
        parcel.writeInt(musicProgress)
        parcel.writeString(musicPath)
        parcel.writeString(beatConfigPath)
        parcel.writeInt(isLocalMusic)
        parcel.writeInt(source)
        parcel.writeString(authorName)
        parcel.writeString(musicClipPath)
        // Booleans are written as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        parcel.writeByte(if (isDeleted) 1.toByte() else 0.toByte())
        parcel.writeByte(if (needToPublishMusicInfo) 1.toByte() else 0.toByte())
        parcel.writeInt(mStartClipTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The primary constructor runs first, so fields this constructor does not read keep their
     * initial values.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        name = parcel.readString()
        singer = parcel.readString()
        musicUrl = parcel.readString()
        musicSize = parcel.readInt()
        musicMd5 = parcel.readString()
        imgUrl = parcel.readString()
        musicDuration = parcel.readLong()
        beatConfigUrl = parcel.readString()
        beatConfigMd5 = parcel.readString()
        lyricUrl = parcel.readString()
        musicProgress = parcel.readInt()
        musicPath = parcel.readString()
        beatConfigPath = parcel.readString()
        isLocalMusic = parcel.readInt()
        source = parcel.readInt()
        authorName = parcel.readString()
        musicClipPath = parcel.readString()
        isDeleted = parcel.readByte() != 0.toByte()
        needToPublishMusicInfo = parcel.readByte() != 0.toByte()
        mStartClipTime = parcel.readInt()
    }
}
