/*
 * Base for the student detail bottom-sheet dialogs. It applies the BottomSheetTheme style, gives
 * the window a white background and, once the dialog is shown, opens the sheet fully expanded and
 * locks it there. Subclasses must handle entered text, a chosen option and a picked file. They may
 * override onSheetExpanded and the listener setters, which do nothing here, and can call
 * addAttachmentList to append a horizontal attachment row to their form.
 */
package com.bramebex.fragments.students;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.utils.SpacesItemDecoration;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;

abstract public class BaseAddUpdateStudentDetailsDialog extends BottomSheetDialogFragment {



    /**
     * Called from the show listener, when the dialog's views are in place. The sheet is set to
     * expanded, skips the collapsed state and cannot be dragged, so the user cannot swipe it down.
     * Any failure in this setup is only logged, and the dialog keeps its default behaviour.
     */
    private void setupBottomSheet(BottomSheetDialog bottomSheetDialog, final DialogInterface dialog) {
        // set up the bottom sheet callback
        try {
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.addBottomSheetCallback(
                    new BottomSheetBehavior.BottomSheetCallback() {

                        @Override
                        public void onStateChanged(@NonNull View bottomSheet, int newState) {
                            // Only the expanded state is forwarded; other states and slide offsets
                            // are ignored.
                            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                                onSheetExpanded();
                            }
                        }

                        @Override
                        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                        }
                    });

            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
            behavior.setDraggable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for subclasses, called whenever the sheet reaches the expanded state; empty by default.
     */
    public void onSheetExpanded() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must be called before the dialog is created, which is why it runs in onCreate.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        if (bottomSheetDialog.getWindow() != null) {
            // getWindow can return null, so the white background is set only when a window exists.
            bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        bottomSheetDialog.setOnShowListener(
                (DialogInterface dialog) -> setupBottomSheet(bottomSheetDialog, dialog)
        );
        return bottomSheetDialog;
    }

    /**
     * Adds a horizontal list of the attachment slots below the form's fields.
     */
    protected RecyclerView addAttachmentList(LinearLayout fieldsLayout, StudentDocAttachAdapter adapter) {
        // One size_10 value sets both the item spacing and the top margin, and the bottom margin
        // is twice that. If size_10 resolves to 10 px, the list gets 10 px above and 20 px below.
        int padding = getResources().getDimensionPixelSize(R.dimen.size_10);
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpacesItemDecoration(padding, true));
        recyclerView.setAdapter(adapter);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = padding;
        lp.bottomMargin = padding * 2;
        fieldsLayout.addView(recyclerView, lp);
        return recyclerView;
    }

    public abstract void onTextEntered(String text);

    public abstract void onOptionSelected(int position);

    public abstract void onFilePicked(File file);

    /**
     * No-op defaults, so a caller can set any of these listeners on any subclass; subclasses that
     * need one override it.
     */
    public void setRequestListener(ApiRequest.ApiRequestListener requestListener) {

    }

    public void setUpdateListener(UpdateDetailDialog.OnUpdateListerner updateListener) {
    }

    public void setStudentView(StudentView studentView) {
    }
}
