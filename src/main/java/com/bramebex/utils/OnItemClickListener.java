/*
 * Callback handing its implementer the clicked view and its position.
 */
package com.bramebex.utils;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View v, int position);
}
