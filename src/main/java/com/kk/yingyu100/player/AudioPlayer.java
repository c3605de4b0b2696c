/*
 * Plays an MP3 file at a fixed speed on a dedicated looper thread. The native decoder produces
 * 16-bit PCM, Sonic time-stretches it, and a stream-mode AudioTrack plays the result. Public
 * methods run on the caller's thread and only change the static state mState (stopped, loading,
 * playing, paused, cancelled), which the decode loop checks between chunks. play() requests a
 * stop, spins until the loop reports stopped, then posts the path last stored by setPath together
 * with the start time, speed and session number. On a natural end, EventHandler calls the
 * PositionListener on the thread that built the player.
 */
package com.kk.yingyu100.player;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.teltanix.libmad.NativeMP3Decoder;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.LogUtils;

import java.io.File;

import org.vinuxproject.sonic.Sonic;

public class AudioPlayer {

    /**
     * Reset to 0 by most state changes; pollActive raises it to at most 1.
     */
    int pollCount = 0;
    /**
     * Clamped once in the constructor and passed to Sonic on every play.
     */
    private final float speed;
    private final EventHandler eventHandler;
    private final DecodeThread decodeThread;
    /**
     * Set by the decode thread only after its handler exists; the constructor spins on it so
     * postPlay never meets a null handler.
     */
    private boolean ready;
    private String path;
    private PositionListener positionListener;

    /**
     * @param speed audio speed,range(0.7~1.3)
     */
    public AudioPlayer(float speed) {
        // Clamps the speed, so 0.5 becomes 0.7, 1.5 becomes 1.3, and 1.0 is kept.
        if (speed < 0.7)
            speed = 0.7f;
        this.speed = speed > 1.3 ? 1.3f : speed;
        eventHandler = new EventHandler();
        decodeThread = new DecodeThread();
        // The thread must start before the wait below, because its run() is what sets ready.
        decodeThread.start();
        // wait until the decode thread has created its handler
        while (!ready) {
            AppUtils.sleep(0);
        }
    }

    public void setPath(String path) {
        this.pollCount = 0;

        // A null or empty path is only logged, and the previously stored path stays in use.
        if (TextUtils.isEmpty(path)) {
            LogUtils.log("file path is null ; MediaPlayer.doSetPath()");
        } else {
            this.path = path;
        }
    }

    public void resume(String reason) {
        this.pollCount = 0;
        // Only a paused player resumes; the decode loop sees PLAYING on its next 25 ms poll.
        if (mState == STATE_PAUSED) {
            mState = STATE_PLAYING;
        } else if (mState == STATE_STOPPED) {

        }
    }

    /**
     * Static, so the count grows across every AudioPlayer; playInternal copies it into the
     * thread's sessionId.
     */
    static int sessionCounter;
    public void play(int startTime, String reason) {
        sessionCounter += 1;
        //Stop all other media players
        requestStop(reason + "_k1");
        // Waits for the decode loop to release its track and decoder and set STOPPED. When nothing
        // is playing, the state is already STOPPED and this returns at once. Because mState is
        // static, this also waits on any other instance's loop.
        while (mState != STATE_STOPPED) {
            AppUtils.sleep(1);
        }

        // LOADING is set before posting, so isBusy reports true while the decoder opens;
        // playInternal turns it into PLAYING.
        mState = STATE_LOADING;

        this.pollCount = 0;

        decodeThread.postPlay(path, startTime, speed, sessionCounter);
    }


    /**
     * Does not block; it only marks the state, and the decode loop ends at its next check and sets
     * STOPPED itself after cleanup.
     */
    public void requestStop(String reason) {
        this.pollCount = 0;
        if (mState != STATE_STOPPED) {
            mState = STATE_CANCELLED;
            this.pollCount = 0;
        }
    }


    public boolean isBusy() {
        return pollActive("_k100");
    }


    /**
     * True only while loading or playing; paused, cancelled and stopped all count as inactive.
     */
    public boolean pollActive(String reason) {
        boolean ret = false;
        if (mState == STATE_PLAYING) ret = true;
        if (mState == STATE_LOADING) ret = true;

        if (this.pollCount < 1) {
            this.pollCount += 1;
        }
        return ret;
    }

    public boolean isIdle() {
        return (mState == STATE_STOPPED);
    }


    public boolean isStopping() {
        return (mState == STATE_CANCELLED);
    }

    public void stop() {
        requestStop("k2");
    }


    public int getCurrentTime() {
        // Returns durationMs, the length that storeDuration estimates from file size and bitrate.
        return this.decodeThread.durationMs;
    }


    public int getBufferedTime() {
        // Start offset plus decoder time at the previous advance; reset to 0 when playback ends.
        return this.decodeThread.position;
    }


    /**
     * Only a playing player pauses; a stopped or loading one is left as it is.
     */
    public void pause(String reason) {
        if (mState == STATE_PLAYING) mState = STATE_PAUSED;
        this.pollCount = 0;
        System.out.println(reason + " kk=pause=55" + "====mPlayState:" + mState);
    }

    public void cancel() {
        requestStop("k3");
    }

    public void setPositionListener(PositionListener listener) {
        this.positionListener = listener;
    }

    private static final String TAG = "KKMediaPlayer";

    private static final int STATE_STOPPED = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_CANCELLED = 4;
    /**
     * Static and shared by all instances, written both by caller threads and by the decode thread.
     */
    private static int mState = STATE_STOPPED;

    /**
     * Owns a Looper and the PlayHandler bound to it. Each play message runs playInternal to
     * completion on this thread, so queued plays run one after another.
     */
    private class DecodeThread extends Thread {
        private static final int MSG_PLAY = 1;
        private PlayHandler handler;

        public DecodeThread() {
            super();
        }

        /**
         * Boxes the arguments in the order path, start, speed, session; handleMessage unboxes them
         * in the same order and with the same types.
         */
        public void postPlay(String path, int start, float speed, int sessionId) {
            Object[] params = new Object[4];
            params[0] = path;
            params[1] = start;
            params[2] = speed;
            params[3] = sessionId;

            Message msg = new Message();
            msg.what = MSG_PLAY;
            msg.obj = params;
            handler.sendMessage(msg);
        }

        @Override
        public void run() {
            super.run();
            // prepare() must come before the Handler is built so the handler binds to this
            // thread's looper; ready follows the assignment, and loop() then blocks for the
            // thread's life.
            Looper.prepare();
            handler = new PlayHandler();
            ready = true;
            Looper.loop();
        }

        private class PlayHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_PLAY: {
                        Object[] params = (Object[]) msg.obj;
                        String path = (String) params[0];
                        int start = (Integer) params[1];
                        float speed = (Float) params[2];
                        int sessionId = (Integer) params[3];
                        playInternal(path, start, speed, sessionId);
                    }
                    break;
                    default: {
                        LogUtils.logUnhandled();
                    }
                }
            }
        }


        private AudioTrack audioTrack;
        private NativeMP3Decoder decoder;
        private Sonic sonic;
        /**
         * position ms
         */
        private int position;
        /**
         * last decode time
         */
        private int lastTime;
        /**
         * frames written to the track
         */
        private int writtenFrames;
        /**
         * sessionId holds sessionCounter at the time playInternal starts.
         */
        private int sessionId;
        /**
         * Filled by openDecoder; channels is a code where 0 means mono and 2 means stereo.
         */
        private int sampleRate;
        private int channels;
        private long bitrate;
        /**
         * Minimum AudioTrack buffer in bytes from createAudioTrack, also used as the sample count
         * for each decode request.
         */
        private int bufferSize;
        private int durationMs;

        /**
         * The setup order matters. openDecoder supplies the rate, channels and bitrate that
         * createAudioTrack, initDecoder, storeDuration and configureSonic read, and
         * createAudioTrack sets the bufferSize used for the buffers below.
         */
        private void playInternal(String path, int startTimeMS, float speed, int sessionId) {
            this.position = startTimeMS;
            this.writtenFrames = 0;
            this.sessionId = sessionCounter;
            // Nothing is decoded yet; starting above 0 keeps a stop before the first chunk from
            // counting as the natural end below.
            int ret = 1;

            this.openDecoder(path);

            this.createAudioTrack();

            this.initDecoder(path, startTimeMS);

            this.storeDuration(path);

            this.configureSonic(speed);

            // A stop requested while loading stays in force, so the loop below ends at once.
            if (mState == STATE_LOADING) mState = STATE_PLAYING;
            pollCount = 0;
            // Decode buffer of bufferSize shorts and output buffer of bufferSize bytes;
            // decodeChunk may swap in a larger output buffer for one chunk.
            final short[] dpcmBuffer_Sonic = new short[bufferSize];
            final byte[] pcmBuffer_Sonic = new byte[bufferSize];
            byte[] pcmBuffer_Sonic_optr = pcmBuffer_Sonic;
            // Each pass either decodes one chunk, sleeps 25 ms while paused, or leaves; ret keeps
            // the count from the last decoded chunk.
            while (true) {
                if (mState == STATE_PLAYING) {
                    ret = decodeChunk(startTimeMS, dpcmBuffer_Sonic, pcmBuffer_Sonic_optr);
                    // A count of 0 is the natural end; a negative count also ends the loop but
                    // skips the listener below.
                    if (ret <= 0) break;
                } else if (mState == STATE_PAUSED) {
                    AppUtils.sleep(25);
                    if (ret <= 0) break;
                } else if (mState == STATE_CANCELLED || mState == STATE_STOPPED) {
                    break;
                } else {
                    LogUtils.logValue(mState);
                    break;
                }
            }

            // Only a natural end (0 samples) notifies the listener, once the track has played
            // what is still buffered; cancellation skips it.
            if (ret == 0) {
                // Waits until the playback head reaches the frames written. A stop or pause ends
                // the wait early, yet the listener is still notified.
                while (mState == STATE_PLAYING && audioTrack.getPlaybackHeadPosition() < writtenFrames) {
                    AppUtils.sleep(25);
                }
                notifyFinished();
            }

            // Cleanup runs after both a natural end and a cancellation, so each play builds a
            // fresh track, decoder and Sonic.
            this.audioTrack.flush();
            this.audioTrack.release();

            this.sonic.a();
            this.decoder.closeAduioFile();

            this.lastTime = 0;
            this.position = 0;
            // STOPPED is written last, after release, so a play() spinning on it proceeds only
            // once these resources are freed.
            mState = STATE_STOPPED;
            pollCount = 0;
        }

        protected void notifyFinished() {
            Message msg = new Message();
            // 10 is the code that EventHandler handles.
            msg.what = 10;
            eventHandler.sendMessage(msg);
        }


        /**
         * Returns the decoder's sample count for this chunk. If the AudioTrack reports paused,
         * nothing is decoded and 0 is returned, which playInternal treats as the end of the file.
         */
        private int decodeChunk(int startTimeMS, final short[] dpcmBuffer, final byte[] pcmBuffer_Sonic_optr_1) {
            int audioSamples;
            final int _dpcmBufferSamples = bufferSize;
            final int channelCount = toChannelCount(channels);
            byte[] pcmBuffer_Sonic_optr = pcmBuffer_Sonic_optr_1;

            if (this.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
                audioSamples = decoder.getAudioBuf(dpcmBuffer, _dpcmBufferSamples);
                final int timeFromDecoder = decoder.getTime();
                // Position advances only when the decoder time grows, and takes the previous
                // lastTime. With start 5000, lastTime 200 and decoder time 400, position becomes
                // 5200 and lastTime becomes 400.
                if (this.lastTime < timeFromDecoder) {
                    position = this.lastTime + startTimeMS;
                    this.lastTime = timeFromDecoder;
                }
                // Only the decoded samples go to Sonic, counted in frames of all channels.
                this.sonic.a(dpcmBuffer, Math.max(audioSamples, 0) / channelCount);
                if (audioSamples == 0) {
                    sonic.b();
                }

                final int samplesAvailable = sonic.i();
                if (samplesAvailable > 0) {
                    // Two bytes a sample in each channel, so 3000 mono frames need 6000 bytes.
                    final int byteSizeNeeded = samplesAvailable * 2 * channelCount;
                    if (pcmBuffer_Sonic_optr.length < byteSizeNeeded) {
                        // The grown buffer is local and not reused by the next chunk.
                        pcmBuffer_Sonic_optr = new byte[byteSizeNeeded];
                    }
                    // The result is taken as a byte count. It is the length written to the track
                    // and, divided by 2 bytes and channelCount, the frames added, so 6000 stereo
                    // bytes add 1500 frames.
                    int nsamplesWritten = sonic.b(pcmBuffer_Sonic_optr, pcmBuffer_Sonic_optr.length);
                    audioTrack.write(pcmBuffer_Sonic_optr, 0, nsamplesWritten);
                    writtenFrames += nsamplesWritten / 2 / channelCount;
                }
            } else {
                audioSamples = 0;
            }
            return audioSamples;
        }


        /**
         * A temporary decoder opened at offset 0 only to read the format; it is closed before
         * initDecoder opens the one that plays.
         */
        private void openDecoder(String path) {
            NativeMP3Decoder tdecoder = new NativeMP3Decoder();
            tdecoder.init(path, 0L);
            sampleRate = tdecoder.getAudioSamplerate();
            channels = tdecoder.getChannels();
            bitrate = tdecoder.getAduioBitrate();
            //This is a scan helper only
            tdecoder.closeAduioFile();
        }


        private void createAudioTrack() {
            // Mono or stereo as the file reports in channels, like the PCM that Sonic gives.
            int trackChannels = toChannelConfig(channels);

            int trackSampleRate = sampleRate;
            // getMinBufferSize returns bytes, and the track gets four times that, so a minimum of
            // 4000 gives a 16000-byte buffer.
            int sz = AudioTrack.getMinBufferSize(trackSampleRate, trackChannels, AudioFormat.ENCODING_PCM_16BIT);
            this.bufferSize = sz;
            int bufferSizeInBytes = bufferSize * 4;
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, trackSampleRate, trackChannels, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes, AudioTrack.MODE_STREAM);
            // The track starts before any data is written; in stream mode it plays as write()
            // supplies PCM.
            audioTrack.play();
        }


        private void initDecoder(String path, int startTimeMS) {
            // Seeks by a byte offset estimated from the bitrate instead of by time.
            final int startAtPositionBytes = bytesForTime(bitrate, startTimeMS);
            decoder = new NativeMP3Decoder();
            decoder.init(path, startAtPositionBytes);
        }


        private void configureSonic(float speed) {
            int channelCount = toChannelCount(channels);

            // Built for the file's own rate and channel count, matching the decoded PCM.
            sonic = new Sonic(sampleRate, channelCount);
            sonic.b(speed);
            sonic.a(1.0f);
            sonic.c(1.0f);
        }


        private void storeDuration(String path) {
            this.durationMs = calculateDuration(path, sampleRate, bitrate, bufferSize, channels);
        }


        private int bytesForTime(long bitrate, int timeMS) {
            // Bitrate is in bits per second. At 128000 bps, 10000 ms gives 10000 * 128000 / 1000 /
            // 8 = 160000 bytes; the long bitrate keeps the product in long arithmetic.
            return (int) (timeMS * bitrate / 1000L / 8L);
        }

        private int calculateDuration(String path, int sampleRate, long bitrate, int bufferSize, int channels) {
            int result = 0;
            // A bitrate of 0 or less yields 0 instead of dividing by it. A missing file has length
            // 0 and also yields 0.
            if (bitrate > 0) {
                File audioFile = new File(path);
                long filesize = audioFile.length();
                // Multiplies file size in bytes by 8 and by 1000, then divides by the bitrate. A
                // 1600000-byte file at 128000 bps gives 100000 ms.
                long computedDuration = (long) (filesize * 1000 * 8 / bitrate);
                result = (int) computedDuration;
            }
            return result;
        }


        /**
         * @param channelsType 0-->Mono  2-->Sterero
         */
        private int toChannelConfig(int channelsType) {
            int channelConfig = 0;
            switch (channelsType) {
                case 0:
                    channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                    break;
                case 2:
                    channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                    break;
                // Any other code is logged and 0 is returned.
                default:
                    LogUtils.logValue(channelsType);
            }

            return channelConfig;

        }

        /**
         * @param channelsType 0-->Mono  2-->Sterero
         */
        private int toChannelCount(int channelsType) {
            int channelCount = 0;

            switch (channelsType) {
                case 0:
                    channelCount = 1;
                    break;
                case 2:
                    channelCount = 2;
                    break;
                // Any other code is logged and gives a count of 0.
                default:
                    LogUtils.logValue(channelsType);
            }

            return channelCount;
        }

    }

    /**
     * Receives getCurrentTime() once, after a natural end of playback.
     */
    public interface PositionListener {
        void onPosition(int timeMilisecond);
    }


    /**
     * A Handler built with no looper binds to the looper of the thread that constructs
     * AudioPlayer, so the callback runs there.
     */
    @SuppressLint("HandlerLeak")
    private class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 10:
                    // A null listener is skipped; one set after play() starts still receives the
                    // finish.
                    if (positionListener != null) {
                        positionListener.onPosition(getCurrentTime());
                    }
                    break;
            }
        }
    }


}
