// Stand-in for EpMedia (VideoHandle, not served here): EpEditor.demuxer extracts the audio of a
// video into a file of the given format with Debian's ffmpeg (`ffmpeg -i in -vn -acodec libmp3lame out` for MP3),
// on a background thread, and reports success or failure.
package VideoHandle;

public class EpEditor {

    public enum Format {
        MP3
    }

    /**
     * format is never read, so every output is MP3-encoded. EpMedia's demuxer builds its ffmpeg
     * command by format.
     */
    public static void demuxer(String inputPath, String outputPath, Format format, OnEditorListener listener) {
        new Thread(() -> {
            try {
                Process process = new ProcessBuilder("ffmpeg", "-y", "-i", inputPath, "-vn", "-acodec", "libmp3lame",
                        outputPath).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                if (process.waitFor() == 0) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            } catch (Exception e) {
                listener.onFailure();
            }
        }).start();
    }
}
