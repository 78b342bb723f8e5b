/*
 * Receives Xiaomi push SDK callbacks for pass-through messages, notification arrival and click,
 * command results and register results, and forwards each one as an android.os.Message to
 * BaseApplication.backgroundHandler. None of these messages sets what, so the handler can only
 * tell them apart by the type of obj. A push is sent as the MiPushMessage itself, tagged with
 * extra "style". A command result is sent as a String[] led by "uploadinfo", and a register result
 * as a plain String. Command and register results are turned into log text from string resources,
 * with success chosen by a result code of 0. The most recent topic, alias, account, registration
 * id and accept window are kept in instance fields.
 */
package com.norvonix.partner.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.norvonix.partner.BaseApplication;
import com.norvonix.partner.R;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class PushMessageExecute extends PushMessageReceiver {

    /**
     * Set only by a successful "register" result on this instance and null until then.
     * onCommandResult sends it with every upload array.
     */
    private String regId;
    private String alias;
    private String topic;
    private String account;
    /**
     * Filled together with acceptEndTime from the first and second arguments of a successful
     * "accept-time" command.
     */
    private String acceptStartTime;
    private String acceptEndTime;

    /**
     * Handles a pass-through message, which is not displayed. It records the topic or, failing
     * that, the alias, then posts the message object itself.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        /**透传消息到达*/
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            // When a message carries both a topic and an alias, only the topic is recorded.
            topic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            alias = miPushMessage.getAlias();
        }
        // Writes into the message's own extras map, so the handler sees the tag on the same
        // object. Displayed-notification arrival uses the same "arrived" value, so style alone
        // does not separate the two.
        miPushMessage.getExtra().put("style","arrived");
        Message message = Message.obtain();
        message.obj = miPushMessage;

        BaseApplication.backgroundHandler.sendMessage(message);
    }

    /**
     * Handles the user opening a notification. Its extras are tagged "clicked".
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        /**通知消息打开*/
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
        Message msg = Message.obtain();
        message.getExtra().put("style","clicked");

        // obj is set only for notified messages. Otherwise the handler still gets a Message, but
        // its obj is null.
        if (message.isNotified()) {

            msg.obj = message;

        }
        BaseApplication.backgroundHandler.sendMessage(msg);
    }

    /**
     * Handles a notification being shown, in the same way as a pass-through message.
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        /**通知消息外显*/
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            topic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            alias = miPushMessage.getAlias();
        }

        Message message = Message.obtain();
        miPushMessage.getExtra().put("style","arrived");
        message.obj = miPushMessage;

        BaseApplication.backgroundHandler.sendMessage(message);

    }

    /**
     * Turns an SDK command result into localized log text and posts it with regId. A failure
     * string takes message.getReason() as its format argument, except for register, whose strings
     * take none.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Each argument is null when the list is null or too short. For example, ["a"] gives
        // cmdArg1 "a" and cmdArg2 null, and ["a","b"] gives both.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log;
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                regId = cmdArg1;
                log = context.getString(R.string.register_success);
            } else {
                log = context.getString(R.string.register_fail);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                alias = cmdArg1;
                log = context.getString(R.string.set_alias_success, alias);
            } else {
                log = context.getString(R.string.set_alias_fail, message.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                // On a successful unset, alias takes the alias named in the command, so it still
                // holds the removed value.
                alias = cmdArg1;
                log = context.getString(R.string.unset_alias_success, alias);
            } else {
                log = context.getString(R.string.unset_alias_fail, message.getReason());
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                account = cmdArg1;
                log = context.getString(R.string.set_account_success, account);
            } else {
                log = context.getString(R.string.set_account_fail, message.getReason());
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                account = cmdArg1;
                log = context.getString(R.string.unset_account_success, account);
            } else {
                log = context.getString(R.string.unset_account_fail, message.getReason());
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                topic = cmdArg1;
                log = context.getString(R.string.subscribe_topic_success, topic);
            } else {
                log = context.getString(R.string.subscribe_topic_fail, message.getReason());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                topic = cmdArg1;
                log = context.getString(R.string.unsubscribe_topic_success, topic);
            } else {
                log = context.getString(R.string.unsubscribe_topic_fail, message.getReason());
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                acceptStartTime = cmdArg1;
                acceptEndTime = cmdArg2;
                log = context.getString(R.string.set_accept_time_success, acceptStartTime,
                        acceptEndTime);
            } else {
                log = context.getString(R.string.set_accept_time_fail, message.getReason());
            }
        } else {
            // A command not matched above is logged with the SDK's reason text as it is.
            log = message.getReason();
        }
        Message msg = Message.obtain();
        // Index 0 is the "uploadinfo" tag, index 1 is regId and index 2 is the log text.
        msg.obj = new String[]{"uploadinfo", regId,log};
        BaseApplication.backgroundHandler.sendMessage(msg);
    }

    /**
     * Applies the same register handling as onCommandResult, but posts only the log String, not
     * the upload array.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log;
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                regId = cmdArg1;
                log = context.getString(R.string.register_success);
            } else {
                log = context.getString(R.string.register_fail);
            }
        } else {
            log = message.getReason();
        }
        Message msg = Message.obtain();
        msg.obj = log;
        BaseApplication.backgroundHandler.sendMessage(msg);
    }

}
