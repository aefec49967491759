package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg program shipped as asset "file1". Each job reports every output line, the exit
 * value, or a failed start through a ShellHelper.ShellCallback, on the calling thread.
 */
public class FfmpegTrimmer {

    /**
     * Average bitrates in kbps of the mp3 VBR qualities 0 (best) to 9.
     */
    private static final int[] VBR_KBPS = {245, 225, 190, 175, 165, 130, 115, 100, 85, 65};

    /**
     * The running ffmpeg, so that Cancel can destroy it.
     */
    public Process process;
    private final File program;

    /**
     * Installs file1 from the assets into the private "users" folder, where MusicPlayer's
     * copyAssets puts it, unless it is there already.
     */
    public FfmpegTrimmer(Context context) throws FileNotFoundException, IOException {
        program = new File(context.getDir("users", Context.MODE_PRIVATE), "file1");
        if (!program.exists()) {
            InputStream in = context.getAssets().open("file1");
            OutputStream out = new FileOutputStream(program);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
        }
        program.setExecutable(true);
    }

    /**
     * Audio only, encoded by out's extension. For mp3, CBR gives the constant bitrate value and
     * VBR the variable-bitrate quality whose average is nearest to it; a null value leaves
     * ffmpeg's default.
     */
    public void extractAudio(File in, File out, String bitrateType, String bitrateValue, ShellHelper.ShellCallback sc) throws IOException, InterruptedException {
        List<String> args = new ArrayList<>(Arrays.asList("-i", in.getPath(), "-vn"));
        if (out.getName().endsWith(".mp3")) {
            args.addAll(Arrays.asList("-c:a", "libmp3lame"));
            if (bitrateValue != null) {
                args.addAll("VBR".equals(bitrateType)
                        ? Arrays.asList("-q:a", String.valueOf(vbrQuality(bitrateValue)))
                        : Arrays.asList("-b:a", bitrateValue));
            }
        }
        args.add(out.getPath());
        run(args, sc);
    }

    /**
     * PCM wav; the bitrate arguments do not apply.
     */
    public void extractwav(File in, File out, String bitrateType, String bitrateValue, ShellHelper.ShellCallback sc) throws IOException, InterruptedException {
        run(Arrays.asList("-i", in.getPath(), "-vn", "-c:a", "pcm_s16le", out.getPath()), sc);
    }

    /**
     * Audio only, in the codec that ffmpeg takes for out's extension (m4a, wma).
     */
    public void extract(File in, File out, String bitrateType, String bitrateValue, ShellHelper.ShellCallback sc) throws IOException, InterruptedException {
        run(Arrays.asList("-i", in.getPath(), "-vn", out.getPath()), sc);
    }

    /**
     * Writes the range [start, start + length) of the video, with its sound, to out.
     */
    public void trimvideo_withaudio(File in, File out, ShellHelper.ShellCallback sc, String start, String length) {
        try {
            Trim_audio_other(in, out, start, length, sc);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            sc.processNotStartedCheck(false);
        }
    }

    /**
     * Writes the range [from, from + length) of the file to out.
     */
    public void Trim_audio_other(File in, File out, String from, String length, ShellHelper.ShellCallback sc) throws IOException, InterruptedException {
        run(Arrays.asList("-ss", from, "-i", in.getPath(), "-t", length, out.getPath()), sc);
    }

    static int vbrQuality(String bitrateValue) {
        int kbps = Integer.parseInt(bitrateValue.replaceAll("\\D", ""));
        int quality = 0;
        for (int i = 1; i < VBR_KBPS.length; i++) {
            if (Math.abs(VBR_KBPS[i] - kbps) < Math.abs(VBR_KBPS[quality] - kbps)) {
                quality = i;
            }
        }
        return quality;
    }

    private void run(List<String> args, ShellHelper.ShellCallback sc) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList(program.getAbsolutePath(), "-y", "-nostdin"));
        command.addAll(args);
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            sc.processNotStartedCheck(false);
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            sc.shellOut(line);
        }
        sc.processComplete(process.waitFor());
    }
}
