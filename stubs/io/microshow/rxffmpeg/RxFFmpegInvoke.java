// Stand-in for RxFFmpeg's RxFFmpegInvoke (JitPack only, not served; the real one runs ffmpeg from
// a bundled native library): runs the system's ffmpeg program with the same arguments on a
// background thread. Progress is ffmpeg's output time against the input's duration (cut to the
// command's -ss/-t); every event reaches the subscriber on the Android main thread.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.rxjava3.core.Flowable;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /** One run of ffmpeg per subscription. */
    public Flowable<RxFFmpegProgress> runCommandRxJava(final String[] command) {
        return new Flowable<RxFFmpegProgress>() {
            @Override
            protected void subscribeActual(Subscriber<? super RxFFmpegProgress> subscriber) {
                Run run = new Run(command, subscriber);
                subscriber.onSubscribe(run);
                new Thread(run, "RxFFmpeg").start();
            }
        };
    }

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern PROGRESS_KEY = Pattern.compile("^[a-z_0-9]+=\\S*$");

    /** Runs ffmpeg and posts its events; the subscription's cancel kills it. */
    private static final class Run implements Runnable, Subscription {
        private final String[] command;
        private final Subscriber<? super RxFFmpegProgress> subscriber;
        private final Handler main = new Handler(Looper.getMainLooper());
        private volatile Process process;
        private volatile boolean cancelled;
        private volatile boolean done;

        Run(String[] command, Subscriber<? super RxFFmpegProgress> subscriber) {
            this.command = command;
            this.subscriber = subscriber;
        }

        @Override
        public void request(long n) {
        }

        @Override
        public void cancel() {
            if (cancelled) return;
            cancelled = true;
            if (done) return;
            Process p = process;
            if (p != null) p.destroy();
            main.post(() -> subscriber.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_CANCEL, 0, 0)));
        }

        @Override
        public void run() {
            List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin", "-nostats", "-progress", "pipe:1"));
            List<String> given = Arrays.asList(command);
            if (!given.isEmpty() && given.get(0).equals("ffmpeg")) given = given.subList(1, given.size());
            if (!given.contains("-y")) args.add("-y");
            args.addAll(given);
            long start = microsAfter(given, "-ss");
            long length = microsAfter(given, "-t");

            ArrayDeque<String> log = new ArrayDeque<>();
            int exit;
            try {
                process = new ProcessBuilder(args).redirectErrorStream(true).start();
                if (cancelled) process.destroy();
                BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
                long total = -1;
                String line;
                while ((line = out.readLine()) != null) {
                    Matcher m = DURATION.matcher(line);
                    if (total < 0 && m.find()) {
                        total = (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                                + Double.parseDouble(m.group(3))) * 1_000_000) - Math.max(0, start);
                        if (length > 0) total = Math.min(total, length);
                    } else if (line.startsWith("out_time_us=")) {
                        long time = parseLong(line.substring("out_time_us=".length()));
                        long expected = total > 0 ? total : length;
                        int percent = expected > 0 ? (int) Math.max(0, Math.min(100, time * 100 / expected)) : 0;
                        post(new RxFFmpegProgress(RxFFmpegProgress.STATE_PROGRESS, percent, Math.max(0, time)));
                    } else if (!PROGRESS_KEY.matcher(line).matches()) {
                        log.addLast(line);
                        if (log.size() > 20) log.removeFirst();
                    }
                }
                exit = process.waitFor();
            } catch (IOException | InterruptedException e) {
                log.addLast(e.toString());
                exit = -1;
            }
            done = true;
            if (cancelled) return;
            if (exit == 0) {
                post(new RxFFmpegProgress(RxFFmpegProgress.STATE_FINISH, 100, 0));
                main.post(() -> {
                    if (!cancelled) subscriber.onComplete();
                });
            } else {
                final String message = "ffmpeg exited with " + exit + ": " + String.join("\n", log);
                main.post(() -> {
                    if (!cancelled) subscriber.onError(new RuntimeException(message));
                });
            }
        }

        private void post(RxFFmpegProgress progress) {
            main.post(() -> {
                if (!cancelled) subscriber.onNext(progress);
            });
        }

        /** The value after [option] (seconds, or [hh:]mm:ss[.xx]) in microseconds; -1 if absent. */
        private static long microsAfter(List<String> args, String option) {
            int i = args.lastIndexOf(option);
            if (i < 0 || i + 1 >= args.size()) return -1;
            try {
                double seconds = 0;
                for (String part : args.get(i + 1).split(":")) {
                    seconds = seconds * 60 + Double.parseDouble(part);
                }
                return (long) (seconds * 1_000_000);
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        private static long parseLong(String s) {
            try {
                return Long.parseLong(s.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
