/*
 * Backs the search suggestion list with its own list of words and the text q those words were
 * suggested for. The constructor and later refreshes both go through update, which replaces the
 * words and q together and then asks the list to redraw. getView builds each row from the current
 * words and q, so a row always shows the q that came with its words.
 */
package com.norvonix.partner.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.partner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The search screen's suggestion list: one word a row, with the typed text q marked in each word.
 */
public class SuggestAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int markColor;
    /**
     * The adapter owns this list: update copies the caller's words into it and keeps no reference
     * to their list. getData hands out this same list, not a copy.
     */
    private final List<String> data = new ArrayList<>();
    private String q;

    public SuggestAdapter(Context context, List<String> data, String q) {
        inflater = LayoutInflater.from(context);
        markColor = context.getResources().getColor(R.color.search_suggest_mark);
        update(data, q);
    }

    public List<String> getData() {
        return data;
    }

    /**
     * Empties the words without calling notifyDataSetChanged. The list on screen changes only at
     * its next redraw or update.
     */
    public void clear() {
        data.clear();
    }

    /** Shows the words suggested for q in place of the old ones. */
    public void update(List<String> words, String q) {
        this.q = q;
        data.clear();
        // A null list leaves no suggestions and does not fail.
        if (words != null) data.addAll(words);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its position, so ids follow the current order of the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one. The cast needs the root of
        // item_search_suggest to be a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.item_search_suggest, parent, false));
        String word = data.get(position);
        SpannableString text = new SpannableString(word);
        // Matching ignores case, and only the first hit is marked. For example, with word "Phone
        // Case" and q "case", the lowercase search finds index 6, so the span covers 6 to 10. A
        // null or empty q gives -1, and the row is left unmarked.
        int start = TextUtils.isEmpty(q) ? -1 : word.toLowerCase().indexOf(q.toLowerCase());
        if (start >= 0) {
            text.setSpan(new ForegroundColorSpan(markColor), start, start + q.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        return view;
    }
}
