/*
 * Shows classmates as rows with a name, date of birth and profile picture, and opens a profile
 * dialog when the picture is tapped. setItems replaces the whole list and redraws every row. Each
 * row is bound from the adapter's own list, so the caller's list is only read when setItems is
 * called.
 */
package com.bramebex.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bramebex.databinding.ClassmateItemRowBinding
import com.bramebex.models.ClassMate
import com.bramebex.utils.ImageUtils
import com.bramebex.utils.UiUtils

class ClassMateAdapter : RecyclerView.Adapter<ClassMateAdapter.ClassMateHolder>() {

    /**
     * Gets a fresh copy of the entries on each setItems call, so later edits to the caller's list
     * do not show until setItems runs again.
     */
    private val items = ArrayList<ClassMate>()

    inner class ClassMateHolder(private val binding: ClassmateItemRowBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(classMate: ClassMate) {
            // Only the first character is uppercased, so "ravi kumar" becomes "Ravi kumar". A null
            // name shows as blank text.
            binding.name.text = (classMate.studentName ?: "").replaceFirstChar { it.uppercase() }
            binding.tvDob.text = classMate.stuDob ?: ""
            ImageUtils.loadProfileImage(binding.userPic, classMate.profilePic)
            // A missing picture or name is passed as an empty string.
            binding.userPic.setOnClickListener {
                UiUtils.dimAndDisable(it)
                UiUtils.showProfileDialog(
                    it.context,
                    classMate.profilePic ?: "",
                    classMate.studentName ?: ""
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClassMateHolder {
        val binding =
            ClassmateItemRowBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        return ClassMateHolder(binding)
    }

    override fun onBindViewHolder(holder: ClassMateHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size


    /**
     * Clears first, so the new data replaces the old list rather than adding to it.
     * notifyDataSetChanged then rebinds every visible row.
     */
    fun setItems(data: ArrayList<ClassMate>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }
}
