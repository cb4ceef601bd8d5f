/*
 * Shows a fully expanded bottom sheet that lists students with their marks under a "preview"
 * title, and lets the user filter the list from a search box. setStudents and setTitle must be
 * called before the view is created, because onViewCreated reads both fields only once. The stored
 * list is never changed. Each search edit hands the adapter either a filtered copy or the whole
 * list again.
 */
package com.bramebex.activities.addmark

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.bramebex.R
import com.bramebex.activities.addmark.adapter.MarkPreviewAdapter
import com.bramebex.databinding.DialogMarkPreviewBinding
import com.bramebex.models.ClassStudent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class MarkPreviewDialog : BottomSheetDialogFragment() {
    private val adapter by lazy { MarkPreviewAdapter() }
    private var title: String? = null
    /**
     * Stays unfiltered, so clearing the search always brings back every student.
     */
    private var students: ArrayList<ClassStudent>? = null
    fun setStudents(student: ArrayList<ClassStudent>) {
        this.students = student
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_mark_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogMarkPreviewBinding.bind(view)
        binding.titleText.text = "${getString(R.string.preview)}-$title"
        binding.backIcon.setOnClickListener {
            // Turning off clicks stops a second tap from calling dismiss again while the sheet is
            // closing.
            it.isClickable = false
            dismissAllowingStateLoss()
        }

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@MarkPreviewDialog.adapter
        }
        // If setStudents was never called, the adapter stays empty.
        students?.let { list ->
            adapter.replaceItems(list)
        }
        dialog?.let {
            val sheet = it.findViewById<View>(com.bramebex.R.id.design_bottom_sheet)
            if (sheet != null) {
                BottomSheetBehavior.from(sheet).apply {
                    state = BottomSheetBehavior.STATE_EXPANDED
                    // With skipCollapsed, dragging the sheet down hides it instead of stopping at
                    // the peek height.
                    skipCollapsed = true
                    isDraggable = true
                }
            }
        }

        // Filters the student list by name prefix, ignoring case
        binding.searchEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Text made only of whitespace counts as empty and shows the full list. Otherwise
                // the untrimmed text is the prefix, so leading spaces are part of the match.
                if (binding.searchEdit.text?.trim()?.isNotEmpty() == true) {
                    val filtered = students?.filter {
                        it.name.startsWith(binding.searchEdit.text ?: "", true)
                    }

                    // If no list was ever set, the filter gives null and the adapter is cleared.
                    adapter.replaceItems(filtered ?: arrayListOf())
                } else {
                    students?.let { list ->
                        adapter.replaceItems(list)
                    }
                }
            }
        })
    }
}
