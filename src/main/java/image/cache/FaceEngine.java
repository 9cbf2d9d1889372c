/*
 * Holds one shared set of capture and processing settings: feature flags, file locations, string
 * and float arrays, and the encoder preset. Callers get the object through getInstance and then
 * read or change its public fields or accessors. setResolution swaps the preset and marks the
 * settings as configured. Only instance creation is synchronized.
 */
package image.cache;

import com.zalsaza.api.config.ResolutionType;

import app.config.DefaultPreset;
import app.config.EncodeConfig;
import app.config.HighQualityPreset;
import app.config.LowResPreset;
import app.config.Portrait1080Preset;
import app.config.Portrait1080x1440Preset;
import app.config.Preset540p;
import app.config.Preset576p;
import app.config.Preset720x960;

import java.util.concurrent.atomic.AtomicBoolean;

public class FaceEngine
{
    /**
     * Creates the instance lazily on the first call, and the class-level lock makes concurrent
     * first callers share one object instead of each building its own.
     */
    static public synchronized FaceEngine getInstance()
    {
        if (instance == null)
        {
            instance = new FaceEngine();
        }
        return instance;
    }
    static public FaceEngine instance = null;
    public boolean beauty = true;

    public boolean sticker = true;

    public boolean filter = false;

    public boolean mirror = false;

    public boolean recording = false;

    public int level = 2;

    public String modelFiles[] = null;

    public String assetPath = null;

    public String cacheDir = null;

    public String tempDir = null;

    public String outputPath = null;

    public String logPath = null;

    public String tag = null;

    public String title = null;

    public String labels[] = null;

    public String keys[] = null;

    public String tags[] = null;

    public boolean verbose = false;

    public float meanValues[] = null;

    public float stdValues[] = null;

    /**
     * Defaults to Preset576p, the same preset setResolution picks for R576X1024, so before any
     * setResolution call the preset matches that case.
     */
    public EncodeConfig processor = new Preset576p();

    /**
     * Becomes true on the first setResolution call, and nothing here resets it.
     */
    public AtomicBoolean configured = new AtomicBoolean(false);

    /**
     * Stores the caller's array by reference, so later edits to it show through getTags.
     */
    public void setTags(String tags[])
    {
        this.tags = tags;
    }

    public int getLevel()
    {
        return level;
    }

    /**
     * Returns the stored array itself, so a caller's changes are seen by every other user of the
     * instance.
     */
    public float[] getMeanValues()
    {
        return meanValues;
    }

    public float[] getStdValues()
    {
        return stdValues;
    }

    public EncodeConfig getProcessor()
    {
        return processor;
    }

    public String getOutputPath()
    {
        return outputPath;
    }

    public String getCacheDir()
    {
        return cacheDir;
    }

    public String getTempDir()
    {
        return tempDir;
    }

    public String getAssetPath()
    {
        return assetPath;
    }

    public String getTitle()
    {
        return title;
    }

    public String getTag() { return tag; }

    public String getLogPath()
    {
        return logPath;
    }

    public String[] getTags()
    {
        return tags;
    }

    public String[] getKeys()
    {
        return keys;
    }

    public String[] getLabels()
    {
        return labels;
    }

    public String[] getModelFiles()
    {
        return modelFiles;
    }

    // Picks the encoder preset matching the given resolution.
    public void setResolution(ResolutionType resolution)
    {
        // The flag is set before the switch, so it reads true even when the value matches no case
        // and the previous preset stays; a null resolution throws NullPointerException at the
        // switch after the flag is already set.
        configured.set(true);
        switch (resolution)
        {
            case R720P:
                processor = new HighQualityPreset();
                break;
            case R540X720:
                processor = new Preset540p();
                break;
            case R540P:
                // For example, R540P yields DefaultPreset, whereas R540X720 yields Preset540p.
                processor = new DefaultPreset();
                break;
            case R384X640:
                processor = new LowResPreset();
                break;
            case R1080P:
                processor = new Portrait1080Preset();
                break;
            case R576X1024:
                processor = new Preset576p();
                break;
            case R720X960:
                processor = new Preset720x960();
                break;
            case R1080x1440:
                processor = new Portrait1080x1440Preset();
                break;
        }
    }

    public boolean isVerbose()
    {
        return verbose;
    }

    public boolean isRecording()
    {
        return recording;
    }

    public boolean isMirror()
    {
        return mirror;
    }

    public boolean isFilter()
    {
        return filter;
    }

    public boolean isBeauty()
    {
        return beauty;
    }

    public boolean isSticker()
    {
        return sticker;
    }

    public void setRecording(boolean recording)
    {
        this.recording = recording;
    }

    public void setMirror(boolean mirror)
    {
        this.mirror = mirror;
    }

    public void setSticker(boolean sticker)
    {
        this.sticker = sticker;
    }
}
