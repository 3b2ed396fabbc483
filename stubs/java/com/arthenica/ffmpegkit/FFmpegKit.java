/*
 * Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit, not served by a registry any more), which bundles
 * ffmpeg as a native library: this one runs Debian's ffmpeg program (package ffmpeg) instead.
 */
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.List;

public class FFmpegKit {

    /**
     * Runs ffmpeg with the arguments of command and waits for it to end.
     */
    public static FFmpegSession execute(String command) {
        FFmpegSession session = new FFmpegSession(parseArguments(command));
        session.run("ffmpeg");
        return session;
    }

    /**
     * Splits a command line at spaces; text in single or double quotes is one argument, without
     * the quotes.
     */
    public static String[] parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inArgument = false;
        char quote = 0;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                inArgument = true;
            } else if (c == ' ') {
                if (inArgument) {
                    arguments.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument) {
            arguments.add(current.toString());
        }
        return arguments.toArray(new String[0]);
    }
}
