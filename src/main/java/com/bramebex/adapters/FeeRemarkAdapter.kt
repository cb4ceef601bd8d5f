/*
 * Shows fee remarks as rows, each read from a map through its "remarks" and "date" keys. The list
 * passed in is used directly, so changes to it need a notify call from the caller.
 */
package com.bramebex.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bramebex.databinding.RemarksListItemRowBinding

class FeeRemarkAdapter(private val remarks: ArrayList<HashMap<String, String>>) :
    RecyclerView.Adapter<FeeRemarkAdapter.RemarkHolder>() {

    class RemarkHolder(private val binding: RemarksListItemRowBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * A missing key shows as blank text rather than failing the bind.
         */
        fun bindRemark(hashMap: HashMap<String, String>) {
            binding.tvItem.text = hashMap["remarks"] ?: ""
            binding.tvDate.text = hashMap["date"] ?: ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RemarkHolder {
        val binding =
            RemarksListItemRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RemarkHolder(binding)
    }

    override fun getItemCount(): Int = remarks.size

    override fun onBindViewHolder(holder: RemarkHolder, position: Int) {
        holder.bindRemark(remarks[position])
    }
}
