/*
 * Binds students to rows showing name, registration number, grade, remarks, attendance figures,
 * avatar and a mark. replaceItems swaps the whole backing list and redraws all rows, so each
 * position indexes into the most recently given list.
 */
package com.bramebex.activities.addmark.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bramebex.databinding.MarkPreviewItemRowBinding
import com.bramebex.models.ClassStudent
import com.bramebex.utils.AppTextUtils
import com.bramebex.utils.ImageUtils

class MarkPreviewAdapter : RecyclerView.Adapter<MarkPreviewAdapter.MarkPreviewHolder>() {
    /**
     * A separate list of entries, so adding to or removing from the caller's list has no effect
     * here until replaceItems runs again.
     */
    private val items = ArrayList<ClassStudent>()
    override fun onBindViewHolder(holder: MarkPreviewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MarkPreviewHolder {
        val binding = MarkPreviewItemRowBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return MarkPreviewHolder(binding)
    }

    fun replaceItems(newData: List<ClassStudent>) {
        items.clear()          // clear old list
        items.addAll(newData)  // add new items
        notifyDataSetChanged() // refresh RecyclerView
    }

    override fun getItemCount() = items.size


    inner class MarkPreviewHolder(private val binding: MarkPreviewItemRowBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(student: ClassStudent) {
            binding.name.text = student.name
            binding.tvReg.text = "Reg No. ${student.reg_no ?: ""}"
            binding.grade.text = student.obtain_grade ?: ""
            // This is only a first value, because the branches below always overwrite the mark
            // text.
            binding.mark.text = student.obtain_grade
            // A null field shows NA, but a value made only of spaces trims to empty text instead.
            binding.tvAttendanceRemark.text = student.attendanceRemark?.trim() ?: "NA"
            binding.tvMarkSheetRemark.text = student.marksheet_remarks?.trim() ?: "NA"
            binding.tvPromotedRemark.text = student.promoted_remarks?.trim() ?: "NA"
            binding.tvTotalAttendance.text = student.total_attendance?.trim() ?: "NA"
            binding.tvTotalWorkingDays.text = student.total_working_days?.trim() ?: "NA"
            ImageUtils.loadCircleImage(binding.userPic, student.avatar, 200)

            // A mark of -1 means none was entered. For example, obtained_mark_info 42 with mark -1
            // shows 42, and mark 35 shows 35 whatever the info holds. When both are -1, the text
            // is empty.
            if (student.obtained_mark_info > -1 && student.mark == -1f) {
                binding.mark.text = AppTextUtils.formatFloat(student.obtained_mark_info)
            } else if (student.mark > -1) {
                binding.mark.text = AppTextUtils.formatFloat(student.mark)
            } else {
                binding.mark.text = ""
            }
        }
    }
}
