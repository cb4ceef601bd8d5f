/*
 * Callback handing its implementer a single EduMenuItem.
 */
package com.bramebex.utils;

import com.bramebex.models.EduMenuItem;

public interface OnMenuItemClickListener {
    void onMenuItemClick(EduMenuItem menuItem);
}
