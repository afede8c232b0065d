// Stand-in for Tencent Cloud's file recognition SDK (not served by any registry): recognises the
// audio of one request, the bytes sent along or what the URL serves, with Debian's pocketsphinx
// (US English model of pocketsphinx-en-us) after ffmpeg makes it 16 kHz mono WAV, on a background
// thread, and reports to the listener on the main thread: status 2 with the text, 3 when no words
// were heard, -1 with the error JSON {"Response":{"Error":{"Code","Message"},"RequestId"}}.
package com.tencent.cloud.qcloudasrsdk.filerecognize;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.tencent.cloud.qcloudasrsdk.filerecognize.common.QCloudSourceType;
import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFileRecognitionParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class QCloudFileRecognizer {
    private static final String MODEL = "/usr/share/pocketsphinx/model/en-us/";
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final String appId;
    private final String secretId;
    private final String secretKey;
    private QCloudFileRecognizerListener callback;

    /**
     * The credentials are kept but never read, and no request goes to Tencent Cloud; the real SDK
     * uses them to sign its calls to the service.
     */
    public QCloudFileRecognizer(String appId, String secretId, String secretKey) {
        this.appId = appId;
        this.secretId = secretId;
        this.secretKey = secretKey;
    }

    public void setCallback(QCloudFileRecognizerListener callback) {
        this.callback = callback;
    }

    public void recognize(QCloudFileRecognitionParams params) {
        final QCloudFileRecognizerListener listener = callback;
        if (listener == null) {
            return;
        }
        final long id = NEXT_ID.getAndIncrement();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String text;
            try {
                text = transcribe(params);
            } catch (Exception e) {
                JsonObject error = new JsonObject();
                error.addProperty("Code", e instanceof IOException ? "FailedOperation.ErrorDownFile"
                        : "FailedOperation.ErrorRecognize");
                error.addProperty("Message", String.valueOf(e.getMessage()));
                JsonObject response = new JsonObject();
                response.add("Error", error);
                response.addProperty("RequestId", UUID.randomUUID().toString());
                JsonObject json = new JsonObject();
                json.add("Response", response);
                main.post(() -> listener.recognizeResult(this, id, json.toString(), -1, e));
                return;
            }
            if (text.isEmpty()) {
                main.post(() -> listener.recognizeResult(this, id, "", 3, null));
            } else {
                main.post(() -> listener.recognizeResult(this, id, text, 2, null));
            }
        }, "QCloudFileRecognizer").start();
    }

    private static String transcribe(QCloudFileRecognitionParams params) throws Exception {
        File dir = Files.createTempDirectory("asr").toFile();
        try {
            File audio = new File(dir, "audio");
            if (params.getSourceType() == QCloudSourceType.QCloudSourceTypeUrl) {
                // With a URL source this stub downloads the audio itself, in the app's own
                // process, whereas with the real SDK the service fetches the URL.
                HttpURLConnection connection = (HttpURLConnection) new URL(params.getUrl()).openConnection();
                int code = connection.getResponseCode();
                if (code != 200) {
                    throw new IOException("audio download failed: HTTP " + code);
                }
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, audio.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } else {
                byte[] data = params.getData();
                if (data == null || data.length == 0) {
                    throw new IllegalArgumentException("no audio data");
                }
                Files.write(audio.toPath(), data);
            }
            File wav = new File(dir, "audio.wav");
            run(Arrays.asList("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-i", audio.getPath(),
                    "-ar", "16000", "-ac", "1", wav.getPath()), "audio could not be decoded");
            String out = run(Arrays.asList("pocketsphinx_continuous", "-infile", wav.getPath(),
                    "-hmm", MODEL + "en-us", "-lm", MODEL + "en-us.lm.bin",
                    "-dict", MODEL + "cmudict-en-us.dict", "-logfn", "/dev/null"), "recognition failed");
            // one line per utterance
            return String.join(" ", out.trim().split("\\s*\\n\\s*")).trim();
        } finally {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            dir.delete();
        }
    }

    /** Runs a program and returns its standard output; a non-zero exit throws with failure. */
    private static String run(List<String> command, String failure) throws Exception {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(out);
        }
        if (!process.waitFor(5, TimeUnit.MINUTES)) {
            process.destroyForcibly();
            throw new IllegalStateException(failure + ": timed out");
        }
        if (process.exitValue() != 0) {
            throw new IllegalStateException(failure + " (exit " + process.exitValue() + ")");
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
