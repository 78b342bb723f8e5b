/*
 * Serializable holder for one message string, set through its constructor.
 */
package com.norvonix.partner.event;

import java.io.Serializable;

public class MessageEvent implements Serializable{
    public String message ="";
    public MessageEvent(String message){
        this.message=message;
    }
}
