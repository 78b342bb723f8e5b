/*
 * Shows a paged list of past income records, each with a headline value, a label and a grid of
 * commission tiles. onCreate builds the views and asks for page 1. Each successful response
 * appends its rows to the shared results list, advances pageNo and refreshes IncomeAdapter, which
 * reads that same list. Scrolling to the bottom while the list is idle asks for the next page. The
 * canLoadMore flag blocks a second request while one is in flight, and stops paging once a page
 * comes back empty.
 */
package com.norvonix.partner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.common.view.FlowLayout;
import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.R;
import com.norvonix.partner.bean.IncomeHis;
import com.norvonix.partner.config.ApiUrls;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.util.ColorUtils;
import com.norvonix.partner.util.DisplayUtils;
import com.norvonix.partner.view.EmptyGuideCommonView;
import com.norvonix.partner.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史收入
 */
public class IncomeHisActivity extends BaseActivity {
    private ImageView backButton;
    private ListView listView;
    private IncomeAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Grows only by appending each fetched page in order; the adapter reads it directly, so it is
     * the only source of rows.
     */
    private List<IncomeHis.ResultsBean> results = new ArrayList<>();
    /**
     * Page number sent as page_no on the next request; starts at 1 and goes up by one after every
     * successful response, including an empty one.
     */
    private int pageNo = 1;
    /**
     * Cleared before each request and set again by the response, so it also guards against
     * overlap: while a request is pending, scroll triggers and loadNextPage calls do nothing.
     */
    private boolean canLoadMore = true;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, IncomeHisActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomehis);
        initViews();
        loadNextPage();
    }

    private void initViews() {
        backButton = findViewById(R.id.back);
        listView = findViewById(R.id.list_view);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new IncomeAdapter();
        loadingDialog = new LoadingDialog(getActivityContext());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the final row on screen; e.g. with 20 rows
                // loaded getCount() is 20, so position 19 must be visible.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (canLoadMore) {
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void loadNextPage() {
        if (canLoadMore) {
            // Cleared before the request goes out so that a scroll landing while it is pending
            // cannot start a second request for the same pageNo.
            canLoadMore = false;
            HttpClient.with(getActivityContext()).get()
                    .url(ApiUrls.historyIncomeUrl).addParam("page_no", "" + pageNo)
                    .execute(new ResponseCallback<IncomeHis>() {
                        @Override
                        public void onSuccess(int resultCode, IncomeHis response) {
                            try {
                                // An empty page ends paging for the rest of this screen's life; a
                                // non-empty one re-enables it for the next scroll.
                                canLoadMore = !response.getResults().isEmpty();
                                pageNo = pageNo + 1;
                                results.addAll(response.getResults());
                                // The adapter is attached only after the first response, so the
                                // list shows nothing, rather than the empty-data view, while page
                                // 1 is still loading.
                                if (listView.getAdapter() == null) listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int resultCode, String msg) {
                            // Re-enables loading without touching pageNo, so the next scroll to
                            // the bottom asks for the same page again.
                            canLoadMore = true;
                        }
                    });
        }
    }

    /**
     * Holds the three views of an inflated item row; it is stored as the row's tag so recycled
     * rows skip findViewById.
     */
    private final class ViewHolder {
        TextView valueView;
        TextView labelView;
        FlowLayout container;
    }

    private class IncomeAdapter extends BaseAdapter {
        public EmptyGuideCommonView emptyView;

        @Override
        public int getCount() {
            // Returns 1 when there are no results so that getView can show a single empty-data row
            // instead of a blank list.
            return results == null || results.isEmpty() ? 1 : results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if (results == null) {
                convertView = new View(getActivityContext());
            } else if (results.isEmpty()) {
                // Built once and reused, so every empty refresh hands back the same view.
                if (emptyView == null) {
                    emptyView = new EmptyGuideCommonView(getActivityContext());
                }
                emptyView.setEmptyType(EmptyGuideCommonView.TYPE_NO_DATA);
                emptyView.show(true);

                convertView = emptyView;
            } else {
                IncomeHisActivity.ViewHolder holder = null;
                if (convertView == null) {
                    holder = new IncomeHisActivity.ViewHolder();
                    convertView = LayoutInflater.from(getActivityContext()).inflate(R.layout.item_incomehis, null);
                    holder.valueView = convertView.findViewById(R.id.value);
                    holder.labelView = convertView.findViewById(R.id.label);

                    holder.container = convertView.findViewById(R.id.container);
                    convertView.setTag(holder);
                } else {
                    holder = (IncomeHisActivity.ViewHolder) convertView.getTag();
                }
                holder.valueView.setText(results.get(position).getValue());
                holder.labelView.setText(results.get(position).getLabel());
                // A recycled row still holds the tiles of the record it showed before, so they are
                // cleared before this record's commissions are added.
                holder.container.removeAllViews();

                for (int k = 0; k < results.get(position).getCommissions().size(); k++) {
                    LinearLayout itemLinear = new LinearLayout(getActivityContext());
                    itemLinear.setBackgroundColor(ColorUtils.parseColor("#f5f5f5"));
                    // Each tile is half of the screen width less 30dp wide and 70dp high; e.g. on
                    // a 1080px-wide screen at 3 pixels per dp, (1080 - 90) / 2 = 495px wide and
                    // 210px high.
                    FlowLayout.LayoutParams params = new FlowLayout.LayoutParams((DisplayUtils.screenWidth -
                            DisplayUtils.dpToPx(getActivityContext(), 15 * 2)) / 2, DisplayUtils.dpToPx(getActivityContext(), 70));//转化dp是为了像素无关化，比如不同的屏幕相同的dp值显示的大小与像素的大小不一样

                    params.setMargins(DisplayUtils.dpToPx(getActivityContext(), 5), DisplayUtils.dpToPx(getActivityContext(), 5),
                            DisplayUtils.dpToPx(getActivityContext(), 5), DisplayUtils.dpToPx(getActivityContext(), 5));
                    itemLinear.setLayoutParams(params);
                    itemLinear.setOrientation(LinearLayout.VERTICAL);
                    itemLinear.setGravity(Gravity.CENTER);

                    TextView labelView = new TextView(getActivityContext());
                    labelView.setText(results.get(position).getCommissions().get(k).getLabel());
                    labelView.setTextSize(12);
                    labelView.setTextColor(ColorUtils.parseColor("#f04848"));
                    labelView.setGravity(Gravity.CENTER);

                    itemLinear.addView(labelView);

                    TextView valueView = new TextView(getActivityContext());
                    valueView.setText(results.get(position).getCommissions().get(k).getValue());
                    valueView.setTextSize(14);
                    valueView.setTextColor(ColorUtils.parseColor("#333333"));
                    valueView.setGravity(Gravity.CENTER);
                    itemLinear.addView(valueView);

                    // Tiles are added in commission order, each with its label above its value.
                    holder.container.addView(itemLinear);
                }
            }
            return convertView;
        }
    }
}
