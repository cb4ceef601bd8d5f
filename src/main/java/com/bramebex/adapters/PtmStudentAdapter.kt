/*
 * Lists PtmStudent rows and reports taps to a StudentItemClickListener. Each row shows
 * studentName, then a gray title derived from gender, then fName, followed by admission and roll
 * numbers and a profile image. A sign record with status 1 switches the row to its signature view,
 * where tapping the signature calls onStudentSelected. Otherwise the add-sign icon appears only
 * for students with isAttend 1. Row taps call onStudentAttendanceToggled only for attended
 * students who are not yet signed. updateStudents replaces the whole list and redraws.
 */
package com.bramebex.adapters

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bramebex.common.EduApplication
import com.bramebex.customViews.CustomTypefaceSpan
import com.bramebex.databinding.PtmStudentItemRowBinding
import com.bramebex.datalayer.model.PtmStudent
import com.bramebex.font.CustomTypeFace
import com.bramebex.utils.ImageUtils
import com.bramebex.utils.StringUtils
import com.bramebex.utils.UiUtils

class PtmStudentAdapter(private val listener: StudentItemClickListener) :
    RecyclerView.Adapter<PtmStudentAdapter.PtmHolder>() {
    /**
     * Private, and filled only through updateStudents.
     */
    private val students: MutableList<PtmStudent> = ArrayList()

    /**
     * Copies the elements, so later changes to ptmList do not reach the adapter.
     */
    fun updateStudents(ptmList: List<PtmStudent>) {
        students.clear()
        students.addAll(ptmList)
        notifyDataSetChanged()
    }

    inner class PtmHolder(val binding: PtmStudentItemRowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PtmHolder {
        val binding = PtmStudentItemRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PtmHolder(binding)
    }

    override fun getItemCount(): Int {
        return students.size
    }

    override fun onBindViewHolder(holder: PtmHolder, position: Int) {
        val student = students[position]
        val span = SpannableStringBuilder(
            if (student.studentName != null) student.studentName else ""
        )

        val title: String = StringUtils.getParentTitle(student.gender ?: "")

        // Padded with a space on each side, so "Ravi", a title and fName read as three separate
        // words.
        val titleSpan = SpannableString(" $title ")
        val gray = Color.parseColor("#999999")
        titleSpan.setSpan(ForegroundColorSpan(gray), 0, titleSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.append(titleSpan)

        span.append(if (student.fName != null) student.fName else "")
        holder.binding.tvName.text = span

        // A missing number becomes a blank, e.g. admNo "A12" with rollNo null gives "Adm No:A12  |
        // Roll No: ".
        holder.binding.tvRoll.text = "Adm No:" +
                (if (student.admNo != null) student.admNo else " ") +
                "  |  Roll No:" +
                (if (student.rollNo != null) student.rollNo else " ")

        ImageUtils.loadProfileImage(holder.binding.ivImage, student.studentImg)

        // Reset on each bind because holders are recycled; it is shown again only for a non-empty
        // remark.
        holder.binding.tvRemark.setVisibility(View.GONE)

        val signRecord = student.signRecord

        // Status 1 is the only value that shows the signature; any other value or a null record
        // falls to the else branch.
        if (null != signRecord && signRecord.ptmStatus == 1) {
            holder.binding.ivAddSign.setVisibility(View.GONE)
            holder.binding.flSign.setVisibility(View.VISIBLE)
            if (null != signRecord.remarks && signRecord.remarks!!.length > 0) {
                holder.binding.tvRemark.setVisibility(View.VISIBLE)
                val remarkSpan = SpannableStringBuilder("Remark:")
                val tf: Typeface =
                    CustomTypeFace.getInstance(EduApplication.getContext()).boldTypeface
                // Bold covers only the "Remark:" label; the appended text stays regular.
                remarkSpan.setSpan(CustomTypefaceSpan(tf), 0, remarkSpan.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                remarkSpan.append(" " + (if (signRecord.remarks != null) signRecord.remarks else ""))
                holder.binding.tvRemark.text = remarkSpan
            }
            ImageUtils.loadCroppedImage(holder.binding.ivSign, signRecord.sigUrl)
            holder.binding.flSign.setOnClickListener(View.OnClickListener {
                onStudentSignClick(
                    this@PtmStudentAdapter, student, it
                )
            })
        } else {
            // A null isAttend or any value other than 1 hides the add-sign icon.
            holder.binding.ivAddSign
                .setVisibility(if (student.isAttend != null && student.isAttend == 1) View.VISIBLE else View.GONE)
            holder.binding.flSign.setVisibility(View.GONE)
        }
        // Set on every row; onStudentItemClick decides whether a tap does anything.
        holder.itemView.setOnClickListener(View.OnClickListener {
            onStudentItemClick(
                student, this@PtmStudentAdapter, it
            )
        })
    }

    companion object {
        private fun onStudentSignClick(adapter: PtmStudentAdapter, student: PtmStudent, view: View) {
            UiUtils.dimAndDisable(view)
            adapter.listener.onStudentSelected(student)
        }

        private fun onStudentItemClick(student: PtmStudent, adapter: PtmStudentAdapter, view: View) {
            // Ignores signed rows and rows not marked attended, without dimming them. For example,
            // isAttend 1 with no sign record goes through, while isAttend 0 or null returns here.
            if ((null != student.signRecord && student.signRecord?.ptmStatus == 1) ||
                (student.isAttend == null || student.isAttend != 1)
            ) {
                return
            }
            UiUtils.dimAndDisable(view)
            adapter.listener.onStudentAttendanceToggled(student)
        }
    }
}
