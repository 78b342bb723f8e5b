// Stand-in for the Xiaomi push SDK's MiPushMessage, written from the app's calls (PushMessageExecute,
// PushMessageExtra): a pushed message with its topic, alias, extra map and whether it was shown.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

    /**
     * Topic and alias have no setters and stay null, unlike Xiaomi's message.
     */
    private String topic;
    private String alias;
    private boolean notified;
    private final HashMap<String, String> extra = new HashMap<>();

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
