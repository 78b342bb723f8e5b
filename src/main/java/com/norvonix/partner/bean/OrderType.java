/*
 * Describes one tab of the order list. It is built in code through the constructor, since it has
 * no setters.
 */
package com.norvonix.partner.bean;

import java.io.Serializable;

/**
 * One tab of the order list: its title, the order state it asks for ("" for all) and the month shown.
 * Serializable because the tab's page gets it in its arguments.
 */
public class OrderType implements Serializable {

    private String title;
    /**
     * type is sent as the order state to ask for, and an empty string means all states.
     */
    private String type;
    private String date;

    public OrderType(String title, String type, String date) {
        this.title = title;
        this.type = type;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
