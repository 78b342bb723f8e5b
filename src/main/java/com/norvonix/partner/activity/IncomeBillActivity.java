/*
 * Shows the user's settlement income. Each time the screen resumes, it fetches a SettlementIncome
 * from settlementIncomeUrl behind a loading dialog. It then rebuilds the header: an account title
 * whose tap opens the account URL through UrlRouter, and a padded, coloured block of centred text
 * lines styled by the response meta. The response's results replace the incomes field, which
 * IncomeAdapter reads directly, so notifyDataSetChanged refreshes the list. A failure only
 * dismisses the dialog and leaves earlier content in place.
 */
package com.norvonix.partner.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.R;
import com.norvonix.partner.bean.SettlementIncome;
import com.norvonix.partner.browser.UrlRouter;
import com.norvonix.partner.config.ApiUrls;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.util.ColorUtils;
import com.norvonix.partner.util.DisplayUtils;
import com.norvonix.partner.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class IncomeBillActivity extends BaseActivity {

    //region View
    private ImageView backView;
    private LinearLayout accountLayout;
    private TextView titleView;
    private LinearLayout contentLayout;
    private ListView listView;
    private IncomeAdapter adapter;
    //endregion
    private LoadingDialog loadingDialog;
    /**
     * Starts empty so the list shows no rows before the first response; each success replaces the
     * list rather than appending to it.
     */
    private List<SettlementIncome.ResultsBean> incomes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomebill);

        backView = findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        accountLayout = findViewById(R.id.setalipossport);
        titleView = findViewById(R.id.title);
        listView = findViewById(R.id.list_view);
        contentLayout = findViewById(R.id.contents);
        adapter = new IncomeAdapter();
        listView.setAdapter(adapter);

        loadingDialog = new LoadingDialog(getActivityContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume refetches on every return to the screen, for example after coming
        // back from the page the account tap opens.
        loadBill();
    }

    private void loadBill() {
        loadingDialog.show();
        HttpClient.with(getActivityContext())
                .get()
                .url(ApiUrls.settlementIncomeUrl)
                .execute(new ResponseCallback<SettlementIncome>() {
                    @Override
                    public void onSuccess(int code, SettlementIncome result) {
                        // Any exception while reading the response, such as a missing meta
                        // section, is caught and printed. The dialog is dismissed first, so it
                        // never stays up, but the header may be left half built.
                        try {
                            loadingDialog.dismiss();
                            // region TopView
                            accountLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UrlRouter.open(getActivityContext(), result.getMeta().getAccount().getUrl());
                                }
                            });
                            titleView.setText(result.getMeta().getAccount().getTitle());

                            // Clearing first stops the text lines from piling up again on every
                            // resume.
                            contentLayout.removeAllViews();
                            // The padding values from the response are in dp; the same horizontal
                            // value is used for left and right, and the same vertical value for
                            // top and bottom.
                            contentLayout.setPadding(
                                    DisplayUtils.dpToPx(getActivityContext(), result.getMeta().getTitle().getHorizontal_padding()),
                                    DisplayUtils.dpToPx(getActivityContext(), result.getMeta().getTitle().getVertical_padding()),
                                    DisplayUtils.dpToPx(getActivityContext(), result.getMeta().getTitle().getHorizontal_padding()),
                                    DisplayUtils.dpToPx(getActivityContext(), result.getMeta().getTitle().getVertical_padding())
                            );
                            contentLayout.setBackgroundColor(ColorUtils.parseColor(result.getMeta().getTitle().getBackground_color()));
                            // One centred TextView is added per entry in contents; for example,
                            // three entries give three stacked lines.
                            for (int i = 0; i < result.getMeta().getTitle().getContents().size(); i++) {
                                TextView text = new TextView(getActivityContext());
                                text.setGravity(Gravity.CENTER);
                                text.setText(result.getMeta().getTitle().getContents().get(i).getLabel());
                                // setTextSize(float) treats the value as sp, so font_size from the
                                // response is a scaled-pixel size.
                                text.setTextSize(result.getMeta().getTitle().getContents().get(i).getFont_size());
                                text.setTextColor(ColorUtils.parseColor(result.getMeta().getTitle().getContents().get(i).getFont_color()));
                                // The 5dp top padding spaces the lines apart, the first one
                                // included.
                                text.setPadding(0, DisplayUtils.dpToPx(getActivityContext(), 5.0F), 0, 0);
                                contentLayout.addView(text);
                            }

                            // endregion
                            // region BodyView
                            incomes = result.getResults();
                            adapter.notifyDataSetChanged();
                            // endregion
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Caches a row's four text views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    private final class ViewHolder {
        TextView dateView;
        TextView monthTotalView;
        TextView priceView;
        TextView stateView;
    }

    private class IncomeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return incomes.size();
        }

        @Override
        public Object getItem(int position) {
            return incomes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Rows are inflated only when ListView has no recycled view to pass in; all later
                // calls reuse convertView.
                convertView = LayoutInflater.from(getActivityContext()).inflate(R.layout.item_incomebill, null);
                holder.dateView = convertView.findViewById(R.id.time1);
                // The time2 view shows the monthly total, not a second date.
                holder.monthTotalView = convertView.findViewById(R.id.time2);
                holder.priceView = convertView.findViewById(R.id.money);
                holder.stateView = convertView.findViewById(R.id.status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.dateView.setText(incomes.get(position).getDate());
            holder.monthTotalView.setText(incomes.get(position).getMonth_total());
            holder.priceView.setText(incomes.get(position).getPrice());
            holder.stateView.setText(incomes.get(position).getState());
            return convertView;
        }
    }

}
