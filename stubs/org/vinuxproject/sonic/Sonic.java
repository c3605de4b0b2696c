/*
 * Stand-in for org.vinuxproject.sonic.Sonic, the Sonic speed-change library (served by no registry),
 * under the shrunk member names AudioPlayer calls. Own code written from those calls: a pitch-period
 * overlap-add time stretch (speed, 0.5x and up) and a linear resampler (pitch, rate) on interleaved
 * 16-bit PCM. b(float) speed, a(float) pitch, c(float) rate; a(short[],int) writes frames; b() flushes;
 * i() frames ready; b(byte[],int) reads little-endian bytes and returns their count; a() frees buffers.
 */
package org.vinuxproject.sonic;

public class Sonic {
    private final int channels, minPeriod, maxPeriod, step;
    private float speed = 1f, pitch = 1f, rate = 1f;
    private short[] in = new short[0], mid = new short[0], out = new short[0];
    private int inFrames, midFrames, outFrames, copyLeft;
    private double resamplePos;

    public Sonic(int sampleRate, int numChannels) {
        channels = numChannels;
        minPeriod = Math.max(1, sampleRate / 400);
        maxPeriod = Math.max(minPeriod + 1, sampleRate / 65);
        step = Math.max(1, sampleRate / 4000);
    }

    public void b(float speed) { this.speed = speed; }

    public void a(float pitch) { this.pitch = pitch; }

    public void c(float rate) { this.rate = rate; }

    public void a(short[] samples, int numSamples) {
        int n = Math.min(numSamples * channels, samples.length) / channels;
        in = grow(in, inFrames + n);
        System.arraycopy(samples, 0, in, inFrames * channels, n * channels);
        inFrames += n;
        stretch(false);
        resample(false);
    }

    public void b() {
        stretch(true);
        resample(true);
    }

    public int i() { return outFrames; }

    public int b(byte[] bytes, int numBytes) {
        int frames = Math.min(outFrames, numBytes / (2 * channels));
        int n = frames * channels;
        for (int k = 0; k < n; k++) {
            bytes[2 * k] = (byte) out[k];
            bytes[2 * k + 1] = (byte) (out[k] >> 8);
        }
        outFrames = remove(out, outFrames, frames);
        return 2 * n;
    }

    public void a() {
        in = mid = out = new short[0];
        inFrames = midFrames = outFrames = copyLeft = 0;
        resamplePos = 0;
    }

    /** Moves input to mid, changing its length by 1/(speed/pitch) one pitch period at a time. */
    private void stretch(boolean flush) {
        // Below 0.5 the ratio is held at 0.5 here; the Sonic library keeps slowing down, inserting
        // shorter spans per period.
        float s = Math.max(0.5f, speed / pitch);
        int pos = 0;
        if (s > 0.999f && s < 1.001f) {
            copyLeft = inFrames;
        }
        while (true) {
            int n = Math.min(copyLeft, inFrames - pos);
            appendMid(in, pos, n);
            pos += n;
            copyLeft -= n;
            if (copyLeft > 0 || inFrames - pos < 2 * maxPeriod) break;
            int t = findPeriod(pos);
            if (s > 1f) { // drop: fade from one period into the next
                int len = s >= 2f ? (int) (t / (s - 1f)) : t;
                overlap(len, pos, pos + t);
                pos += t + len;
                copyLeft = s >= 2f ? 0 : Math.round(t * (2f - s) / (s - 1f));
            } else { // insert: the period, then a fade from the next one back into it
                appendMid(in, pos, t);
                overlap(t, pos + t, pos);
                pos += t;
                copyLeft = Math.round(t * (2f * s - 1f) / (1f - s));
            }
        }
        if (flush) {
            appendMid(in, pos, inFrames - pos);
            pos = inFrames;
            copyLeft = 0;
        }
        inFrames = remove(in, inFrames, pos);
    }

    /** Period (frames) with the smallest mean difference between two neighbouring periods. */
    private int findPeriod(int pos) {
        int best = minPeriod;
        double bestDiff = Double.MAX_VALUE;
        for (int t = minPeriod; t <= maxPeriod; t++) {
            long d = 0;
            int count = 0;
            for (int i = 0; i < t; i += step, count++) {
                for (int c = 0; c < channels; c++) {
                    d += Math.abs(in[(pos + i) * channels + c] - in[(pos + t + i) * channels + c]);
                }
            }
            double diff = (double) d / count;
            if (diff < bestDiff) {
                bestDiff = diff;
                best = t;
            }
        }
        return best;
    }

    private void overlap(int len, int fadeOut, int fadeIn) {
        mid = grow(mid, midFrames + len);
        for (int i = 0; i < len; i++) {
            for (int c = 0; c < channels; c++) {
                int a = in[(fadeOut + i) * channels + c], b = in[(fadeIn + i) * channels + c];
                mid[(midFrames + i) * channels + c] = (short) ((a * (len - i) + b * i) / len);
            }
        }
        midFrames += len;
    }

    private void appendMid(short[] src, int from, int frames) {
        mid = grow(mid, midFrames + frames);
        System.arraycopy(src, from * channels, mid, midFrames * channels, frames * channels);
        midFrames += frames;
    }

    /** Moves mid to out, reading it pitch * rate frames per output frame. */
    private void resample(boolean flush) {
        float r = pitch * rate;
        if (r > 0.999f && r < 1.001f) {
            out = grow(out, outFrames + midFrames);
            System.arraycopy(mid, 0, out, outFrames * channels, midFrames * channels);
            outFrames += midFrames;
            midFrames = 0;
            return;
        }
        while (resamplePos + 1 < midFrames) {
            int k = (int) resamplePos;
            double f = resamplePos - k;
            out = grow(out, outFrames + 1);
            for (int c = 0; c < channels; c++) {
                out[outFrames * channels + c] = (short) (mid[k * channels + c] * (1 - f) + mid[(k + 1) * channels + c] * f);
            }
            outFrames++;
            resamplePos += r;
        }
        int drop = flush ? midFrames : Math.min((int) resamplePos, midFrames);
        midFrames = remove(mid, midFrames, drop);
        resamplePos = flush ? 0 : resamplePos - drop;
    }

    private short[] grow(short[] a, int frames) {
        if (a.length >= frames * channels) return a;
        short[] b = new short[Math.max(frames * channels, a.length * 2)];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    private int remove(short[] a, int frames, int n) {
        System.arraycopy(a, n * channels, a, 0, (frames - n) * channels);
        return frames - n;
    }
}
