// Stand-in for the Xiaomi push SDK, written from this app's calls; it lets the app's code run and
// contacts no real service.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.security.SecureRandom;
import java.util.Collections;

/**
 * Registers with the push service. Each command's result reaches the app's PushMessageReceiver as
 * a broadcast to the app's own package, as the service would send it.
 */
public final class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";

    /** The regId given to this app for the life of the process. */
    private static String regId;

    private MiPushClient() {
    }

    /**
     * Registers the app; the result is the command "register" with the regId as its one argument.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        // appId and appKey are ignored and no server is asked; the Xiaomi SDK registers with the
        // push service.
        sendCommandResult(context, COMMAND_REGISTER, getRegId());
    }

    /**
     * Binds an alias to this device; the result is the command "set-alias" with the alias.
     */
    public static void setAlias(Context context, String alias, String category) {
        sendCommandResult(context, COMMAND_SET_ALIAS, alias);
    }

    private static synchronized String getRegId() {
        if (regId == null) {
            SecureRandom random = new SecureRandom();
            regId = String.format("%016x%016x", random.nextLong(), random.nextLong());
        }
        return regId;
    }

    private static void sendCommandResult(Context context, String command, String argument) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND,
                new MiPushCommandMessage(command, Collections.singletonList(argument)));
        context.sendBroadcast(intent);
    }
}
