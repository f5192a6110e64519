/*
 * Callback pair for item clicks and long clicks, each receiving the clicked view and its position.
 */
package com.zalmerio.android.custom;

import android.view.View;

public interface ViewActionListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
