// Stand-in for the Xiaomi push SDK, written from this app's calls; it lets the app's code run and
// contacts no real service.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of a command sent to the push service, e.g. "register" with the new regId.
 */
public class MiPushCommandMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Has no result code or reason, which the Xiaomi class carries.
     */
    private final String command;
    private final ArrayList<String> commandArguments;

    public MiPushCommandMessage(String command, List<String> commandArguments) {
        this.command = command;
        this.commandArguments = commandArguments == null ? null : new ArrayList<String>(commandArguments);
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    @Override
    public String toString() {
        return "command={" + command + "}, commandArguments={" + commandArguments + "}";
    }
}
