/*
 * Stacks the layout's own first child as a header above a ListView of options, which is added
 * after inflation. The ListView takes its rows from the MenuAdapter passed to setAdapter. A row
 * tap first marks that row selected in the adapter, then passes the position and the adapter's
 * item to the OnMenuClickListener.
 */
package com.evdarel.Menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * The drawer's menu: the header declared inside it in the layout, then one row per option of its
 * MenuAdapter. Tapping a row selects it and reports its position.
 */
public class DuoMenuView extends LinearLayout {

    public interface OnMenuClickListener {
        void onHeaderClicked();

        void onFooterClicked();

        void onOptionClicked(int position, Object model);
    }

    private final ListView optionList;
    private OnMenuClickListener listener;
    private MenuAdapter adapter;

    public DuoMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        optionList = new ListView(context);
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight comes first, so the row shows as selected even when no listener is
                // set.
                adapter.setViewSelected(position, true);
                if (listener != null) {
                    listener.onOptionClicked(position, adapter.getItem(position));
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child counts as the header; it is a child inflated from the layout,
        // because the list is added below it.
        if (getChildCount() > 0) {
            getChildAt(0).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHeaderClicked();
                    }
                }
            });
        }
        // The list is added last so it sits under the header and fills the rest of the view.
        addView(optionList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public void setAdapter(MenuAdapter adapter) {
        this.adapter = adapter;
        optionList.setAdapter(adapter);
    }
}
