/*
 * Holds one locally stored video record and links it one-to-one to three child records: recording,
 * editing and exposure data. The no-argument constructor stamps both times with the current clock.
 * The copy constructor copies the scalar fields and then builds fresh child copies, linking each
 * child back to the new parent in both directions. buildMaterialInfo and updateOwner change shared
 * fields, and updateOwner pushes the owner down into all three children. LocalVideoCursor stores
 * the scalars as columns and the children through their relation ids, and it sets __boxStore after
 * each put.
 */
package com.bi.minivideo.opt;

import app.objectbox.store.IdentifiedEntity;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;
import java.util.HashSet;

@Entity
public class LocalVideo extends IdentifiedEntity {
    public long videoLocalDraftId;
    /**
     * Starts as "" instead of null, so LocalVideoCursor writes this column on a put rather than
     * skipping it. The same holds for the other string fields initialized to "".
     */
    public String version = "";

    public static final class ReservedA {

    }

    public long resId = 0;//视频id
    public int stage = 0;
    public int status = 0;
    public int ref = 0;
    public int from = 0;

    public static final class ReservedB {

    }

    public static final class ReservedC {

    }

    public long timestamp;//本地创建字段 视频创建的时间
    public long modify;//修改时间

    public String draftDir = "";//草稿箱里面视频草稿箱路径
    public String owner = "";//拥有者ID

    public int uploadWay = 0;

    public String templateId = "";//模板Id
    public String materialInfo = "";//素材ID信息

    public boolean needSaveLocal = false;//是否需要存到本地
    /**
     * Defaults to -1, where the other int fields start at 0, and LocalVideoCursor stores it as is.
     */
    public int autoSharePlatform = -1;

    public String locationLongitude = "";//地理位置-经度
    public String locationLatitude = "";//地理位置-维度

    //视频拍摄
    public ToOne<RecordPrivate> record = new ToOne<>(this, LocalVideo_.record);
    /**
     * Each ToOne is built with this entity and the matching LocalVideo_ relation. The child's id
     * is written to the editId or exposeId column when LocalVideoCursor puts this entity.
     */
    public ToOne<EditPrivate> edit = new ToOne<>(this, LocalVideo_.edit);
    public ToOne<ExposePrivate> expose = new ToOne<>(this, LocalVideo_.expose);

    public LocalVideo() {
        // Both fields get the same millisecond, so a fresh video starts with modify equal to
        // timestamp.
        timestamp = modify = System.currentTimeMillis();
    }

    /**
     * Builds a JSON-style array of {id, type 1, subType} entries, with subType 0 for stickers and
     * 1 for titles. withTTPrefix decides whether titles come first. Ids are written unquoted, so
     * the result is valid JSON only when each is a number literal. Because titles is a HashSet,
     * the order among titles is not fixed. For example, stickers ["5"], titles {"9"} and false
     * give [{"id":5,"type":1,"subType":0},{"id":9,"type":1,"subType":1}].
     */
    public void buildMaterialInfo(ArrayList<String> stickers, HashSet<String> titles, boolean withTTPrefix) {
        StringBuffer materialBuff = new StringBuffer();
        materialBuff.append("[");

        int stickerType = 0;
        int titleType = 1;
        if (withTTPrefix) {
            for (String title : titles) {
                materialBuff.append("{\"id\":" + title + ",\"type\":1,\"subType\":" + titleType + "},");
            }
            for (String sticker : stickers) {
                materialBuff.append("{\"id\":" + sticker + ",\"type\":1,\"subType\":" + stickerType + "},");
            }
        } else {
            for (String sticker : stickers) {
                materialBuff.append("{\"id\":" + sticker + ",\"type\":1,\"subType\":" + stickerType + "},");
            }
            for (String title : titles) {
                materialBuff.append("{\"id\":" + title + ",\"type\":1,\"subType\":" + titleType + "},");
            }
        }

        // Removes the trailing comma of the last entry. With no entries the buffer is just "["
        // (length 1), so nothing is deleted and the result is "[]".
        if (materialBuff.length() > 2) {
            materialBuff.deleteCharAt(materialBuff.length() - 1);
        }

        materialBuff.append("]");
        this.materialInfo = materialBuff.toString();
    }

    /**
     * Each of the three relations must already resolve to a target, because the owner is written
     * straight into it. The children are changed only in memory here; storing them needs a later
     * put.
     */
    public void updateOwner(String owner) {
        this.owner = owner;
        this.record.getTarget().owner = owner;
        this.edit.getTarget().owner = owner;
        this.expose.getTarget().owner = owner;
    }

    public LocalVideo(LocalVideo target) {
        videoLocalDraftId = target.videoLocalDraftId;
        version = target.version;
        resId = target.resId;
        stage = target.stage;
        status = target.status;
        ref = target.ref;
        from = target.from;

        timestamp = target.timestamp;
        modify = target.modify;
        draftDir = target.draftDir;
        owner = target.owner;
        uploadWay = target.uploadWay;
        templateId = target.templateId;
        materialInfo = target.materialInfo;
        locationLongitude = target.locationLongitude;
        locationLatitude = target.locationLatitude;
        needSaveLocal = target.needSaveLocal;
        autoSharePlatform = target.autoSharePlatform;

        // 开始处理子记录, 重新建立记录并且建立关系
        RecordPrivate recordPrivate = new RecordPrivate(target.record.getTarget());
        record.setTarget(recordPrivate);
        recordPrivate.parent.setTarget(this);

        EditPrivate editPrivate = new EditPrivate(target.edit.getTarget());
        edit.setTarget(editPrivate);
        editPrivate.parent.setTarget(this);

        ExposePrivate exposePrivate = new ExposePrivate(target.expose.getTarget());
        expose.setTarget(exposePrivate);
        exposePrivate.parent.setTarget(this);
    }

    /**
     * Set by LocalVideoCursor.attachBoxStore after each put. Being transient keeps it out of Java
     * serialization and out of the stored columns.
     */
    public transient BoxStore __boxStore;//持有数据库引用

    public static final class ReservedD {

    }
}
