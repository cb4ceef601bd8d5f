package com.bramebex.alerts;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.adapters.FeeRemarkAdapter;
import com.bramebex.adapters.StudentFeeAdapter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//DialogFragment showing fee details and fee remarks of a student
public class FeeRemarkListAlert extends DialogFragment {
    /**
     * This flag is set when the view is destroyed or the dialog is dismissed and is never cleared.
     * A late network result checks it so it does not touch views that are gone.
     */
    boolean dismissed=false;
    private LayoutInflater inflater;
    /**
     * Null means no fee data. The array is read in onViewCreated, so set it before the dialog is
     * shown.
     */
    private JSONArray feeArray;
    @Override//Auto generated method used for create layout view
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Request Feature
        Window window = getDialog().getWindow();
        // The title bar must be removed before the dialog gets its content, which is the view
        // returned below.
        if (window != null)
            window.requestFeature(Window.FEATURE_NO_TITLE);
        this.inflater = inflater;
        //Layout View
        return inflater.inflate(R.layout.fee_remark_list_alert, container, false);
    }

    /**
     * Call this before the dialog is shown, because the array is only read when the view is
     * created.
     */
    public void setFeeArray(JSONArray feeArray) {
        this.feeArray=feeArray;
    }

    @Override
    public void onDestroyView() {
        // The flag is set both here and in onDismiss because either event can happen without the
        // other. Either one means the views captured in onViewCreated may no longer be usable.
        dismissed = true; // Flag to indicate dismissed state
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissed = true; // Flag to indicate dismissed state
    }
    @Override//Auto generated method method, used change custom setting of layout
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //window
        Window window = getDialog().getWindow();
        if (window != null) {
            //Set window width
            window.getAttributes().width = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.size_20);
            // Height is the screen height less the size_100 dimension. For example, 2000 px less
            // 300 px gives a 1700 px tall dialog.
            window.getAttributes().height = getResources().getDisplayMetrics().heightPixels - getResources().getDimensionPixelSize(R.dimen.size_100);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        //Get bundle
        Bundle arguments       = getArguments();
        //Set name
        ((EduTextView) view.findViewById(R.id.tvName)).setText(arguments.getString("student_name"));
        //show fee details
        showFeeDetails(view);
        // back button for cancelling the dialog
        view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        //Get recyclerView for presenting remark list
        final RecyclerView recyclerView = view.findViewById(R.id.mRemarkView);
        // Every view creation starts a new remarks request. The progress bar is hidden on any
        // result that arrives while the dialog is still showing.
        final ProgressBar progressBar   = view.findViewById(R.id.mProgressBar);
        //Now get remarks list
        ApiRequest.ApiRequestListener apiRequestListener = new ApiRequest.ApiRequestListener() {
            // A failed request shows the connection error toast, and success false shows the
            // server's message. A JSON error is only logged, which leaves the list empty without
            // the not-found text. The output is cast to String, so the request must deliver text.
            @Override
            public void result(boolean status, Object output) {
                //Fetch remarks and add in list, then show them
                //Check if dialog is not removed
                if (!dismissed && !isRemoving() && !isDetached()) {
                    //hide progress bar
                    progressBar.setVisibility(View.GONE);
                    //check result
                    if (status)
                        try {
                            //Create json object from string
                            JSONObject jsonObject = new JSONObject((String) output);
                            //Check success
                            if (jsonObject.getBoolean("success")) {
                                //Create remark list
                                ArrayList<HashMap<String, String>> remarkList = new ArrayList<>();
                                //Get result
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                //Now create remarks
                                for (int jj = 0; jj < jsonArray.length(); jj++) {
                                    //Create map
                                    HashMap<String, String> shopFee = new HashMap<>();
                                    //Get json object
                                    JSONObject jsonObjectShopFee = jsonArray.getJSONObject(jj);
                                    //Add fields
                                    shopFee.put("remarks", jsonObjectShopFee.getString("remarks"));
                                    // Each remark must have both "remarks" and "date". One missing
                                    // key throws and drops the whole list, not just that entry.
                                    shopFee.put("date", jsonObjectShopFee.getString("date"));
                                    //Now add shopFee
                                    remarkList.add(shopFee);
                                }
                                //check size
                                if (remarkList.size() == 0)
                                    view.findViewById(R.id.tvNotFound).setVisibility(View.VISIBLE);
                                else {
                                    //Set list
                                    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
                                    //Add divider
                                    recyclerView.addItemDecoration(new DividerItemDecoration(requireContext()));
                                    //Set adapter
                                    recyclerView.setAdapter(new FeeRemarkAdapter(remarkList));
                                }
                            } else {
                                //error from server
                                AppToast.showToastTextOnUiThread(getContext(), jsonObject.getString("message"));
                            }
                        }catch (JSONException e) {
                            //Print error message
                            e.printStackTrace();
                        }
                    else
                        //error in connection
                        AppToast.showToastStringResOnUiThread(getContext(), R.string.internet_error);
                }
            }
        };
        //now get fee remark list
        ApiRequest.getFeeRemarksList(getContext(), arguments.getString("student_session_id"), apiRequestListener);
    }

    /**
     * Only null counts as missing. An empty array still shows the fee section, with no rows.
     */
    private void showFeeDetails(@NonNull View view) {
        //Check if fee array is missing
        if (feeArray == null){
            //fee not found
            view.findViewById(R.id.tvFeeNotFound).setVisibility(View.VISIBLE);
            //Hide fee details
            view.findViewById(R.id.tvFeeDatails).setVisibility(View.GONE);
            //Hide container
            view.findViewById(R.id.feeDetails).setVisibility(View.GONE);
        }else{
            //Get recycleview
            RecyclerView recyclerView = view.findViewById(R.id.mRecyclerView);
            //Set layout
            recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
            //Set adapter
            recyclerView.setAdapter(new StudentFeeAdapter(feeArray));
        }
    }

}
