package com.common.apiutil.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * <ul>
 * <li>Execute shell commands with or without root permission, and get the result output</li>
 * <li>Check whether device is rooted.</li>
 * </ul>
 *
 */
public class ShellUtils {
    public static final String LOG_TAG = "ShellUtils";

    public static final String SU_COMMAND = "su";
    public static final String SH_COMMAND = "sh";
    public static final String EXIT_COMMAND = "exit\n";
    public static final String LINE_SEPARATOR = "\n";

    /**
     * Check whether the device has root permission.
     *
     * @return
     *  - true - Has root permission
     *  - false - Does not have root permission
     */
    public static boolean checkRootPermission() {
        // Output is not read, so only the exit code counts: 0 means su started and ran the echo,
        // and any other code, or -1 on an exception, means no root.
        return execCommand("echo root", true, false).result == 0;
    }

    /**
     * Execute command
     *
     * @param command Command to be executed.
     * @param isRoot  Whether to run with root permission.
     * @return The result detail info.
     * @see CommandResult
     */
    public static CommandResult execCommand(String command, boolean isRoot) {
        return execCommand(new String[] {command}, isRoot, true);
    }

    /**
     * Execute command.
     *
     * @param commands The commands to be executed.
     * @param isRoot   Whether to run with root permission.
     * @return The result detail info.
     * @see CommandResult
     */
    public static CommandResult execCommand(List<String> commands, boolean isRoot) {
        // A null list is passed on as a null array, so the caller gets the "Commands is empty"
        // result and not a NullPointerException.
        return execCommand(commands == null ? null : commands.toArray(new String[]{}),
                isRoot, true);
    }

    /**
     * Execute command.
     *
     * @param commands The commands to be executed.
     * @param isRoot   Whether to run with root permission.
     * @return The result detail info.
     * @see CommandResult
     */
    public static CommandResult execCommand(String[] commands, boolean isRoot) {
        return execCommand(commands, isRoot, true);
    }

    /**
     * Execute command.
     *
     * @param command    Command to be executed.
     * @param isRoot     Whether to run with root permission.
     * @param needOutput Whether output result.
     * @return The result detail info.
     * @see CommandResult
     */
    public static CommandResult execCommand(String command, boolean isRoot, boolean needOutput) {
        return execCommand(new String[]{command}, isRoot, needOutput);
    }

    /**
     * Execute command.
     *
     * @param commands   The command to be executed.
     * @param isRoot     Whether to run with root permission.
     * @param needOutput Whether output result.
     * @return The result detail info.
     * @see CommandResult
     */
    public static CommandResult execCommand(List<String> commands, boolean isRoot, boolean needOutput) {
        return execCommand(commands == null ? null : commands.toArray(new String[]{}),
                isRoot, needOutput);
    }

    /**
     * Execute command.
     *
     * @param commands   The command to be executed.
     * @param isRoot     Whether to run with root permission.
     * @param needOutput Whether output result.
     * @return The result detail info.
     * @see CommandResult
     */
    public static CommandResult execCommand(
            String[] commands, boolean isRoot, boolean needOutput) {
        // The result stays -1 if the commands are empty or if starting, reading or waiting on the
        // process throws.
        int result = -1;
        if (commands == null || commands.length == 0) {
            // On empty input successMsg is null, but on every other path both messages are
            // non-null strings.
            return new CommandResult(result, null, "Commands is empty");
        }

        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = new StringBuilder();
        StringBuffer errorMsg = new StringBuffer();

        DataOutputStream os = null;
        try {
            // Commands go to the stdin of one shell process, so the lines share state, such as cwd
            // and variables, in the order given.
            process = Runtime.getRuntime().exec(isRoot ? SU_COMMAND : SH_COMMAND);
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null and empty entries are skipped, so no blank lines are written to the shell.
                if(!TextUtils.isEmpty(command)){
                    os.write(command.getBytes());
                    os.writeBytes(LINE_SEPARATOR);
                    os.flush();
                }
            }
            // Without this exit line the shell would keep reading stdin and the call would block
            // forever.
            os.writeBytes(EXIT_COMMAND);
            os.flush();
            // stdout and stderr are read to their end together (stderr on its own thread) before
            // waitFor, even when the output is not kept, so a full pipe cannot block the shell.
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            final BufferedReader errorLines = errorResult;
            Thread errorReader = new Thread(() -> {
                try {
                    String line;
                    while ((line = errorLines.readLine()) != null) {
                        if (needOutput) {
                            errorMsg.append(line);
                        }
                    }
                } catch (IOException e) {
                }
            });
            errorReader.start();
            String s;
            while ((s = successResult.readLine()) != null) {
                if (needOutput) {
                    // Lines are joined with no separator, so "a\nb" becomes "ab".
                    successMsg.append(s);
                }
            }
            errorReader.join();
            result = process.waitFor();
        } catch (IOException | InterruptedException e) {
            Log.e(LOG_TAG, "execCommand: ", e);
            // On an exception the message is added after whatever error output was already
            // collected, and the result keeps its last value.
            errorMsg.append(e.getMessage());
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {

            }
            if (process != null) {
                // destroy always runs, even after a normal exit, so no child process outlives the
                // call.
                process.destroy();
            }
        }
        return new CommandResult(result, successMsg.toString(), errorMsg.toString());
    }

    /**
     * The result of command.
     * <ul>
     * <li>{@link CommandResult#result} means result of command</p>
     * <li>{@link CommandResult#errorMsg} means error message, if the result is not 0, this has message info</p>
     * <li>{@link CommandResult#successMsg} means success message, if the result is 0, this has message info</p>
     * </ul>
     */
    public static class CommandResult {
        public int result;

        public String successMsg;

        public String errorMsg;

        public CommandResult(int result) {
            this.result = result;
        }

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}
