package com.norvonix.partner.bean;

/**
 * Answers kept for the life of the process.
 */
public class CatchBean {

    /** The share sheet texts, once loaded. */
    public static ShareInfo shareInfo;
}
