package app.core.ui.common.util;

import android.media.MediaRecorder;

import com.jaldedex.ringtone.maker.App;

import java.io.File;
import java.io.IOException;

/**
 * Holds one MediaRecorder session; recording is true only between a successful start and a stop or
 * failed start.
 */
public class RecordUtils {
    public MediaRecorder recorder;
    public File outputFile;
    public String fileName;
    public boolean recording = false;

    public File reset() {
        // Keeps the recorder and the recording flag as they are, and returns the current output
        // file, which is null before any start.
        if (recorder != null && recording) {
            try {
                recorder.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputFile;
    }

    public File stopRecording() {
        // The recorder is released and the reference and flag are cleared even when stop throws,
        // so the next start always builds a new recorder.
        if (recorder != null) {
            if (recording) {
                try {
                    recorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    recorder.release();
                }
            }
            recorder = null;
            recording = false;
        }
        return outputFile;
    }

    public String getRecordDirectory() {
        return App.getInstance().getAudioPath();
    }

    public String generateFileName() {
        fileName = FileUtils.generateName()+".aac";

        return fileName;
    }

    public String getFilePath() {
        // fileName stays null until generateFileName has run.
        return getRecordDirectory() + File.separator + fileName;
    }

    public boolean startRecording(File outputFile) {
        this.outputFile = outputFile;
        try {
            recorder = new MediaRecorder();
            // MediaRecorder needs source, then output format, then encoder, all before prepare;
            // the sampling rate here is 16000 Hz.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 输入源
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS); // 输出格式
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); // 音频编码
           recorder.setAudioSamplingRate(16000);
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recording = true;
            return true;

        } catch (IOException | RuntimeException e) {
            // Releases the half-built recorder so no instance is held after a failed prepare or
            // start (start throws IllegalStateException when the microphone can't be opened).
            recorder.reset();
            recorder.release();
            recorder = null;
            recording = false;
            e.printStackTrace();
            return false;
        }

    }
}
