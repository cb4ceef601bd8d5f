/*
 * Contract for the event list screen: update view plus toggling the create button.
 */
package com.bramebex.fragments.event;

import com.bramebex.fragments.latestUpdates.impli.UpdateView;

public interface EventView extends UpdateView {
    void enableCreationButton(boolean enable);
}
