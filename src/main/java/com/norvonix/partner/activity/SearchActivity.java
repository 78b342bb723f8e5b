/*
 * Search entry screen: it prefills the query passed in the q extra, asks the server for
 * suggestions as the text changes and lists them below the field. Typing feeds loadSuggestions
 * through textWatcher, and replies are applied only while they still match the current text.
 * Picking a suggestion or pressing search stores the term in SearchHistory, posts a HistoryEvent,
 * opens SearchResultActivity with the term and closes this screen.
 */
package com.norvonix.partner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.R;
import com.norvonix.partner.adapter.SuggestAdapter;
import com.norvonix.partner.bean.IntelligentWord;
import com.norvonix.partner.config.ApiUrls;
import com.norvonix.partner.event.EventBus;
import com.norvonix.partner.event.HistoryEvent;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.util.SearchHistory;
import com.norvonix.partner.util.ToastUtil;
import com.norvonix.partner.view.LoadingDialog;

import java.util.List;

public class SearchActivity extends BaseActivity
{
    public static void start(Context context, String q)
    {
        Intent intent = new Intent();
        intent.putExtra("q", q);
        intent.setClass(context, SearchActivity.class);
        context.startActivity(intent);
    }

    private ImageView backButton;
    private EditText searchEdit;
    private TextView searchButton;
    /**
     * The initial query from the q extra; it is null when start was given a null q.
     */
    private String keyword = "";
    private ListView suggestListView;
    /**
     * Stays null until the first non-empty suggestion reply, which creates it and sets it on
     * suggestListView; later replies call update instead.
     */
    private SuggestAdapter suggestAdapter;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        keyword = getIntent().getStringExtra("q");

        initViews();
        setClickListeners();

        // This runs after initViews has registered textWatcher, so setting the text also passes
        // through onTextChanged.
        searchEdit.setText(keyword);

        loadSuggestions(keyword);
    }

    private void initViews()
    {
        backButton = findViewById(R.id.back);
        searchEdit = findViewById(R.id.edt);
        searchButton = findViewById(R.id.ok);
        suggestListView = findViewById(R.id.list_view);
        loadingDialog = new LoadingDialog(getActivityContext());
        suggestListView.setAdapter(suggestAdapter);

        searchEdit.addTextChangedListener(textWatcher);

        suggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Ignores clicks while the adapter or its data is missing or empty. Otherwise
                // position indexes getData() to find the chosen term.
                if (suggestAdapter != null && suggestAdapter.getData() != null && suggestAdapter.getData().size() > 0)
                {
                    String history = suggestAdapter.getData().get(position);
                    SearchHistory.saveHistory(getActivityContext(), history);
                    EventBus.getInstance().post(new HistoryEvent(true));
                    SearchHistory.saveHistory(getActivityContext(), history);
                    SearchResultActivity.start(getActivityContext(), history);
                    // Finishing after starting the result screen takes the search screen off the
                    // back stack, so back skips past it.
                    finish();
                }
            }
        });
    }

    private void setClickListeners()
    {
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only emptiness is checked, so a query made of spaces is searched as typed.
                if (TextUtils.isEmpty(searchEdit.getText().toString()))
                {
                    ToastUtil.getInstance().show(getActivityContext(), "请输入搜索词");
                }
                else
                {
                    suggestListView.setVisibility(View.GONE);
                    initData();

                    SearchHistory.saveHistory(getActivityContext(), searchEdit.getText().toString());
                    EventBus.getInstance().post(new HistoryEvent(true));
                    SearchResultActivity.start(getActivityContext(), searchEdit.getText().toString());
                    finish();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void initData()
    {

    }

    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Any exception here is printed and swallowed, so a failure does not end typing.
            try
            {
                // Emptying the field clears and hides the list without a request. Any non-empty
                // text, even one character, sends one request per change.
                if (TextUtils.isEmpty(String.valueOf(s)))
                {
                    suggestAdapter.clear();
                    suggestAdapter.notifyDataSetChanged();
                    suggestListView.setVisibility(View.GONE);
                }
                else
                {
                    loadSuggestions(String.valueOf(s));
                }
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    private void loadSuggestions(final String q)
    {
        // There is no debounce, so replies can arrive out of order; the text check in onSuccess
        // handles that.
        HttpClient.with(getActivityContext()).get()
                .url(ApiUrls.suggestUrl)
                .addParam("q", q)
                .tag(this)
                .execute(new ResponseCallback<IntelligentWord>()
                {
                    @Override
                    public void onFailure(int statusCode, String error)
                    {
                        // Each failed request shows its own toast, so several failing keystrokes
                        // give several toasts.
                        ToastUtil.getInstance().show(getActivityContext(), error);
                    }

                    @Override
                    public void onSuccess(int statusCode, IntelligentWord response)
                    {
                        // A reply is used only with HTTP 200, a non-null body and meta code 0;
                        // anything else leaves the list as it is.
                        if (statusCode == 200 && response != null && response.getMeta().getCode() == 0 )
                        {
                            // Drops stale replies: if the user typed ab and then abc, and the ab
                            // reply lands last, the field no longer equals ab and the reply is
                            // ignored. A reply is also ignored once the field is empty.
                            if (TextUtils.isEmpty(searchEdit.getText().toString()) || !searchEdit.getText().toString().equals(q))
                            {
                                return;
                            }

                            List<String> suggestions = response.getResults();
                            if (suggestions != null && suggestions.size() > 0)
                            {
                                if (suggestAdapter == null)
                                {
                                   suggestAdapter = new SuggestAdapter(getActivityContext(), suggestions, q);
                                    suggestListView.setAdapter(suggestAdapter);
                                }
                                else
                                {
                                    suggestAdapter.update(suggestions, q);
                                }
                                suggestListView.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                // An empty or null result hides the list, but the adapter keeps
                                // its old rows until the next update.
                                suggestListView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }
}
