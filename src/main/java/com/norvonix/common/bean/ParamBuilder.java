package com.norvonix.common.bean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ParamBuilder {

    /**
     * Insertion order is kept, and a repeated name adds a second pair.
     */
    private ArrayList<NameValuePair> params = new ArrayList<>();

    public void append(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    public void append(String name, long value) {
        params.add(new BasicNameValuePair(name, String.valueOf(value)));
    }

    public void append(String name, int value) {
        params.add(new BasicNameValuePair(name, String.valueOf(value)));
    }

    public void append(String name, double value) {
        params.add(new BasicNameValuePair(name, String.valueOf(value)));
    }

    /**
     * Returns the live list, so changes made through it affect this builder.
     */
    public List<NameValuePair> getParamList() {
        return params;
    }

    public void clear() {
        params.clear();
    }

    /**
     * Every value is stored as a string. With a repeated name, the later value overwrites the
     * earlier one. A pair that put rejects is logged and skipped.
     */
    public String toJson() {

        JSONObject jsonObject = new JSONObject();

        for (int i = 0; i < params.size(); i++) {
            try {
                jsonObject.put(params.get(i).getName(), params.get(i).getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }
}
