// Stand-in for Tencent's flash speech recognition SDK (com.tencent.cloud.qcloudasrsdk, not served here):
// QCloudFlashRecognizer. The cloud service cannot be reached here, so recognition hands on to Debian's
// pocketsphinx (packages ffmpeg, pocketsphinx, pocketsphinx-en-us; US English only): ffmpeg turns the file into 16 kHz
// mono WAV, pocketsphinx_continuous prints one line per utterance, and the lines are answered in the service's JSON
// shape {"code":0,"message":"success","flash_result":[{"text":...}]}. recognize(params)
// runs on a background thread and the callback (recognizer, result, exception) runs on the main thread; a failure
// (no binary, a tool's error) gives a null result and the exception. The keys are not used: no request is signed.
package com.tencent.cloud.qcloudasrsdk.filerecognize;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFlashRecognitionParams;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class QCloudFlashRecognizer {

    private static final String MODEL = "/usr/share/pocketsphinx/model/en-us";

    private Function3<QCloudFlashRecognizer, String, Exception, Unit> mCallback;

    public QCloudFlashRecognizer(String appId, String secretId, String secretKey) {
        // the cloud keys would sign the service's requests; the local recogniser needs none
    }

    public void setCallback(Function3<QCloudFlashRecognizer, String, Exception, Unit> callback) {
        mCallback = callback;
    }

    public void recognize(QCloudFlashRecognitionParams params) {
        new Thread(() -> {
            String result = null;
            Exception error = null;
            try {
                result = recognizeFile(params.getPath());
            } catch (Exception e) {
                error = e;
            }
            String finalResult = result;
            Exception finalError = error;
            new Handler(Looper.getMainLooper()).post(() -> mCallback.invoke(this, finalResult, finalError));
        }).start();
    }

    private String recognizeFile(String path) throws IOException, InterruptedException {
        File wav = File.createTempFile("asr", ".wav");
        try {
            run(Arrays.asList("ffmpeg", "-y", "-loglevel", "error", "-i", path, "-ar", "16000", "-ac", "1",
                    wav.getAbsolutePath()));
            String out = run(Arrays.asList("pocketsphinx_continuous", "-infile", wav.getAbsolutePath(),
                    "-hmm", MODEL + "/en-us", "-lm", MODEL + "/en-us.lm.bin",
                    "-dict", MODEL + "/cmudict-en-us.dict", "-logfn", "/dev/null"));
            List<String> lines = new ArrayList<>();
            for (String line : out.split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
            JsonObject item = new JsonObject();
            // Each result holds only a "text" field, with all utterances joined by spaces in a
            // single item. The cloud service also returns request_id, audio_duration, channel_id
            // and a sentence_list with timings.
            item.addProperty("text", String.join(" ", lines));
            JsonArray flashResult = new JsonArray();
            flashResult.add(item);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.addProperty("message", "success");
            answer.add("flash_result", flashResult);
            return answer.toString();
        } finally {
            wav.delete();
        }
    }

    /** runs the command and returns its standard output; a non-zero exit is an IOException with its error output */
    private static String run(List<String> command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).start();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        Thread errReader = new Thread(() -> copy(process.getErrorStream(), err));
        errReader.start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        int code = process.waitFor();
        errReader.join();
        if (code != 0) {
            throw new IOException(command.get(0) + " failed (" + code + "): "
                    + new String(err.toByteArray(), StandardCharsets.UTF_8).trim());
        }
        return out.toString();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) {
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ignored) {
            // the process ended
        }
    }
}
