package com.stfalcon.chatkit.dialogs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the ChatKit fork's ExtDialogsList (ChatKit is not served): a vertical RecyclerView
 * for the dialogs list adapter (d.r.a.b.c).
 */
public class ExtDialogsList extends RecyclerView {

    public ExtDialogsList(Context context) {
        super(context);
    }

    public ExtDialogsList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtDialogsList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sets the adapter with a vertical layout, newest at the bottom when reverseLayout is set. */
    public void setAdapter(d.r.a.b.c adapter, boolean reverseLayout) {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, reverseLayout));
        setAdapter(adapter);
    }
}
