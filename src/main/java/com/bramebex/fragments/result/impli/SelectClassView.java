/*
 * Callbacks for a class-selection screen: its specification list, and a click handler given the
 * tapped specification, a progress bar and a view.
 */
package com.bramebex.fragments.result.impli;

import android.view.View;
import android.widget.ProgressBar;

import com.bramebex.models.Specification;

import java.util.ArrayList;

public interface SelectClassView {

    ArrayList getSpecifications();
    void onSpecificationClicked(Specification specification, ProgressBar progressBar, View view);

}
