// Stand-in for the maker's media SDK audio spectrum analyser (com.zalsaza.audio.FFTProcessor, native in
// the SDK), which no registry serves. A plain Java radix-2 FFT: process() takes 16-bit little-endian
// PCM (mono or interleaved channels, mixed down), keeps the latest fftSize samples, and getSpectrum()
// gives the magnitudes of the first fftSize/2 bins scaled to 0..1. Called members only.
package com.zalsaza.audio;

public class FFTProcessor {
    private int fftSize = 1024;
    private boolean enabled = true;
    private float[] window = new float[1024];
    private int filled = 0;
    private float[] spectrum = new float[512];

    public void setFftSize(int size) {
        int n = 1;
        while (n < size) n <<= 1;
        fftSize = Math.max(2, n);
        window = new float[fftSize];
        spectrum = new float[fftSize / 2];
        filled = 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Feeds len bytes of 16-bit PCM from data[offset]; channels are averaged to mono. */
    public synchronized void process(byte[] data, int offset, int len, int channels) {
        if (!enabled || data == null || len <= 0) return;
        int ch = Math.max(1, channels);
        int frameBytes = 2 * ch;
        int end = Math.min(data.length, offset + len);
        for (int i = offset; i + frameBytes <= end; i += frameBytes) {
            float sum = 0f;
            for (int c = 0; c < ch; c++) {
                int lo = data[i + 2 * c] & 0xff;
                int hi = data[i + 2 * c + 1];
                sum += (short) ((hi << 8) | lo) / 32768f;
            }
            if (filled == fftSize) {
                System.arraycopy(window, 1, window, 0, fftSize - 1);
                filled--;
            }
            window[filled++] = sum / ch;
        }
        compute();
    }

    private void compute() {
        int n = fftSize;
        double[] re = new double[n];
        double[] im = new double[n];
        for (int i = 0; i < filled; i++) {
            // Hann window
            re[i] = window[i] * (0.5 - 0.5 * Math.cos(2 * Math.PI * i / (n - 1)));
        }
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double ang = -2 * Math.PI / len;
            double wr = Math.cos(ang), wi = Math.sin(ang);
            for (int i = 0; i < n; i += len) {
                double cr = 1, ci = 0;
                for (int k = 0; k < len / 2; k++) {
                    int a = i + k, b = i + k + len / 2;
                    double xr = re[b] * cr - im[b] * ci;
                    double xi = re[b] * ci + im[b] * cr;
                    re[b] = re[a] - xr; im[b] = im[a] - xi;
                    re[a] += xr; im[a] += xi;
                    double ncr = cr * wr - ci * wi;
                    ci = cr * wi + ci * wr;
                    cr = ncr;
                }
            }
        }
        for (int k = 0; k < n / 2; k++) {
            double mag = Math.sqrt(re[k] * re[k] + im[k] * im[k]) / (n / 4.0);
            spectrum[k] = (float) Math.min(1.0, mag);
        }
    }

    /** Copies up to n spectrum values (0..1) into out; returns how many were copied. */
    public synchronized int getSpectrum(float[] out, int n) {
        if (out == null) return 0;
        int count = Math.min(Math.min(n, out.length), spectrum.length);
        System.arraycopy(spectrum, 0, out, 0, count);
        return count;
    }

    public synchronized void release() {
        filled = 0;
        java.util.Arrays.fill(spectrum, 0f);
    }
}
