/*
 * Shows one kind of order in a paged list with pull-to-refresh and load-more. The kind comes from
 * the "bean" argument and is sent as the state parameter. A refresh asks for page 1 and replaces
 * the list, while scrolling to the bottom and stopping asks for the next page and appends it.
 * canRequest keeps requests one at a time, page holds the next page number, and hasMore, taken
 * from the server's has_next flag, decides whether the adapter adds a footer row for the load-more
 * view. While there are no orders, the list shows an empty-guide row.
 */
package com.norvonix.partner.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.partner.BaseFragment;
import com.norvonix.partner.R;
import com.norvonix.partner.bean.Order;
import com.norvonix.partner.bean.OrderType;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.framework.image.ImageLoader;
import com.norvonix.partner.util.ColorUtils;
import com.norvonix.partner.util.EmptyViewBinder;
import com.norvonix.partner.util.ToastUtil;
import com.norvonix.partner.view.CommonLoadMoreView;
import com.norvonix.partner.view.EmptyGuideCommonView;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private PtrFrameLayout refreshLayout;
    private ListView listView;
    /**
     * Sent as page_size on every request.
     */
    private static final int PAGE_SIZE = 20;
    private List<Order.ResultsBean> orders;
    private OrderListAdapter adapter;
    /**
     * Number of the next page to request; reset to 1 on refresh and advanced after each accepted
     * answer.
     */
    private int page = 1;
    /**
     * Set by onScroll when the last row is in view, and consumed by onScrollStateChanged once
     * scrolling stops.
     */
    private boolean scrolledToEnd = false;
    /**
     * Lets only one request run at a time. It is restored by every answer: onFailure, and
     * onSuccess whether or not status 200 and meta code 0 are both met.
     */
    private boolean canRequest = true;
    /**
     * Copied from the server's has_next flag; while it is true the adapter adds the footer row and
     * reaching the end can load more.
     */
    private boolean hasMore = true;
    /**
     * A single view serves as the footer row and shows the loading, more, no-more or error state.
     */
    private CommonLoadMoreView loadMoreView;
    private OrderType orderType;
    private Handler handler = new Handler();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments that hold an OrderType under "bean"; its getType() is the state
        // parameter of every request.
        orderType = (OrderType) getArguments().getSerializable("bean");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_list;
    }

    @Override
    protected void initViews() {
        loadMoreView = new CommonLoadMoreView(getActivity());
        refreshLayout = contentView.findViewById(R.id.message_ptr_frame);
        listView = contentView.findViewById(R.id.message_list_view);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        adapter = new OrderListAdapter(getContext());
        listView.setAdapter(adapter);
        // Pulling down always reloads from page 1.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadOrders(true);
            }
        });
        // 300 ms after the views are set up, an automatic refresh starts; it runs onRefreshBegin
        // and so makes the first request.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(false, 200);
            }
        }, 300);
    }

    @Override
    public void onPageVisible() {

    }

    /**
     * With isRefresh true the request restarts at page 1; with false it asks for the current page
     * and shows loading in the footer. A call made while a request is running is dropped, not
     * queued.
     */
    private void loadOrders(final boolean isRefresh) {
        if (canRequest) {
            canRequest = false;
            if (isRefresh) page = 1;
            else loadMoreView.showLoading();
            HttpClient.with(getContext()).get().url("https://api.shop.example/api/proxy/v1/my_order").addParam("page_size", String.valueOf(PAGE_SIZE)).addParam("page_no", String.valueOf(page)).addParam("state", orderType.getType()).tag(this).execute(new ResponseCallback<Order>() {
                @Override
                public void onSuccess(int statusCode, Order bean) {
                    // An answer is accepted only with HTTP 200, a body and meta code 0.
                    if (statusCode == 200 && bean != null && bean.getMeta().getCode() == 0) {
                        // The first answer is taken as it is, even if null or empty. Later answers
                        // that have rows replace the list on refresh or are appended on load-more;
                        // a refresh with no rows clears the list, and a load-more with no rows
                        // leaves it unchanged.
                        if (orders == null)
                            orders = bean.getResults();
                        else if (bean.getResults() != null && bean.getResults().size() > 0) {
                            if (isRefresh) orders = bean.getResults();
                            else orders.addAll(bean.getResults());
                        } else if (isRefresh) {
                            orders = new ArrayList<Order.ResultsBean>();
                        }
                        // Page advances on every accepted answer. For example, a refresh sends
                        // page_no 1 and leaves page at 2, so the next load-more sends page_no 2.
                        page++;
                        hasMore = bean.getMeta().isHas_next();
                        adapter.notifyDataSetChanged();
                        // Ends the pull-to-refresh header on every accepted answer, including
                        // load-more answers.
                        refreshLayout.refreshComplete();
                        if (hasMore)
                            loadMoreView.showMoreHint();
                        else loadMoreView.showNoMore();
                        canRequest = true;
                    } else {
                        // Any other answer ends the refresh and reopens requests, as onFailure does.
                        canRequest = true;
                        refreshLayout.refreshComplete();
                        loadMoreView.showError();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    // The toast shows the error text with the status code appended.
                    ToastUtil.getInstance().show(getContext(), error + " statusCode=" + statusCode);
                    canRequest = true;
                    refreshLayout.refreshComplete();
                    loadMoreView.showError();
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row sits at orders.size() and has no order.
        if (orders != null && position < orders.size()) {
            Order.ResultsBean result = orders.get(position);
            if (result == null) return;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (orders != null) {
            // The next page loads only when scrolling stops with the end reached; the flag is
            // cleared first, so one stop triggers at most one request.
            if (scrollState == SCROLL_STATE_IDLE && scrolledToEnd) {
                scrolledToEnd = false;
                if (hasMore && canRequest)
                    loadOrders(false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (orders != null) {
            // Example: 25 rows in total with 8 visible from row 17 gives 17 + 8 = 25, so the end
            // is reached. A list of 5 rows that all fit on screen (total 5, visible 5) never
            // counts as scrolled to the end, so scrolling it cannot load more.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && totalItemCount > visibleItemCount) {
                scrolledToEnd = true;
            } else {
                scrolledToEnd = false;
            }
            // Runs on every scroll callback once orders has been set.
            showEmptyViewIfNoOrders();
        }
    }

    // Shows the empty guide view while there are no orders.
    private void showEmptyViewIfNoOrders() {
        // Acts only after getView has built the adapter's empty view; it then binds that view to
        // the list and shows it.
        if (adapter != null && adapter.emptyView != null)
            if (orders == null || orders.isEmpty()) {
                EmptyViewBinder.bind(listView, adapter.emptyView);
                adapter.emptyView.show(true);
            }
    }

    /**
     * Rows: a single empty row when orders is null or empty, otherwise one row per order plus a
     * footer row while hasMore.
     */
    public class OrderListAdapter extends BaseAdapter {


        private LayoutInflater inflater;
        public EmptyGuideCommonView emptyView;
        private static final int TYPE_EMPTY = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        private static final int TYPE_OTHER = 3;

        public OrderListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // For example, 20 orders with hasMore give 21 rows and 20 without it; null or empty
            // orders give 1.
            return (orders == null || orders.isEmpty()) ? 1 : (orders != null && orders.size() != 0) ? (hasMore ? orders.size() + 1 : orders.size()) : 0;
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Three types, matching TYPE_EMPTY, TYPE_ITEM and TYPE_FOOTER, the only values
            // getItemViewType returns.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The footer type is given only at position orders.size() while hasMore; every other
            // position with orders is an item.
            return (orders == null || orders.isEmpty()) ? TYPE_EMPTY : orders == null || position != orders.size() || !hasMore ? TYPE_ITEM : TYPE_FOOTER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Before the first answer, the single row is a blank View.
            if (orders == null) {
                return new View(getContext());
            } else if (orders.isEmpty()) {
                // Created once and kept in emptyView, so showEmptyViewIfNoOrders can reach it.
                if (emptyView == null) {
                    emptyView = new EmptyGuideCommonView(getContext());
                }
                emptyView.setEmptyType(EmptyGuideCommonView.TYPE_NO_DATA);
                emptyView.show(true);
                return emptyView;
            }
            // Position orders.size() with hasMore returns the shared load-more view, never a
            // recycled item view.
            return (orders != null && position == orders.size() && hasMore) ? loadMoreView : getItemView(convertView, position);
        }

        private View getItemView(View convertView, int position) {
            OrderViewHolder holder;
            View view;
            // New rows inflate the layout and keep their child views in a tagged holder; recycled
            // rows read the holder back.
            if (convertView == null) {
                holder = new OrderViewHolder();
                view = inflater.inflate(R.layout.item_order_list, null);
                holder.stateTitle = view.findViewById(R.id.order_state_title);
                holder.date = view.findViewById(R.id.order_date);
                holder.pic = view.findViewById(R.id.order_pic);
                holder.title = view.findViewById(R.id.order_title);
                holder.id = view.findViewById(R.id.order_id);
                holder.payments = view.findViewById(R.id.order_payments);
                holder.completionIncome = view.findViewById(R.id.completion_income);
                holder.incomeSource = view.findViewById(R.id.income_source);
                holder.incomePre= view.findViewById(R.id.income_pre);
                holder.man = view.findViewById(R.id.order_man);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (OrderViewHolder) view.getTag();
            }
            // An error while filling the row, such as a missing order state, is printed, and the
            // row is returned with whatever was already set.
            try {
                Order.ResultsBean result = orders.get(position);
                holder.date.setText(result.getOrder_date());
                ImageLoader.getInstance().display(holder.pic, result.getOrder_pic());
                holder.title.setText(result.getTitle());
                holder.id.setText("订单号:" + result.getOrder_id());
                holder.payments.setText("¥" + result.getPayments());
                holder.completionIncome.setText(result.getCommission());
                holder.stateTitle.setText(result.getOrder_state().getTitle());
                // Text and background colors come from color strings in the order state, parsed by
                // ColorUtils.
                holder.stateTitle.setTextColor(ColorUtils.parseColor(result.getOrder_state().getText_color()));
                holder.stateTitle.setBackgroundColor(ColorUtils.parseColor(result.getOrder_state().getBg_color()));
                holder.man.setText(result.getIncome_source());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Holds a row's child views so a recycled row needs no further lookups.
         */
        private final class OrderViewHolder {
            TextView stateTitle;
            TextView date;
            ImageView pic;
            TextView title;
            TextView id;
            TextView payments;
            TextView completionIncome;
            TextView incomeSource;
            TextView incomePre;
            TextView man;
        }
    }

}
