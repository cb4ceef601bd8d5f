/*
 * Shows one examination's rows in a vertical list with dividers, through ResultDetailAdapter. The
 * rows come from the "result_list" argument, which FragmentResult's pager adapter sets, or from
 * the saved state after recreation. They are saved again each time the state is saved.
 */
package com.bramebex.fragments.result;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.adapters.ResultDetailAdapter;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.utils.DividerItemDecoration;

import java.util.ArrayList;

public class ResultPage extends BaseHomeFragment {

  ArrayList results;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.mresult_page_row, parent, false);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("result_list", results);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Saved state takes precedence over the arguments. On first creation the arguments must hold
    // "result_list", because getArguments is used without a null check.
    if (savedInstanceState != null) {
      results = (ArrayList) savedInstanceState.getSerializable("result_list");
    } else {
      results = (ArrayList) getArguments().getSerializable("result_list");
    }
    RecyclerView resultList = view.findViewById(R.id.resultList);
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
    resultList.setLayoutManager(mLayoutManager);
    resultList.setItemAnimator(new DefaultItemAnimator());
    resultList.addItemDecoration(new DividerItemDecoration(mContext));
    ResultDetailAdapter resultDetailAdapter = new ResultDetailAdapter(results);
    resultList.setAdapter(resultDetailAdapter);
  }
}
