/*
 * Collects ffmpeg arguments in a Builder and freezes them into an unmodifiable list, with the
 * output path placed after every flag and option regardless of when setOutput was called.
 */
package app.ffmpeg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The arguments of one ffmpeg run, in order, the output path last.
 */
public class FfmpegCommand {

    private final List<String> arguments;

    private FfmpegCommand(List<String> arguments) {
        // The list is copied before wrapping, so later Builder calls cannot change a built
        // command.
        this.arguments = Collections.unmodifiableList(new ArrayList<>(arguments));
    }

    public List<String> getArguments() {
        return arguments;
    }

    public static class Builder {
        private final List<String> arguments = new ArrayList<>();
        private String output;

        public Builder addFlag(String flag) {
            arguments.add(flag);
            return this;
        }

        public Builder addOption(String name, String value) {
            arguments.add(name);
            arguments.add(value);
            return this;
        }

        public Builder setOutput(String output) {
            this.output = output;
            return this;
        }

        public FfmpegCommand build() {
            List<String> all = new ArrayList<>(arguments);
            // Without an output, the command ends at its last option, e.g. just "-i", path.
            if (output != null) {
                all.add(output);
            }
            return new FfmpegCommand(all);
        }
    }
}
