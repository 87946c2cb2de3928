// Stand-in for EpMedia (VideoHandle, not served here): EpEditor.a (the obfuscated demuxer) extracts the audio of a
// video into a file of the given format with Debian's ffmpeg (`ffmpeg -i in -vn -acodec libmp3lame out` for MP3),
// on a background thread, reporting progress from ffmpeg's "time=" lines against the input's duration.
package VideoHandle;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpEditor {

    public enum Format {
        MP3
    }

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    public static void a(String inputPath, String outputPath, Format format, a listener) {
        new Thread(() -> {
            try {
                Process process = new ProcessBuilder(Arrays.asList("ffmpeg", "-y", "-i", inputPath, "-vn",
                        "-acodec", "libmp3lame", outputPath)).redirectErrorStream(true).start();
                double duration = 0;
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Matcher matcher = DURATION.matcher(line);
                        if (duration == 0 && matcher.find()) {
                            duration = seconds(matcher);
                        }
                        matcher = TIME.matcher(line);
                        if (duration > 0 && matcher.find()) {
                            listener.onProgress((float) Math.min(1, seconds(matcher) / duration));
                        }
                    }
                }
                if (process.waitFor() == 0) {
                    listener.onProgress(1f);
                    listener.onSuccess();
                } else {
                    listener.a();
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.a();
            }
        }).start();
    }

    private static double seconds(Matcher matcher) {
        return Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
                + Double.parseDouble(matcher.group(3));
    }
}
