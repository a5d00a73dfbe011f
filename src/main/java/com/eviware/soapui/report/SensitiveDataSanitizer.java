/*
 * Masks secret values in a command-line string before it is reported: the project password after
 * -x, the settings password after -v, and the access key after any of its three option spellings.
 * The secrets are read from the current command-line runner, and each is replaced only where it
 * follows its option.
 */
package com.eviware.soapui.report;

import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.core.CmdLineRunner;
import com.welvitro.ready.core.RuntimeEnvironment;

import java.util.List;
import java.util.regex.Pattern;

public class SensitiveDataSanitizer {
    protected static final String PROJECT_PASSWORD_OPTION = "-x";
    protected static final String SETTINGS_PASSWORD_OPTION = "-v";

    protected static final List<String> ACCESS_KEY_OPTIONS = List.of("-K", "-accessKey", "--accessKey");

    private SensitiveDataSanitizer() {
    }

    /**
     * Passwords are masked first, then access keys; both steps read their values from the same
     * runner.
     */
    public static String getCommandWithHiddenSensitiveData(String command) {
        command = maskPasswords(command);
        return maskSlmValues(command);
    }

    protected static String maskPasswords(String command) {
        CmdLineRunner runner = RuntimeEnvironment.getCmdLineRunner();

        String projectPassword = runner.getProjectPassword();
        command = hideSensitiveData(command, projectPassword, PROJECT_PASSWORD_OPTION);

        String settingsPassword = runner.getSoapUISettingsPassword();
        command = hideSensitiveData(command, settingsPassword, SETTINGS_PASSWORD_OPTION);

        return command;
    }

    protected static String maskSlmValues(String command) {
        CmdLineRunner runner = RuntimeEnvironment.getCmdLineRunner();

        // Each spelling is tried in turn, since the key may have been passed under any of them.
        for (String option : ACCESS_KEY_OPTIONS) {
            command = hideSensitiveData(command, runner.getSlmAccessKeyFromCommandLine(), option);
        }

        return command;
    }

    protected static String hideSensitiveData(String command, String sensitiveData, String option) {
        // Nothing is replaced when the secret is null or empty, so an unset password leaves the
        // command unchanged.
        if (StringUtils.hasContent(sensitiveData)) {
            // the value is matched literally so regex characters in it cannot break masking
            String regexForOptionAndValue = "\\s+" + option + "[\\s =]*" + Pattern.quote(sensitiveData);
            // The option is kept, its separator is dropped and a fixed run of asterisks replaces
            // the value, so " -x = secret" becomes " -x**************" whatever the secret's
            // length.
            String hiddenValue = " " + option + "**************";
            command = command.replaceAll(regexForOptionAndValue, hiddenValue);
        }
        return command;
    }
}
