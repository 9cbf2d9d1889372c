// Stand-in for the maker's media SDK exporter of recorded videos (VideoExporter), which no registry
// serves; the real one renders the filter effects natively while it re-encodes. This one is the
// MediaProcessor stand-in (re-encodes with the host's ffmpeg, mixing in the AudioMixer's music) with
// the members the export service calls; the filter context keeps the effects it is given, undrawn.
package app.media.sdk.export;

import android.content.Context;

import app.ar.filter.FilterEngine;
import app.media.mixer.AudioMixer;
import app.mediasdk.api.processor.MediaProcessor;

public class VideoExporter extends MediaProcessor {
    private final FilterContext filterContext = new FilterContext();
    private int videoQuality;
    private float blurVideoSizeRatio;

    public VideoExporter(Context context, String srcPath, String dstPath, AudioMixer mixer) {
        this(context, srcPath, dstPath, mixer, false);
    }

    public VideoExporter(Context context, String srcPath, String dstPath, AudioMixer mixer, boolean localExport) {
        super(context, srcPath, dstPath, mixer, localExport, false, null);
    }

    /** The encoder's CRF value. */
    public void setVideoQuality(int crf) {
        this.videoQuality = crf;
    }

    /** In kbit/s. */
    public void setVideoBitrate(float kbps) {
        setBitrate(kbps);
    }

    public void setBlurVideoSizeRatio(float ratio) {
        this.blurVideoSizeRatio = ratio;
    }

    public FilterContext getFilterContext() {
        return filterContext;
    }

    public void exportWithHighQuality() {
        export();
    }

    @Override
    public void release() {
        filterContext.clearEffects();
        super.release();
    }

    /** The export's effects: the draft's filter config, the blur effect and the watermarks added. */
    public static class FilterContext extends FilterEngine {
        private String filterJson;

        public void setFilterJson(String json) {
            this.filterJson = json;
        }

        public String getFilterJson() {
            return filterJson;
        }

        /** Adds the blurred-background effect (parameter 1 its path, 3 the video size ratio). */
        public int addBlurEffect(String effectPath, float ratio) {
            int id = addEffect(0, "-1");
            java.util.Map<Integer, Object> values = new java.util.HashMap<>();
            values.put(1, effectPath);
            values.put(3, ratio);
            setParams(id, values);
            return id;
        }
    }
}
