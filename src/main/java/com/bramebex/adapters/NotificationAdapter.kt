/*
 * Shows notifications as cards. Each card shows a formatted time, a bold title from the data map's
 * "title" and a description from "sub_title". Unread cards are light blue and read cards are
 * white. Tapping a card marks its model read, passes it to cardClicked and rebinds that card so
 * the colour updates. Any error during binding is caught and printed, so the row keeps whatever
 * was set before the failure.
 */
package com.bramebex.adapters

import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bramebex.R
import com.bramebex.customViews.EduTextView
import com.bramebex.databinding.NotificationRowBinding
import com.bramebex.fragments.notification.NotificationModel
import com.bramebex.utils.TimeUtils

class NotificationAdapter(
    private val dataList: ArrayList<NotificationModel>,
    private val cardClicked: (NotificationModel) -> Unit
) :
    RecyclerView.Adapter<NotificationAdapter.NotificationHolder>() {

    /**
     * Title and name are wrapped in strong tags so they render bold. The name goes on a second
     * line only when it is non-empty, and onBindViewHolder always passes "", so only the title
     * shows. The description is set as plain text.
     */
    private fun setTitleAndDescription(
        tvTitle: EduTextView,
        tvDescription: EduTextView,
        name: String,
        title: String,
        subtitle: String
    ) {
        val styledName = "<html><strong> $name </strong></html>"
        val styledTitle = "<html><strong> $title </strong></html>"
        // From Android N on, the flag-taking fromHtml overload is used. Older versions fall back
        // to the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvTitle.text = if (name.isNotEmpty()) TextUtils.concat(
                Html.fromHtml(styledTitle, Html.FROM_HTML_MODE_COMPACT),
                "\n",
                Html.fromHtml(styledName, Html.FROM_HTML_MODE_COMPACT)
            ) else Html.fromHtml(styledTitle, Html.FROM_HTML_MODE_COMPACT)

        } else {
            tvTitle.text =
                if (name.isNotEmpty()) TextUtils.concat(Html.fromHtml(styledTitle), "\n", Html.fromHtml(styledName)) else Html.fromHtml(
                    styledTitle
                )
        }
        tvDescription.text = subtitle
    }

    class NotificationHolder(val binding: NotificationRowBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onBindViewHolder(holder: NotificationHolder, position: Int) {
        try {
            val model: NotificationModel = dataList[position]
            val d = model.data

            holder.binding.tvTime.text = TimeUtils.formatTimestamp(model.message)
            holder.binding.notificationCard.setCardBackgroundColor(
                if (model.isRead) Color.WHITE else Color.parseColor(
                    "#E2EEF8"
                )
            )

            // The cast is to a nullable String, so a missing key becomes "". A value of another
            // type throws here, and the catch below ends the bind with the title and description
            // left unchanged.
            val subtitle = d["sub_title"] as String? ?: ""
            val writtenBy = d["title"] as String? ?: ""

            setTitleAndDescription(
                holder.binding.tvTitle,
                holder.binding.tvDescription,
                "",
                writtenBy,
                subtitle
            )


            // isRead is set on the model object held in dataList, so the change survives
            // rebinding. The position is read at click time, so the correct card is refreshed even
            // if items have moved since binding.
            holder.binding.root.setOnClickListener {
                model.isRead = true
                cardClicked(model)
                notifyItemChanged(holder.absoluteAdapterPosition)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationHolder {
        return NotificationHolder(
            NotificationRowBinding.bind(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.notification_row, parent, false)
            )
        )
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
