/*
 * Base GPU filter that renders video samples through an MVP texture renderer into its own output
 * texture and framebuffers, and drives one native OrangeFilter effect identified by mOFContext and
 * mFilterId. The order that matters: setFrameBufferReuse must come before init, because init,
 * changeSize and clear all read mFBOReuse to decide whether this filter allocates and releases the
 * GL buffers or only uses buffers injected through setCacheFBO and setOutputTextures. Timed effect
 * messages are loaded by cacheFilterMessageInfo and delivered by processSendMessage as sample pts
 * advances. UI parameter maps are pushed to the native engine by setFilterUIConf, and native
 * callbacks come back through registerOFCallbackMsg. Many methods are empty or default hooks for
 * subclasses.
 */
package app.ar.filter;

import android.content.Context;
import android.opengl.GLES11Ext;

import app.media.config.EventListener;
import app.video.decode.Duplicable;
import app.video.decode.FilterInfo;
import app.video.decode.ParamKeys;
import com.orangefilter.OrangeFilter;
import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.mediafilters.AbstractYYMediaFilter;
import com.zalsaza.toolbox.video.VideoModeUtils;
import com.zalsaza.ymrmodel.YYMediaSample;
import lib.media.util.gl.buffer.BitmapTexture;
import lib.media.util.gl.buffer.DrawBuffers;
import lib.media.util.gl.buffer.FrameBuffer;
import gl.yuv.MvpTextureRenderer;
import app.log.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 底层gl处理类的基类
 */
public class BaseFilter extends AbstractYYMediaFilter implements Duplicable<BaseFilter> {
    private static final String TAG = "BaseFilter";
    /**
     * Two framebuffers are allocated, but the drawing methods in this class only render into index
     * 0.
     */
    public static final int FRAMEBUFFER_NUM = 1 + 1;
    /**
     * Allocated by init when buffers are not reused; otherwise it stays null until
     * setOutputTextures supplies one.
     */
    public BitmapTexture mTexture = null;
    public FrameBuffer[] mFrameBuffers = new FrameBuffer[FRAMEBUFFER_NUM];
    /**
     * Null before init and again after clear, so every method that delegates to the renderer needs
     * init to have run first.
     */
    public MvpTextureRenderer mBaseMvpTextureRenderer = null;
    public boolean mIsInit = false;
    public Context mContext = null;
    public int mOFContext = -1;
    /**
     * -1 means no native filter is attached: registerOFCallbackMsg returns early on -1, and
     * setFilterInfo sends messages only when the id is above 0.
     */
    public int mFilterId = -1;
    public int mOPType = 0; // op code type
    public FilterInfo mFilterInfo;
    /**
     * Must be set before init; when true, this filter neither allocates nor releases mTexture or
     * mFrameBuffers.
     */
    public boolean mFBOReuse = false;
    public boolean mUseForPlayer = false;
    /**
     * Keyed by message pts; cacheFilterMessageInfo replaces the whole map and processSendMessage
     * reads it.
     */
    public Map<Long, CachedMessage> mCacheFilterMessagesInfo = new HashMap<>();
    /**
     * 上一次的filter message的pts
     */
    private long mLastFilterMessagePts = 0;
    /**
     * Starts out holding nothing, so native messages are forwarded to no one until a listener is
     * assigned. The weak reference does not keep that listener alive.
     */
    public WeakReference<EventListener> mFilterMessageCallbackRef = new WeakReference<>(null);

    /**
     * Not duplicable by default, and duplicate returns null to match.
     */
    @Override
    public boolean isDupable() {
        return false;
    }

    @Override
    public BaseFilter duplicate() {
        return null;
    }

    public String getFilterName() {
        return "BaseFilter";
    }

    /**
     * Replaces the cache rather than merging with it, and every entry starts unsent. For example,
     * passing {100:"a"} after {50:"x"} leaves only 100:"a". A null argument fails on entrySet.
     */
    public void cacheFilterMessageInfo(Map<Long, String> cacheFilterMessagesInfo){
        this.mCacheFilterMessagesInfo.clear();
        for (Map.Entry<Long, String> entry : cacheFilterMessagesInfo.entrySet()) {
            Long pts = entry.getKey();
            String message = entry.getValue();
            CachedMessage cachedMsg = new CachedMessage(pts, message);
            this.mCacheFilterMessagesInfo.put(entry.getKey(), cachedMsg);
        }

    }

   /**
     * <p>Reallocate the output texture and frame buffers when the output size changes.</p>
     */
    public void changeSize(int newWidth, int newHeight){
        // A zero dimension is ignored, so the existing buffers and the recorded size stay as they
        // were.
        if (newWidth == 0 || newHeight == 0) {
            return;
        }

        if (this.mOutputWidth != newWidth || this.mOutputHeight != newHeight) {
            Logger.info(this, "BaseFilter change size: "
                    + "newWidth=" + newWidth + " newHeight=" + newHeight
                    + "origWidth=" + this.mOutputWidth + " origHeight=" + this.mOutputHeight);

            this.mOutputWidth = newWidth;
            this.mOutputHeight = newHeight;

            // With reuse on, only the new size is recorded; the injected buffers belong to their
            // owner and are not touched.
            if (!isFBOReuse()) {
                // The texture is recreated only if one already existed, so a null texture stays
                // null.
                if (mTexture != null) {
                    mTexture.release();
                    mTexture = new BitmapTexture(mOutputWidth, mOutputHeight);
                }

                // Every framebuffer slot is recreated at the new size, including slots that were
                // null.
                for (int i = 0; i < FRAMEBUFFER_NUM; i++) {
                    if (mFrameBuffers[i] != null) {
                        mFrameBuffers[i].release();
                        mFrameBuffers[i] = null;
                    }
                    mFrameBuffers[i] = new FrameBuffer(mOutputWidth, mOutputHeight);
                }
            }
        }
    }

    public void changeTextureTarget(int textureTarget) {
        mBaseMvpTextureRenderer.setTextureTarget(textureTarget);
    }

    /**
     * Releases the owned GL objects and the renderer, then marks the filter uninitialized so init
     * can run again. The clearAction hook runs last, after the buffers are gone.
     */
    public void clear() {
        if (!mFBOReuse) {
            if (mTexture != null) {
                mTexture.release();
                mTexture = null;
            }

            for (int i = 0; i < FRAMEBUFFER_NUM; i++) {
                if (mFrameBuffers[i] != null) {
                    mFrameBuffers[i].release();
                    mFrameBuffers[i] = null;
                }
            }
        }

        if (mBaseMvpTextureRenderer != null) {
            mBaseMvpTextureRenderer.release();
            mBaseMvpTextureRenderer = null;
        }

        mIsInit = false;

        Logger.debug(TAG, "destroy");

        clearAction();
    }

    /**
     * Extends clear by also dropping the filter parameters and the context. The native ids are
     * left unchanged.
     */
    public void destroy() {
        clear();

        if (mFilterInfo != null) {
            if (mFilterInfo.params != null) {
                mFilterInfo.params.clear();
                mFilterInfo.params = null;
            }
            mFilterInfo = null;
        }

        if (mContext != null) {
            mContext = null;
        }

    }

    public void drawSquare(int textureId, float[] vertices, int textureWidth,
                                  int textureHeight, int viewportWidth,
                                  int viewportHeight) {
        mBaseMvpTextureRenderer.drawSquare(textureId, vertices,
                textureWidth, textureHeight, viewportWidth, viewportHeight);
    }

    /**
     * Draws the given texture into framebuffer 0, scaling from the sample size to the output size.
     * It then points the sample at that framebuffer's texture and id so the next stage reads this
     * output. Unbinding afterwards keeps later draws out of this framebuffer.
     */
    public void drawTextureToFrameBuffer(YYMediaSample mediasample, int texture) {
        mFrameBuffers[0].bind();

        mBaseMvpTextureRenderer.drawSquare(texture,
                DrawBuffers.SQUARE_VERTICES,
                mediasample.mWidth, mediasample.mHeight,
                mOutputWidth, mOutputHeight);

        mediasample.mTextureId = mFrameBuffers[0].getTextureId();
        mediasample.mFrameBufferId = mFrameBuffers[0].getFrameBufferId();
        mFrameBuffers[0].unbind();
    }

    /**
     * Same as drawTextureToFrameBuffer, but the source is mTexture, for example after swapTexture
     * has moved the sample's input into it.
     */
    public void drawToFrameBuffer(YYMediaSample mediasample) {
        mFrameBuffers[0].bind();

        mBaseMvpTextureRenderer.drawSquare(mTexture.getTextureId(),
                DrawBuffers.SQUARE_VERTICES,
                mediasample.mWidth, mediasample.mHeight,
                mOutputWidth, mOutputHeight);

        mediasample.mTextureId = mFrameBuffers[0].getTextureId();
        mediasample.mFrameBufferId = mFrameBuffers[0].getFrameBufferId();
        mFrameBuffers[0].unbind();
    }

    public FilterInfo getFilterInfo() {
        return mFilterInfo;
    }

    /**
     * get texture target
     */
    public int getTextureTarget() {
        return mBaseMvpTextureRenderer.getTextureTarget();
    }

    /**
     * Stores the application context instead of the caller's context. Creates the renderer in
     * AspectFill mode and, unless buffers are reused, one texture and both framebuffers at the
     * output size. isExtTexture switches sampling to external OES textures.
     */
    public void init(Context context, int outputWidth, int outputHeight,
                            boolean isExtTexture, int ofContext) {
        mContext = context.getApplicationContext();
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;
        mOFContext = ofContext;

        mBaseMvpTextureRenderer = new MvpTextureRenderer();
        mBaseMvpTextureRenderer.setVideoMode(VideoModeUtils.VideoMode.AspectFill);

        if (!mFBOReuse) {
            mTexture = new BitmapTexture(mOutputWidth, mOutputHeight);
            for (int i = 0; i < FRAMEBUFFER_NUM; i++) {
                mFrameBuffers[i] = new FrameBuffer(mOutputWidth, mOutputHeight);
            }
        }

        if (isExtTexture) {
            mBaseMvpTextureRenderer.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        }

        mIsInit = true;
        Logger.debug(TAG, "init outputWidth=" + outputWidth + " outputHeight=" + outputHeight + " isExtTexture"
                + isExtTexture);
    }

    public boolean isFBOReuse() {
        return mFBOReuse;
    }

    /**
     * Sends each cached message once, as soon as pts reaches its key. For example, with {100:"a",
     * 200:"b"}: pts 150 sends a, pts 250 sends b, then pts 120 is a step back, so all entries
     * reset and a is sent again while b waits for 200. Several due messages are sent in HashMap
     * order, not pts order.
     */
    public void processSendMessage(long pts){
        //发现有回退的时候，这里处理一下
        if(pts < mLastFilterMessagePts){
            // Clearing the sent flags lets messages at or before the new position fire again on
            // replay.
            for(Map.Entry<Long, CachedMessage> entry: mCacheFilterMessagesInfo.entrySet()){
                CachedMessage cachedMessage = entry.getValue();
                cachedMessage.sent = false;
            }
        }
        for(Map.Entry<Long, CachedMessage> entry: mCacheFilterMessagesInfo.entrySet()){
            long messagePts = entry.getKey();
            if(pts >= messagePts) {
                CachedMessage cachedMessage = entry.getValue();
                if (!cachedMessage.sent) {
                    Logger.debug(TAG, "processSendMessage:" + cachedMessage.message+", pts:" + messagePts);
                    OrangeFilter.sendMessage(mOFContext, mFilterId, cachedMessage.message);
                    cachedMessage.sent = true;
                }
            }
        }
        // Recorded even when nothing was sent, so the next call detects a step back relative to
        // this frame.
        mLastFilterMessagePts = pts;
    }

    public void restart() {
        OrangeFilter.restartEffectAnimation(mOFContext, mFilterId);
    }

    /**
     * restoreAction, pause and resume are empty hooks for subclasses.
     */
    public void restoreAction() {

    }

    public void pause(){

    }

    public void resume(){

    }

    /**
     * Frees any existing native listener first, so repeated registration replaces it rather than
     * adding another. The callback runs the subclass hook, forwards the message to the weak
     * listener if it is still alive, and returns the message unchanged to the native side.
     */
    public void registerOFCallbackMsg() {
        if(mFilterId == -1) {
            return;
        }
        OrangeFilter.freeMessageCallbackListener(mOFContext, mFilterId);
        OrangeFilter.setMessageCallbackListener(mOFContext, mFilterId, new OrangeFilter.MessageCallbackListener() {
            @Override
            public String onReceiveMessage(int filterId, String message) {
                // The native filter id is passed as the hook's first parameter.
                doOFCallbackMsg(filterId, message);
                final EventListener listener = mFilterMessageCallbackRef.get();
                if(listener != null) {
                    listener.onEvent(message);
                }
                return message;
            }
        });
    }


    public void doOFCallbackMsg(int messageType, String  msg) {

    }

    /**
     * Ignored unless reuse is on, so a filter that owns its framebuffers keeps them.
     */
    public void setCacheFBO(FrameBuffer[] cacheFBO) {
        if (mFBOReuse) {
            this.mFrameBuffers = cacheFBO;
        }
    }

    public void setClearColor(float r, float g, float b, float a) {
        mBaseMvpTextureRenderer.setClearColor(r, g, b, a);
    }

    /**
     * The info is stored even when it is null or has no params; that case only logs and returns.
     * updateParams runs before the loop, so subclass changes are visible to it. Only params with
     * bit 8 set in mOPType are checked, and a MESSAGE key in their private config is sent
     * immediately when a native filter exists.
     */
    public void setFilterInfo(FilterInfo filterInfo) {
        mFilterInfo = filterInfo;
        if (mFilterInfo == null || mFilterInfo.params == null) {
            Logger.error(TAG, "setFilterInfo:filterInfo is valid!");
            return;
        }

        updateParams();

        if(mFilterInfo.params.isEmpty()) {
            return;
        }

        for (Integer key : mFilterInfo.params.keySet()) {
            BaseFilterParameter value = mFilterInfo.params.get(key);

            Logger.debug(TAG, "param type: " + value.getClass().getSimpleName());

            if ((value.mOPType & 8) > 0) {
                for (String subKey : value.mPrivateConf.keySet()) {
                    if (subKey.equalsIgnoreCase(ParamKeys.MESSAGE)) {
                        String message = (String) value.mPrivateConf.get(subKey);
                        // Requires a positive id, stricter than the -1 check used elsewhere, so an
                        // id of 0 also suppresses the send.
                        if (this.mFilterId > 0) {
                            OrangeFilter.sendMessage(mOFContext, mFilterId, message);
                        }
                    }
                }
            }

        }
    }

    /**
     * Uses this filter's own id as the effect whose sub-filters are configured.
     */
    public void setFilterUIConf(final Map<String, Object> conf) {
        setFilterUIConf(conf, mFilterId);
    }

    public void setFlipY(boolean isVerticalFlip) {
        mBaseMvpTextureRenderer.setFlipY(isVerticalFlip);
    }

    public void setFrameBufferReuse(boolean isFBOReuse) {
        mFBOReuse = isFBOReuse;
    }

    public void setOutputTextures(BitmapTexture texture) {
        if (mFBOReuse) {
            this.mTexture = texture;
        }
    }

    public void setRotateAngle(float angle) {
        mBaseMvpTextureRenderer.setRotateAngle(angle);
    }

    public void setUseForPlayer(boolean userForPlayer) {
        mUseForPlayer = userForPlayer;
    }

    /**
     * Exchanges texture ids: the sample takes mTexture's id and mTexture adopts the sample's
     * previous one. Calling it twice restores the original pairing.
     */
    public void swapTexture(YYMediaSample mediasample) {
        int tmpTexture = mediasample.mTextureId;
        mediasample.mTextureId = mTexture.getTextureId();
        mTexture.setTextureId(tmpTexture);
    }

    public void clearAction() {
    }

    public void drawSquare(int textureId, final float[] vertices, int textureWidth,
                              int textureHeight, int viewportWidth,
                              int viewportHeight, boolean mirror) {
        mBaseMvpTextureRenderer.drawSquare(textureId, vertices,
                textureWidth, textureHeight, viewportWidth, viewportHeight,mirror);
    }

    /**
     * Each key has the form "index:paramName". For example, "0:Intensity" targets
     * effectInfo.filterList[0] and its param named Intensity. The effect lookup must return 0
     * before conf is checked. Values are converted by the native type code: 3 enum, 0 float, 7
     * string, 1 int. A value of another Java type leaves val as fetched, and it is still written
     * back.
     */
    public void setFilterUIConf(final Map<String, Object> conf, int filterConfigId) {
        int ret = 0;

        OrangeFilter.OF_EffectInfo effectInfo = new OrangeFilter.OF_EffectInfo();
        ret = OrangeFilter.getEffectInfo(mOFContext, filterConfigId, effectInfo);
        if (ret != 0) {
            Logger.error(this, "setFilterUIConf.OrangeFilter.getEffectInfo error : " + ret + " filterConfigId = " + filterConfigId);
            return;
        }

        if (conf == null) {
            return;
        }

        // Any exception, such as a key without a colon, a non-numeric index or an index outside
        // filterList, is logged at debug level and stops all remaining entries.
        try

        {
            // set param
            OrangeFilter.OF_Param param;

            for (Map.Entry<String, Object> entry : conf.entrySet()) {
                String keys = entry.getKey();
                String[] strKeys = keys.split(":");
                int i = Integer.parseInt(strKeys[0]);
                int filterid = effectInfo.filterList[i];
                // Sub-filters with a non-positive id are skipped, and processing continues with
                // the next entry.
                if (filterid <= 0) {
                    Logger.error(this, "setFilterUIConf error, filterid must > 0, but filterid=" + filterid);
                    continue;
                }
                param = OrangeFilter.getFilterParamData(mOFContext, filterid, strKeys[1]);
                if (param != null) {
                    switch (param.getType()) {
                        case 3:
                            if (entry.getValue() instanceof Integer) {
                                ((OrangeFilter.OF_ParamEnum) param).val = (Integer) entry.getValue();
                            }
                            break;

                        case 0:
                            if (entry.getValue() instanceof Double) {
                                ((OrangeFilter.OF_Paramf) param).val = (float) ((double) (Double) entry.getValue());
                            } else if (entry.getValue() instanceof Integer) {
                                ((OrangeFilter.OF_Paramf) param).val = (Integer) entry.getValue();
                            } else if (entry.getValue() instanceof Float) {
                                ((OrangeFilter.OF_Paramf) param).val = (float) entry.getValue();
                            }
                            break;

                        case 7:
                            if (entry.getValue() instanceof String) {
                                ((OrangeFilter.OF_ParamString) param).val = (String) entry.getValue();
                            }
                            break;

                        case 1:
                            if (entry.getValue() instanceof Double) {
                                ((OrangeFilter.OF_Parami) param).val = (int) ((double) (Double) entry.getValue());
                            } else if (entry.getValue() instanceof Float) {
                                ((OrangeFilter.OF_Parami) param).val = (int) ((float) (Float) entry.getValue());
                            } else if (entry.getValue() instanceof Integer) {
                                ((OrangeFilter.OF_Parami) param).val = (Integer) entry.getValue();
                            }
                            break;
                    }
                    // Written back even for unlisted type codes, in which case the fetched value
                    // is sent unchanged.
                    OrangeFilter.setFilterParamData(mOFContext, filterid, strKeys[1], param);
                }
            }
        } catch (Exception e) {
            Logger.debug("BaseFilter", "setFilterUIConf cast: " + e.getMessage());
        }
    }

    /**
     * Hook called by setFilterInfo before messages are scanned; empty here.
     */
    public void updateParams() {

    }

    /**
     * Default request mark of 0; subclasses may override.
     */
    public int getFrameDataRequestMark() {
        return 0;
    }

    /**
     * The rotation is set on the shared renderer and persists, so later drawSquare calls without
     * an angle also use it.
     */
    public void drawSquare(int textureId, float[] vertices, int inputRotation,
                                  int textureWidth, int textureHeight, int viewportWidth,
                                  int viewportHeight) {
        mBaseMvpTextureRenderer.setRotateAngle(inputRotation);
        mBaseMvpTextureRenderer.drawSquare(textureId, vertices,
                textureWidth, textureHeight, viewportWidth, viewportHeight);
    }

    /**
     * Pending message plus a sent flag. The pts argument is not stored; the map key holds it.
     */
    static public class CachedMessage {
        public String message;
        public boolean sent;

        public CachedMessage(long pts, String message) {
            this.message = message;
            this.sent = false;
        }
    }
}
