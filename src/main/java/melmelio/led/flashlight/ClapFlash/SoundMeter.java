package melmelio.led.flashlight.ClapFlash;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Microphone level for FlashLightService: records 16-bit mono samples, and getAmplitude() gives
 * the loudest sample recorded since the last call, divided by 2700 (a full-scale sample reads
 * about 12, so the service's threshold of 8 means a loud sound such as a clap).
 */
public class SoundMeter {
    /**
     * At 2 bytes a sample, SAMPLE_RATE * 2 bytes holds one second of audio.
     */
    private static final int SAMPLE_RATE = 8000;
    /**
     * Math.abs of a short widened to int gives 32768 for -32768. The loudest sample therefore
     * reads 32768 / 2700 ≈ 12.1.
     */
    private static final double AMPLITUDE_SCALE = 2700.0;

    private AudioRecord mRecorder = null;
    private short[] mBuffer;

    /**
     * Opens the microphone and starts recording; does nothing when already started. If the
     * microphone can't be opened (no permission, busy), the meter stays silent.
     */
    public void start(Context context) {
        if (mRecorder != null) {
            return;
        }
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // Room for a second of samples, more than piles up between two polls of the service.
        int bufferSize = Math.max(minBufferSize, SAMPLE_RATE * 2);

        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // Throws IllegalStateException when the recorder could not be initialised.
            recorder.startRecording();
            mRecorder = recorder;
            // bufferSize counts bytes and each sample takes 2, so 16000 bytes make room for 8000
            // samples.
            mBuffer = new short[bufferSize / 2];
        } catch (RuntimeException e) {
            // On failure the recorder is released and mRecorder stays null. getAmplitude then
            // returns 0, and a later start tries again.
            if (recorder != null) {
                recorder.release();
            }
        }
    }

    /**
     * Stops recording and lets go of the microphone; does nothing when not started.
     */
    public void stop() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Reads the samples recorded so far without waiting, and returns their peak / 2700; 0 when
     * nothing was read.
     */
    public double getAmplitude() {
        if (mRecorder == null) {
            return 0;
        }
        // Only what is already recorded is read. A negative result (error) skips the loop, giving
        // 0.
        int read = mRecorder.read(mBuffer, 0, mBuffer.length, AudioRecord.READ_NON_BLOCKING);
        int peak = 0;
        for (int i = 0; i < read; i++) {
            peak = Math.max(peak, Math.abs(mBuffer[i]));
        }
        return peak / AMPLITUDE_SCALE;
    }
}
