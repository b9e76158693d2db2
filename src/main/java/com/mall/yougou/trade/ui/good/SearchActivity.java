/*
 * Lets the user type a keyword or pick a past one, then opens the goods list for it and closes
 * itself. Past keywords come from DataSaver and appear as tappable chips. Each search saves them
 * back with the newest first, and the clear button wipes both the chips and the stored list.
 */
package com.mall.yougou.trade.ui.good;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.data.DataSaver;
import com.mall.yougou.trade.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText search_edit;
    private TextView search_button;
    private FlexboxLayout flex_box_layout;
    /**
     * Not null after initData; toSearch and the clear button change it in place.
     */
    private List<String> searchHistory = null;


    public static void launch(Activity from) {
        Intent intent = new Intent(from, SearchActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchStatusColor(true);
        setContentView(R.layout.ac_search_good);

        initView();
        initData();
    }

    private void initView() {
        search_edit = findViewById(R.id.search_edit);
        search_button = findViewById(R.id.search_button);
        flex_box_layout = findViewById(R.id.flex_box_layout);

        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label follows the text, so one button serves both for searching and for
                // leaving the screen.
                search_button.setText(s.length() > 0 ? "搜索" : "取消");
            }
        });
        search_edit.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true consumes the keyboard's search key; other actions fall through to
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                toSearch();
                return true;
            }
            return false;
        });

        search_button.setOnClickListener(this);
        findViewById(R.id.clear_button).setOnClickListener(this);
    }

    private void initData() {
        searchHistory = DataSaver.getInstance(getApplicationContext()).getSearchHistory();
        // A null result from storage becomes an empty list, so later remove, add and clear calls
        // need no null checks.
        if (searchHistory == null) {
            searchHistory = new ArrayList<>();
        }
        for (String str : searchHistory) {
            TextView tv = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_search_history, flex_box_layout, false);
            tv.setText(str);
            flex_box_layout.addView(tv);
            // The chip fills the box first because toSearch reads its query from search_edit.
            tv.setOnClickListener(v -> {
                search_edit.setText(str);
                toSearch();
            });
        }
    }

    private void toSearch() {
        String content = search_edit.getText().toString();

        if (TextUtils.isEmpty(content)) {
            // With an empty box the button reads 取消 and closes the screen.
            finish();
        } else {
            // Removing before inserting moves a repeated keyword to the front instead of
            // duplicating it: with the history [shoes, hat], searching hat gives [hat, shoes].
            searchHistory.remove(content);
            searchHistory.add(0, content);

            DataSaver.getInstance(getApplicationContext()).saveSearchHistory(searchHistory);
            GoodListActivity.launchWithKeyword(self(), content);
            // This screen closes, so pressing back from the new list skips it.
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_button:
                toSearch();
                break;

            case R.id.clear_button:
                // The chips, the in-memory list and the stored history are all emptied together.
                flex_box_layout.removeAllViews();
                searchHistory.clear();
                DataSaver.getInstance(getApplicationContext()).saveSearchHistory(null);
                break;
        }
    }
}
