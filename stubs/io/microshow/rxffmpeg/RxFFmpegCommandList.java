// Stand-in for RxFFmpeg's RxFFmpegCommandList (JitPack only, not served): collects the arguments
// of one ffmpeg command; build() gives them behind "ffmpeg" and "-y" (overwrite the output).
package io.microshow.rxffmpeg;

import java.util.ArrayList;
import java.util.List;

public class RxFFmpegCommandList {
    private final List<String> args = new ArrayList<>();

    public RxFFmpegCommandList() {
        args.add("ffmpeg");
        args.add("-y");
    }

    public RxFFmpegCommandList append(String arg) {
        args.add(arg);
        return this;
    }

    public String[] build() {
        return args.toArray(new String[0]);
    }
}
