/*
 * Shows a list of KeyValue pairs as two-column key and value rows. A null key or value is shown as
 * empty text. The adapter keeps the list it is given and has no method to update it, so rows
 * change only if that list changes and the view rebinds.
 */
package com.bramebex.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bramebex.databinding.VehicleInfoRowBinding
import com.bramebex.models.KeyValue

/**
 * The count and the rows follow this list's current size and contents at each bind.
 */
class VehicleInfoAdapter(private val items: ArrayList<KeyValue>) :
    RecyclerView.Adapter<VehicleInfoAdapter.VehicleHolder>() {
    inner class VehicleHolder(val binding: VehicleInfoRowBinding) : RecyclerView.ViewHolder(binding.getRoot()) {
        /**
         * Each null field is replaced with an empty string so recycled rows never keep old text.
         */
        fun bindKeyValue(keyValue: KeyValue) {
            binding.key.setText(if (keyValue.key != null) keyValue.key else "")
            binding.value.setText(if (keyValue.value != null) keyValue.value else "")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleHolder {
        val binding: VehicleInfoRowBinding =
            VehicleInfoRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)
        return VehicleHolder(binding)
    }

    override fun onBindViewHolder(holder: VehicleHolder, position: Int) {
        val keyValue: KeyValue = items.get(position)
        holder.bindKeyValue(keyValue)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
