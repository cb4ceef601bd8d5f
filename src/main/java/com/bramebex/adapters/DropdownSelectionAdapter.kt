/*
 * Lists KeyValue entries as single text rows showing each value, and reports the tapped entry to
 * the listener. The row layout must have a TextView as its root, because onCreateViewHolder casts
 * the inflated view to one.
 */
package com.bramebex.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bramebex.R
import com.bramebex.models.KeyValue

class DropdownSelectionAdapter(
    private val fieldsList: ArrayList<KeyValue>,
    private val onItemSelectionListener: OnItemSelectionListener
) : RecyclerView.Adapter<DropdownSelectionAdapter.DropdownHolder>() {

    interface OnItemSelectionListener {
        fun onItemSelected(item: KeyValue)
    }

    inner class DropdownHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DropdownHolder {
        val textView = LayoutInflater.from(parent.context).inflate(
            R.layout.bottomsheet_list_row,
            parent,
            false
        ) as TextView
        return DropdownHolder(textView)
    }

    override fun getItemCount(): Int = fieldsList.size

    override fun onBindViewHolder(holder: DropdownHolder, position: Int) {
        val item = fieldsList[position]
        holder.textView.text = item.value

        holder.textView.setOnClickListener {
            // Turns the row off on the first tap so a quick second tap is not reported twice.
            // Setting the click listener on the next bind makes the row clickable again.
            it.isClickable = false
            onItemSelectionListener.onItemSelected(item)
        }
    }
}
