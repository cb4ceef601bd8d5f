/*
 * Shows each JSONObject in a fee array as a row with head name, paid and unpaid text. The item
 * count is the array length, and a key that is missing shows as empty text.
 */
package com.bramebex.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bramebex.databinding.HeadFeeItemRowBinding
import org.json.JSONArray
import org.json.JSONObject

/**
 * The array is kept by reference; the adapter has no method to replace it.
 */
class StudentFeeAdapter(
    private val feeArray: JSONArray
) : RecyclerView.Adapter<StudentFeeAdapter.FeeHolder>() {
    class FeeHolder(val binding: HeadFeeItemRowBinding) : RecyclerView.ViewHolder(binding.getRoot()) {
        fun bindFee(`object`: JSONObject) {
            binding.headName.setText(`object`.optString("head_name", ""))
            binding.paidText.setText(`object`.optString("paid", ""))
            binding.unpaidText.setText(`object`.optString("unpaid", ""))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeeHolder {
        val binding: HeadFeeItemRowBinding =
            HeadFeeItemRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)
        return FeeHolder(binding)
    }

    override fun onBindViewHolder(holder: FeeHolder, position: Int) {
        // If an element is not a JSONObject, the exception is swallowed, and the recycled holder
        // keeps whatever text it showed before.
        try {
            val `object`: JSONObject = feeArray.getJSONObject(position)
            holder.bindFee(`object`)
        } catch (e: Exception) {
        }
    }

    override fun getItemCount(): Int {
        return feeArray.length()
    }
}
