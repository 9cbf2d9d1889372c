/*
 * A storable snapshot of one applied effect, kept by ObjectBox so it can be restored later.
 * fromEffectSessionData copies an EffectState into the fields, and toEffectSessionData builds a
 * fresh EffectState back from them. The two methods use the same field pairs in opposite
 * directions, so each int field always holds the value of one fixed EffectState field. Only five
 * fields decide whether two sessions are equal, and hashCode uses the same five.
 */
package com.bi.minivideo.main.camera.edit.model;

import com.google.common.base.Objects;

import app.objectbox.store.IdentifiedEntity;

import effect.state.EffectState;

import io.objectbox.annotation.Entity;

/**
 * 用于恢复的Effect
 *
 */
@Entity
public class RecoverEffectSession extends IdentifiedEntity {

    public RecoverEffectSession(){

    }

    /**
     * Copies every field declared in this class but does not assign the inherited id, so the copy
     * is a separate object that is not tied to the stored row's id by this constructor.
     */
    public RecoverEffectSession (RecoverEffectSession recoverEffectSession) {
        mEffectSessionId = recoverEffectSession.mEffectSessionId;
        mEffectApplyId = recoverEffectSession.mEffectApplyId;
        mAudioPlayId = recoverEffectSession.mAudioPlayId;
        mParamId = recoverEffectSession.mParamId;
        mStartPoint = recoverEffectSession.mStartPoint;
        mEndPoint = recoverEffectSession.mEndPoint;
        mEffectType = recoverEffectSession.mEffectType;
        mIconId = recoverEffectSession.mIconId;
        signIconPath = recoverEffectSession.signIconPath;
        signColor = recoverEffectSession.signColor;
        exclusiveTag = recoverEffectSession.exclusiveTag;
        mEffectInfoId = recoverEffectSession.mEffectInfoId;
        resultJson = recoverEffectSession.resultJson;
    }

    /**
     * 特效Id
     */
    public int mEffectSessionId;

    public int mEffectApplyId;


    public int mAudioPlayId;

    /**
     * 当前特效的可选择配置
     */
    public int mParamId;
    /**
     * <p>特效的开始位置</p>
     */
    public int mStartPoint;

    public int mEndPoint;
    /**
     * <p>特效的类型</p>
     */
    public int mEffectType;

    public int mIconId;

    /** icon角标资源路径 */
    public String signIconPath;

    /** icon角标颜色 */
    public int signColor;

    /** 特效间的排他性标识 */
    public String exclusiveTag;


    public int mEffectInfoId;

    public String resultJson;

    /**
     * item and item.info must both be non-null, or this throws NullPointerException.
     */
    public static RecoverEffectSession fromEffectSessionData(EffectState effectSessionData) {
        // Each int field takes one EffectState field: mEffectSessionId gets effectType,
        // mEffectApplyId gets rank, and so on down to mIconId, which gets orientation.
        // toEffectSessionData reverses exactly these pairs.
        RecoverEffectSession recoverEffectSession = new RecoverEffectSession();
        recoverEffectSession.mEffectSessionId = effectSessionData.effectType;
        recoverEffectSession.mEffectApplyId = effectSessionData.rank;
        recoverEffectSession.mAudioPlayId = effectSessionData.index;
        recoverEffectSession.mParamId = effectSessionData.duration;
        recoverEffectSession.mStartPoint = effectSessionData.width;
        recoverEffectSession.mEndPoint = effectSessionData.height;
        recoverEffectSession.mEffectType = effectSessionData.rotation;
        recoverEffectSession.mIconId = effectSessionData.orientation;
        recoverEffectSession.signIconPath = effectSessionData.item.signIconPath;
        recoverEffectSession.signColor = effectSessionData.item.signColor;
        recoverEffectSession.exclusiveTag = effectSessionData.item.exclusiveTag;
        recoverEffectSession.mEffectInfoId = effectSessionData.item.getInfo().id;
        recoverEffectSession.resultJson = effectSessionData.resultJson;
        return recoverEffectSession;
    }

    /**
     * Builds a new EffectState each time, with a new LocalEffectItem and a new EffectItem. Of the
     * item's data, only signColor, signIconPath, exclusiveTag and the info id are restored. Every
     * other item field stays at its default after a round trip through fromEffectSessionData.
     */
    public EffectState toEffectSessionData() {
        EffectState effectSessionData = new EffectState();
        effectSessionData.effectType = mEffectSessionId;
        effectSessionData.rank = mEffectApplyId;
        effectSessionData.index = mAudioPlayId;
        effectSessionData.duration = mParamId;
        effectSessionData.width = mStartPoint;
        effectSessionData.height = mEndPoint;
        effectSessionData.rotation = mEffectType;
        effectSessionData.orientation = mIconId;
        effectSessionData.resultJson = resultJson;
        LocalEffectItem localEffectItem = new LocalEffectItem();
        effectSessionData.item = localEffectItem;
        localEffectItem.signColor = signColor;
        localEffectItem.signIconPath = signIconPath;
        localEffectItem.exclusiveTag = exclusiveTag;
        localEffectItem.setInfo(new EffectItem());
        effectSessionData.item.getInfo().id = mEffectInfoId;
        return effectSessionData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RecoverEffectSession that = (RecoverEffectSession) o;
        // Only mEffectSessionId, mParamId, mStartPoint, mEndPoint and mEffectType are compared.
        // Two sessions that differ only in, for example, mIconId, resultJson or exclusiveTag are
        // therefore equal.
        return mEffectSessionId == that.mEffectSessionId &&
                mParamId == that.mParamId &&
                mStartPoint == that.mStartPoint &&
                mEndPoint == that.mEndPoint &&
                mEffectType == that.mEffectType;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal sessions always get equal
        // hash codes. Guava's Objects.hashCode combines them in the order given.
        return Objects.hashCode(mEffectSessionId, mParamId, mStartPoint, mEndPoint, mEffectType);
    }
}
