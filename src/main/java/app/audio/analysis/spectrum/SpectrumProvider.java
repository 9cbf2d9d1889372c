package app.audio.analysis.spectrum;

import java.util.Arrays;

import app.audio.analysis.io.Mp3Decoder;

/**
 * Cuts the decoded audio into windows of sampleWindowSize samples, hopSize samples apart, and
 * returns each window's magnitude spectrum, optionally Hamming-weighted.
 */
public class SpectrumProvider {
    private final Mp3Decoder decoder;
    private final int sampleWindowSize;
    private final int hopSize;
    private final boolean useHamming;
    private final float[] samples;
    private final float[] hopBuffer;
    private final float[] window;
    private final float[] windowed;
    private boolean started = false;
    private boolean finished = false;
    private FFT fft;

    public SpectrumProvider(Mp3Decoder decoder, int sampleWindowSize, int hopSize, boolean useHamming) {
        if (hopSize < 1 || hopSize > sampleWindowSize) {
            throw new IllegalArgumentException("hopSize must be in 1.." + sampleWindowSize);
        }
        this.decoder = decoder;
        this.sampleWindowSize = sampleWindowSize;
        this.hopSize = hopSize;
        this.useHamming = useHamming;
        this.samples = new float[sampleWindowSize];
        this.hopBuffer = new float[hopSize];
        this.windowed = new float[sampleWindowSize];
        this.window = new float[sampleWindowSize];
        for (int i = 0; i < sampleWindowSize; i++) {
            window[i] = (float) (0.54 - 0.46 * Math.cos(2 * Math.PI * i / (sampleWindowSize - 1)));
        }
    }

    /** The FFT at the decoder's sample rate (known once the first spectrum is read). */
    public FFT getFft() {
        if (fft == null) {
            fft = new FFT(sampleWindowSize, decoder.getSampleRate());
        }
        return fft;
    }

    /**
     * The next window's spectrum (a shared array, overwritten by the next call), or null once the
     * decoder has no more samples. A short last read is padded with silence.
     */
    public float[] nextSpectrum() {
        if (finished) {
            return null;
        }
        if (!started) {
            int read = decoder.readSamples(samples);
            if (read == 0) {
                finished = true;
                return null;
            }
            if (read < sampleWindowSize) {
                Arrays.fill(samples, read, sampleWindowSize, 0f);
            }
            started = true;
        } else {
            int read = decoder.readSamples(hopBuffer);
            if (read == 0) {
                finished = true;
                return null;
            }
            if (read < hopSize) {
                Arrays.fill(hopBuffer, read, hopSize, 0f);
            }
            System.arraycopy(samples, hopSize, samples, 0, sampleWindowSize - hopSize);
            System.arraycopy(hopBuffer, 0, samples, sampleWindowSize - hopSize, hopSize);
        }
        for (int i = 0; i < sampleWindowSize; i++) {
            windowed[i] = useHamming ? samples[i] * window[i] : samples[i];
        }
        FFT f = getFft();
        f.forward(windowed);
        return f.getSpectrum();
    }
}
