/*
 * Extends UpdateView with a toggle for the create button's visibility.
 */
package com.bramebex.fragments.listening;

import com.bramebex.fragments.latestUpdates.impli.UpdateView;

public interface OtherUpdateView extends UpdateView {
    void enableCreationButton(boolean show);
}
