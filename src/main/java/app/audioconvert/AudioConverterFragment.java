/*
 * Extracts the audio of an input file with ffmpeg into a 44100 Hz, two-channel .wav file in a
 * private app directory, on a background thread, behind a dialog that shows progress and cannot be
 * cancelled by the framework. newInstance removes any earlier instance and adds the fragment, and
 * onActivityCreated then checks the input and starts the worker thread. Each ffmpeg output line
 * goes to parseProgressLine, which reads the total duration once and turns each later time= value
 * into a percent, posted to the main thread. On success the output path is put in the caller's
 * Message, which dismiss() sends; on failure the dialog stays open with a message. The cancelled
 * and finished flags are read and set under the fragment's monitor, so a cancel and a finish
 * cannot both take effect.
 */
package app.audioconvert;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.media.VideoThumbnails;

import res.Ids;
import res.Layouts;
import app.log.Logger;
import res.Strings;
import res.Styles;

import app.files.FileUriHelper;

import app.ffmpeg.FfmpegCommand;
import app.ffmpeg.FfmpegListener;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioConverterFragment extends DialogFragment {

    /**
     * Bound to the main looper: progress and completion arrive from other threads, and this
     * handler moves all view changes onto the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * creates new instance of audio converter fragment.
     *
     * @param fragmentManager manager
     * @param inputFile input file path to process.
     * @param resultMessage message object tha will be sent back to caller when fragment
     *                      dismisses.
     * @return fragment instance.
     */
    public static AudioConverterFragment newInstance(FragmentManager fragmentManager,
                                                     String inputFile,
                                                     Message resultMessage) {
        AudioConverterFragment fragment;

        if (fragmentManager == null) {
            throw new IllegalArgumentException("fragmentManager should not be null");
        }

        fragment = new AudioConverterFragment();
        fragment.setInputPath(inputFile);
        fragment.setResultMessage(resultMessage);
        // Runs before the new fragment is added, so at most one fragment holds the
        // "AudioConverter" tag and only one ffmpeg process writes to the shared output directory.
        AudioConverterFragment.removeExistingFragment(fragmentManager);
        fragment.setCancelable(false);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(fragment, "AudioConverter").addToBackStack(null);
        // The commit is asynchronous, so the conversion does not start here but in
        // onActivityCreated, once the fragment is attached.
        ft.commit();

        return fragment;
    }

    /**
     * Every output path handed back through resultMessage lies in this directory, so those files
     * are removed as well.
     */
    public static void clearTempDir(Context context) {
        FileUriHelper.deleteRecursive(AudioConverterFragment.getTempDir(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, Styles.converter_dialog);
        // Kept across a rebuilt activity, with its input, result message and running conversion.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.dialog_audio_converter, container, false);
        bindViews(view);
        return view;
    }

    /**
     * The result message goes out only when it has a target. Any exception from sending is
     * swallowed so that super.dismissAllowingStateLoss() still runs.
     */
    @Override
    public void dismiss() {
        try {
            if (resultMessage != null && resultMessage.getTarget() != null) {
                resultMessage.sendToTarget();
            }
        } catch (Exception ignored) {
        }

        try {
            super.dismissAllowingStateLoss();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /**
         * prevent cancelling the fragment with back key, simulate
         * a click on cancel button.
         */
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Only the key-up event triggers cancel, so one press acts once. The key-down
                // event returns false and reaches the dialog, which setCancelable(false) keeps
                // open.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    // Once finished is set, including after a failed run, the cancel handler
                    // returns at once, so back does nothing and only the done button closes the
                    // dialog.
                    cancelButton.callOnClick();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Only the first creation starts the conversion; a retained instance keeps the one that
        // runs, and shows a failure again on the new views.
        if (workerThread == null) {
            validateAndStart();
        } else if (failed) {
            onConversionFinished(true);
        }
    }

    /**
     * Set by onProcessStarted. While it is still null, a cancel can only interrupt the worker
     * thread.
     */
    private Process ffmpegProcess;
    /**
     * A non-null value marks that a conversion was already started by this instance.
     */
    private Thread workerThread;

    private String inputPath;
    private String outputPath;
    /**
     * cancelled and finished are read and written under the fragment's monitor. A cancel first
     * blocks the finish callback, and a finish first makes the cancel button do nothing.
     */
    private boolean cancelled;
    private boolean finished;
    private boolean failed;

    private Message resultMessage;

    private Button cancelButton;
    private Button doneButton;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView percentText;
    private TextView messageText;

    private LinearLayout progressLayout;
    private FfmpegListener processCallback = new FfmpegListener() {
        @Override
        public void onOutputLine(String s) {
            // Every line is logged before parsing, whether or not it carries progress.
            Logger.log("Shell::", s);
            parseProgressLine(s);
        }

        @Override
        public void onFinished(final int code) {
            synchronized (AudioConverterFragment.this) {
                // After a cancel, no result is posted, even for the exit of a destroyed process.
                if (cancelled) {
                    return;
                }
                finished = true;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Any non-zero exit code, including one from a killed process, counts as
                    // failure.
                    onConversionFinished(code != 0);
                }
            });
        }

        @Override
        public void onProcessStarted(Process process) {
            ffmpegProcess = process;
        }
    };
    Runnable conversionTask = new Runnable() {
        @Override
        public void run() {
            finished = false;
            FfmpegCommand.Builder command = new FfmpegCommand.Builder();
            // -y overwrites the output, -vn drops video, and the audio is resampled to 44100 Hz
            // stereo. The output path is set last, after all options.
            command.addFlag("-y");
            command.addOption("-i", inputPath);
            command.addFlag("-vn");
            command.addOption("-ar", "44100");
            command.addOption("-b:a", "128k");
            command.addOption("-ac", "2");
            command.addOption("-strict", "experimental");
            command.setOutput(outputPath);
            // The command and callback are handed over here; results come back only through
            // processCallback.
            VideoThumbnails.processFiles(getActivity(), command.build(), processCallback);
        }
    };

    private static void removeExistingFragment(FragmentManager fragmentManager) {
        // The cast holds only while this tag is used by no other fragment class.
        Fragment fr = fragmentManager.findFragmentByTag("AudioConverter");
        if (fr != null) {
            // The old ffmpeg process is stopped as the cancel button stops it, since it would write
            // the same output file.
            AudioConverterFragment old = (AudioConverterFragment) fr;
            synchronized (old) {
                // Setting cancelled under the old instance's monitor keeps its onFinished from
                // posting a result after its process is destroyed.
                old.cancelled = true;
            }
            if (old.ffmpegProcess != null) {
                old.ffmpegProcess.destroy();
            }
            // As with any dismiss(), the old caller's message is sent if it has a target.
            old.dismiss();
            fragmentManager.beginTransaction().remove(fr).commitAllowingStateLoss();
        }
    }

    private static File getTempDir(Context context) {
        // The application context ties the directory to the app, not to an activity. getDir
        // creates it if missing.
        return context.getApplicationContext().getDir("cuttertmp", Context.MODE_PRIVATE);
    }

    private void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    private void setResultMessage(Message resultMessage) {
        this.resultMessage = resultMessage;
    }

    private void bindViews(View view) {
        cancelButton = (Button) view.findViewById(Ids.btn_cancel);
        doneButton = (Button) view.findViewById(Ids.btn_done);
        progressBar = (ProgressBar) view.findViewById(Ids.progress_bar);
        statusText = (TextView) view.findViewById(Ids.txt_status);
        percentText = (TextView) view.findViewById(Ids.txt_percent);
        messageText = (TextView) view.findViewById(Ids.txt_message);
        progressLayout = (LinearLayout) view.findViewById(Ids.layout_progress);

        // Locale.US keeps the digits ASCII whatever the device locale.
        percentText.setText(String.format(Locale.US, "%d%%", 0));
        progressBar.setProgress(0);

        messageText.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.INVISIBLE);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (AudioConverterFragment.this) {
                    if (finished) {
                        return;
                    }
                    cancelled = true;
                }
                if (workerThread != null) {
                    // The process is destroyed as well as the thread interrupted. Because
                    // cancelled is already set, its exit code is ignored.
                    workerThread.interrupt();
                }
                if (ffmpegProcess != null) {
                    ffmpegProcess.destroy();
                }
                dismiss();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void updateProgress(final int percent) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (percent != -1) {
                    progressBar.setProgress(percent);
                    percentText.setText(String.format(Locale.US, "%d%%", percent));
                }
            }
        });
    }

    private String buildOutputPath() {
        File tempDir = getTempDir(getActivity());
        FileUriHelper.ensureDir(tempDir);

        // Only the base name is kept, so /a/song.mp4 and /b/song.mkv both map to song.wav, and the
        // second run replaces the first output.
        File file = new File(tempDir,
                FileUriHelper.getBaseName(inputPath) + ".wav");
        // Any earlier file at this path is deleted before the run.
        FileUriHelper.deleteFile(file.getAbsolutePath());

        return file.getAbsolutePath();
    }

    /**
     * A true value (non-zero exit code) leaves the dialog open with the message and the done
     * button. On success, the output path goes into resultMessage with what = 120 before dismiss()
     * sends it.
     */
    private void onConversionFinished(boolean error) {
        if (error) {
            // Kept in a field so that a retained instance can show the failure again on new views.
            failed = true;
            messageText.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.INVISIBLE);
            doneButton.setVisibility(View.VISIBLE);
        } else {
            if (resultMessage != null) {
                resultMessage.what = 120;
                resultMessage.obj = outputPath;
            }
            dismiss();
        }
    }

    /**
     * Stays -1 until a duration line parses. While it is -1, every progress line is ignored.
     */
    private long durationMs = -1;

    private String extractDuration(String line) {
        if (line == null) {
            line = "";
        }
        line = line.toLowerCase().trim();

        // The lookbehind leaves "duration:" out of the match. For "duration: 00:01:30.50, start:
        // 0" the group is " 00:01:30.50", trimmed to "00:01:30.50", and the replace call changes
        // nothing.
        Pattern pattern = Pattern.compile("(?<=duration:)[ ]*[\\d:.]*",
                Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            return matcher.group(0).replace("duration:", "").trim();
        }

        return "";
    }

    private double parseDurationMs(String time) {
        if (time == null) {
            time = "";
        }

        String[] timeArray = time.split(":");
        double result = -1;
        try {
            // "00:01:30.50" gives 0 + 90 + 30.5 = 90.5 s, which is 90500 ms. Fewer than three
            // fields, as with "" or "n/a", or any field that is not a number, gives -1.
            if (timeArray.length >= 3) {
                double h = Double.parseDouble(timeArray[0]) * 60 * 60;
                double m = Double.parseDouble(timeArray[1]) * 60;
                double s = Double.parseDouble(timeArray[2]);
                result = (h + m + s) * 1000;
            }
        } catch (NumberFormatException e) {
            result = -1;
        }

        return result;
    }

    private void parseProgressLine(String line) {
        synchronized (this) {
            if (line == null) {
                return;
            }
            line = line.toLowerCase().trim();

            // Only the first line that contains duration: and parses sets the total. Later
            // duration lines are skipped.
            if (durationMs == -1 && line.contains("duration:")) {
                String durationStr = extractDuration(line);
                try {
                    durationMs = (long) parseDurationMs(durationStr);
                } catch (Exception e) {
                    durationMs = -1;
                }
            }
            if (durationMs == -1) {
                return;
            }
            // Only ffmpeg status lines are used. An audio-only output can print them starting with
            // size= rather than frame=.
            if (!(line.startsWith("frame=") || line.startsWith("size="))) {
                return;
            }

            double duration = durationMs;
            Pattern pattern = Pattern.compile("(?<=time=)[ ]*[\\d:.]*");
            Matcher matcher = pattern.matcher(line);

            if (matcher.find()) {
                String time = matcher.group().trim();
                double frameTime = parseDurationMs(time);
                if (frameTime < 0) {
                    return;
                }

                // With time=00:00:45.25, frameTime is 45250, and against 90500 that is 50%. Values
                // past the end are capped at 100.
                double progress = (frameTime / duration) * 100;
                if (progress > 100) {
                    progress = 100;
                }
                if (progress < 0) {
                    return;
                }
                // The cast truncates, so 49.9 shows as 49.
                updateProgress((int) progress);

            }
        }
    }

    private void validateAndStart() {
        // An empty path closes the dialog without setting what or obj, so the caller gets its
        // message unchanged.
        if (TextUtils.isEmpty(inputPath)) {
            dismiss();
            return;
        }

        if (!new File(inputPath).exists()) {
            Toast.makeText(getActivity().getApplicationContext(), getString(Strings.file_not_found),
                    Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }

        // outputPath must be set before the worker starts. Thread.start makes the value visible to
        // conversionTask.
        outputPath = buildOutputPath();
        startConversion();
    }

    private void startConversion() {
        // Assigned before start, so onActivityCreated on a retained instance sees that a
        // conversion exists and does not start another.
        workerThread = new Thread(conversionTask);
        workerThread.start();
    }
}
