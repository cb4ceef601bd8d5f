/*
 * Shows PtmData rows in a RecyclerView, with one of two row layouts chosen by the role id read
 * once when the adapter is built. For role 5, a row shows a signature thumbnail and an optional
 * remark, and only when its sign record has status 1. For other roles, a row shows attended/total
 * counts, opens the student list on tap, and shows a delete icon in delete mode on tab 2. Each tap
 * goes through a companion helper that dims and disables the tapped view and then calls PTMView.
 * Delete first asks for confirmation, then shows the row's progress bar until the list is
 * replaced.
 */
package com.bramebex.adapters

import android.content.DialogInterface
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bramebex.R
import com.bramebex.common.EduApplication
import com.bramebex.customViews.CustomTypefaceSpan
import com.bramebex.databinding.PtmItemRowBinding
import com.bramebex.datalayer.model.PtmData
import com.bramebex.font.CustomTypeFace
import com.bramebex.fragments.ptm.PTMView
import com.bramebex.preferences.UserInfo
import com.bramebex.utils.AppCompactUtils
import com.bramebex.utils.ImageUtils
import com.bramebex.utils.TimeUtils
import com.bramebex.utils.UiUtils

class PTMAdapter(private val ptmView: PTMView) : RecyclerView.Adapter<PTMAdapter.PtmHolder>() {
    /**
     * The adapter's own backing list; getPtmList hands out this same instance.
     */
    private val items = java.util.ArrayList<PtmData>()
    /**
     * Only the value 1 lets delete icons appear, and only together with tab 2 in onBindViewHolder.
     */
    private var deleteMode = 0
    /**
     * Read once at construction, so a role change afterwards only shows in a new adapter.
     */
    private val userType = UserInfo.getInstance(EduApplication.getContext()).getRoleId()

    /**
     * Does not notify the adapter, so the icons change only when rows are bound again.
     */
    fun setDeleteMode(isDelete: Int) {
        deleteMode = isDelete
    }

    inner class PtmHolder(val binding: PtmItemRowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PtmHolder {
        val binding = PtmItemRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PtmHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: PtmHolder, position: Int) {
        val ptm = items[position]
        // Reset on each bind because holders are recycled and a confirmed delete turns this bar
        // on.
        holder.binding.ivProgressBar.setVisibility(View.GONE)
        holder.binding.tvTitle.text = ptm.title ?: ""
        holder.binding.tvDesc.text = ptm.description ?: ""
        holder.binding.tvDate.text = ptm.scheduleDate ?: ""
        // The day is derived from the same date string; a null date becomes an empty string.
        holder.binding.tvDay.text = TimeUtils.getDayOfDate(ptm.scheduleDate ?: "")
        // Role 5 sees the signed record instead of attendance counts
        if (userType == 5) {
            // Everything is hidden first so a recycled holder never keeps another row's signature;
            // it is shown again only for status 1.
            holder.binding.ivArrow.setVisibility(View.GONE)
            holder.binding.tvCount.setVisibility(View.GONE)
            holder.binding.tvRemark.setVisibility(View.GONE)
            holder.binding.flSign.setVisibility(View.GONE)
            val signRecord = ptm.signRecord
            if (signRecord != null) {
                if (null != signRecord.ptmStatus && signRecord.ptmStatus == 1) {
                    holder.binding.flSign.setVisibility(View.VISIBLE)
                    // A null or empty remark leaves the remark view hidden from the reset above.
                    if (null != signRecord.remarks && signRecord.remarks!!.length > 0) {
                        holder.binding.tvRemark.setVisibility(View.VISIBLE)
                        val span = SpannableStringBuilder("Remark:")
                        val tf: Typeface =
                            CustomTypeFace.getInstance(EduApplication.getContext()).boldTypeface
                        // The bold span covers only "Remark:" (0..7); with an exclusive end, the
                        // text appended after it stays regular.
                        span.setSpan(CustomTypefaceSpan(tf), 0, span.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        span.append(" " + (if (signRecord.remarks != null) signRecord.remarks else ""))
                        holder.binding.tvRemark.text = span
                    }
                    ImageUtils.loadCroppedImage(holder.binding.ivSign, signRecord.sigUrl)
                    holder.binding.flSign.setOnClickListener(View.OnClickListener {
                        onSignClick(
                            this@PTMAdapter, ptm, it
                        )
                    })
                }
            }
        } else {
            holder.binding.tvCount.setVisibility(View.VISIBLE)
            // Both conditions are checked at bind time, so a tab switch or a mode change needs a
            // rebind.
            holder.binding.ivDelete.setVisibility(if (deleteMode == 1 && ptmView.getSelectedTab() == 2) View.VISIBLE else View.GONE)
            // Missing counts show as 0, e.g. attdCount 12 with stdCount null gives "12/0".
            holder.binding.tvCount.text = "" + (if (ptm.attdCount != null) ptm.attdCount else 0) + "/" +
                    (if (ptm.stdCount != null) ptm.stdCount else 0)
            holder.itemView.setOnClickListener(View.OnClickListener {
                onItemClick(
                    this@PTMAdapter, ptm, it
                )
            })
            holder.binding.ivDelete.setOnClickListener(View.OnClickListener {
                onDeleteClick(
                    this@PTMAdapter, holder, ptm, it
                )
            })
        }
    }

    /**
     * Returns the live list, not a copy; edits made through it are not notified.
     */
    fun getPtmList(): java.util.ArrayList<PtmData> {
        return items
    }

    /**
     * Clears before copying, so the argument must not be the list returned by getPtmList, or the
     * result is empty.
     */
    fun replaceItems(ptmList: java.util.ArrayList<PtmData>) {
        items.clear()
        items.addAll(ptmList)
        notifyDataSetChanged()
    }

    /**
     * The helpers are static and receive the adapter explicitly to reach ptmView and
     * showDeleteDialog.
     */
    companion object {
        private fun onDeleteClick(adapter: PTMAdapter, holder: PtmHolder, ptm: PtmData, view: View) {
            UiUtils.dimAndDisable(view)
            adapter.showDeleteDialog(view, holder, ptm)
        }

        private fun onItemClick(adapter: PTMAdapter, ptm: PtmData, view: View) {
            UiUtils.dimAndDisable(view)
            adapter.ptmView.openStudentList(ptm)
        }

        private fun onSignClick(adapter: PTMAdapter, ptm: PtmData, view: View) {
            UiUtils.dimAndDisable(view)
            adapter.ptmView.showSignature(ptm.signRecord)
        }

        /**
         * dialog and which are not used; view is the delete icon passed on from onDeleteClick.
         */
        private fun onDeleteConfirmed(
            view: View,
            holder: PtmHolder,
            adapter: PTMAdapter,
            ptm: PtmData,
            dialog: DialogInterface?,
            which: Int
        ) {
            view.setVisibility(View.GONE)
            holder.binding.ivProgressBar.setVisibility(View.VISIBLE)
            adapter.ptmView.deletePtm(ptm)
        }
    }

    /**
     * Builds the dialog with the icon's context; the negative button has no listener and only
     * closes the dialog.
     */
    private fun showDeleteDialog(view: View, holder: PtmHolder, ptm: PtmData) {
        val builder = AlertDialog.Builder(view.context)
        builder.setTitle(R.string.are_you_sure)
        // Uses the platform alert drawable tinted with the app's orange colour.
        builder.setIcon(
            AppCompactUtils.getTintedDrawable(
                view.context,
                android.R.drawable.ic_dialog_alert,
                R.color.orange
            )
        )
        builder.setMessage(R.string.do_you_want_to_delete)
        builder.setPositiveButton(
            R.string.delete
        ) { dialog: DialogInterface?, which: Int ->
            onDeleteConfirmed(
                view,
                holder,
                this@PTMAdapter,
                ptm,
                dialog,
                which
            )
        }
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }
}
