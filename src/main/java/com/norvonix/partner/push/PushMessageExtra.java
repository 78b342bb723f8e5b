/*
 * Extends the push message type with a label string that starts out empty.
 */
package com.norvonix.partner.push;

import com.xiaomi.mipush.sdk.MiPushMessage;

public class PushMessageExtra extends MiPushMessage {
    private String label = "";

    public String getLabel(){return this.label;}

    public void setLabel(String label){this.label = label;}


}
