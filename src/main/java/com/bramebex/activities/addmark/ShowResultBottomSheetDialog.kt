/*
 * Shows one student's result in a bottom sheet. The header shows the student's name, and the body
 * holds a FragmentResult in the child fragment manager, which gets the record id through the
 * student_session_id argument. setStudent must run before the view is created. The content area is
 * set to 85 percent of the screen height, and the sheet opens fully expanded.
 */
package com.bramebex.activities.addmark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bramebex.R
import com.bramebex.databinding.BottomsheetResultBinding
import com.bramebex.fragments.result.FragmentResult
import com.bramebex.models.ClassStudent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ShowResultBottomSheetDialog : BottomSheetDialogFragment() {

    fun setStudent(student: ClassStudent) {
        this.student = student
    }

    private var student: ClassStudent? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottomsheet_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = BottomsheetResultBinding.bind(view)
        binding.headerText.text = student?.name ?: ""
        binding.backImage.setOnClickListener {
            it.isClickable = false
            dismissAllowingStateLoss()
        }
        val screenHeight = resources.displayMetrics.heightPixels
        // For example, a 2000-pixel-high screen gives a 1700-pixel container.
        binding.container.layoutParams.height = (screenHeight * 0.85).toInt()
        val transaction = childFragmentManager.beginTransaction()
        val fragment = FragmentResult()
        val bundle = Bundle()
        // With no student set, the argument falls back to 0.
        bundle.putInt("student_session_id", student?.student_session_id ?: 0)
        fragment.arguments = bundle
        // replace removes any fragment already in flContainer. commit schedules the change instead
        // of running it at once.
        transaction.replace(R.id.flContainer, fragment).commit()
        dialog?.let {
            val sheet = it.findViewById<View>(com.bramebex.R.id.design_bottom_sheet)
            if (sheet != null) {
                BottomSheetBehavior.from(sheet).apply {
                    state = BottomSheetBehavior.STATE_EXPANDED
                    skipCollapsed = true
                    isDraggable = true
                }
            }
        }
    }
}
