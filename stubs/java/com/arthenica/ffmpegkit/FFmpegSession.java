/*
 * Stand-in for FFmpegKit's FFmpegSession (com.arthenica:ffmpeg-kit, not served by a registry any more):
 * one run of a command-line tool (Debian's ffmpeg or ffprobe) with its state, exit code and standard
 * output.
 */
package com.arthenica.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class FFmpegSession {

    private final String[] arguments;
    private SessionState state = SessionState.CREATED;
    private ReturnCode returnCode;
    private String output = "";
    private String failStackTrace;

    FFmpegSession(String[] arguments) {
        this.arguments = arguments;
    }

    /**
     * Runs program with the session's arguments and waits for it. Its standard input is empty, so
     * a question from it (such as overwriting a file) is answered "no"; its diagnostics (standard
     * error) are not kept.
     */
    void run(String program) {
        List<String> command = new ArrayList<>();
        command.add(program);
        for (String argument : arguments) {
            command.add(argument);
        }
        state = SessionState.RUNNING;
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD)
                .redirectInput(new File("/dev/null")).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            returnCode = new ReturnCode(process.waitFor());
            output = out.toString("UTF-8");
            state = SessionState.COMPLETED;
        } catch (IOException e) {
            fail(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            fail(e);
        }
    }

    private void fail(Exception e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        failStackTrace = trace.toString();
        state = SessionState.FAILED;
    }

    public SessionState getState() {
        return state;
    }

    /**
     * Null when the tool could not be run.
     */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    String getOutput() {
        return output;
    }

    public String getFailStackTrace() {
        return failStackTrace;
    }
}
