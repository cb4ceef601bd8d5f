/*
 * Shows media attached to a creation screen as square tiles. An entry with id -1 is a camera tile
 * that asks the screen to add media. Types 2 and 4 show a file-type icon, and other types show a
 * Glide preview, with a play badge for type 3. Tapping a tile opens images in ShowImages and other
 * media through FileUtils, by URL or by file path. Delete either hands a saved remote item back to
 * the screen or removes the entry from the screen's mediaList and redraws.
 */
package com.bramebex.adapters

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bramebex.R
import com.bramebex.activities.creation.ActivityCreationView
import com.bramebex.activities.show_images.ShowImages
import com.bramebex.databinding.CreationMediaItemRowBinding
import com.bramebex.models.LogMedia
import com.bramebex.utils.AppCompactUtils
import com.bramebex.utils.FileUtils
import com.bramebex.utils.isScopedStoragePath

/**
 * Reads and edits the list owned by creationView directly, so the count and each binding follow
 * mediaList as it is at bind time.
 */
class CreationMediaAdapter(private val creationView: ActivityCreationView) :
    RecyclerView.Adapter<CreationMediaAdapter.MediaHolder>() {

    inner class MediaHolder(private val binding: CreationMediaItemRowBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Sets each tile to twice size_60 in both directions, once per holder. This overrides the
         * XML size and relies on inflate with a parent to have supplied non-null layoutParams.
         */
        init {
            binding.root.layoutParams.width =
                binding.thumb.resources.getDimensionPixelSize(R.dimen.size_60) * 2
            binding.root.layoutParams.height =
                binding.thumb.resources.getDimensionPixelSize(R.dimen.size_60) * 2
        }

        fun bind(logMedia: LogMedia) {
            // Holders are recycled, so the badge is hidden first and only type 3 turns it back on.
            // Without this, a tile reused from a video would keep its play icon.
            binding.playIcon.visibility = View.GONE
            // An id of -1 marks the camera tile used to add new media
            if (logMedia.id == -1) {
                val padding = binding.thumb.resources.getDimensionPixelSize(R.dimen.size_25)
                binding.deleteIcon.visibility = View.GONE
                binding.thumb.scaleType = ImageView.ScaleType.CENTER
                binding.thumb.setPadding(padding, padding, padding, padding)
                // Cancels any Glide load still pending from this holder's previous item, so that
                // load cannot replace the camera icon after it is set.
                Glide.with(binding.thumb.context.applicationContext).clear(binding.thumb)
                binding.thumb.setImageResource(R.drawable.ic_camera_icn)
            } else {
                // Restores clickability that the local-delete branch turns off, in case this
                // holder is being reused.
                binding.deleteIcon.isClickable = true
                binding.deleteIcon.visibility = View.VISIBLE

                // Media types 2 and 4 show a file-type icon instead of a preview
                if (logMedia.mediaType == 4 || logMedia.mediaType == 2) {
                    val padding = binding.thumb.resources.getDimensionPixelSize(R.dimen.size_25)
                    binding.thumb.scaleType = ImageView.ScaleType.CENTER
                    binding.thumb.setPadding(padding, padding, padding, padding)

                    Glide.with(binding.thumb.context.applicationContext)
                        .load(FileUtils.getFileIconResource(logMedia.name))
                        .apply(RequestOptions().fitCenter().dontAnimate())
                        .into(binding.thumb)
                } else {
                    // Clears the size_25 padding a recycled icon tile may have left, so previews
                    // fill the tile.
                    binding.thumb.setPadding(0, 0, 0, 0)
                    binding.thumb.scaleType = ImageView.ScaleType.CENTER_CROP
                    // The preview is decoded at most 768 by 1024, and the placeholder shows until
                    // it loads.
                    Glide.with(binding.thumb.context.applicationContext)
                        .load(logMedia.path)
                        .apply(
                            RequestOptions().fitCenter().dontAnimate()
                                .placeholder(R.drawable.image_placeholder).override(768, 1024)
                        )
                        .into(binding.thumb)
                    if (logMedia.mediaType == 3) {
                        binding.playIcon.visibility = View.VISIBLE
                    }
                }
            }

            // The listener is reset on every bind so it captures this bind's logMedia. The tile is
            // faded and disabled before acting, which blocks repeat taps.
            binding.thumb.setOnClickListener {
                AppCompactUtils.disableWithFade(it)
                if (logMedia.id == -1) {
                    creationView.updateView()
                } else {
                    when (logMedia.mediaType) {
                        // Images open in the in-app gallery viewer
                        1 -> {
                            // Builds a one-entry gallery using the keys ShowImages reads
                            // (image_name, media_type, is_download). The viewer opens at position
                            // 0 with sharing turned off.
                            val imageGallery = ArrayList<HashMap<String, String>>()
                            val temp = HashMap<String, String>()
                            temp["image_name"] = logMedia.path
                            temp["media_type"] = "1"
                            temp["is_download"] = "0"
                            imageGallery.add(temp)
                            val mBundle = Bundle()
                            mBundle.putSerializable("gallery", imageGallery)
                            it.context.startActivity(
                                Intent(
                                    it.context,
                                    ShowImages::class.java
                                ).putExtra("position", 0)
                                    .putExtra("allow_sharing", false)
                                    .putExtras(mBundle)
                            )
                        }

                        else -> {
                            // Paths starting with "https:" open by URL, with the download flag
                            // true only when is_download is 1. Local paths that pass the
                            // content-resolver scoped-storage check also open through openUrl,
                            // with download off. All other local paths go to viewFile with their
                            // mime type.
                            if (logMedia.path.startsWith("https:")) {
                                FileUtils.openUrl(
                                    it.context,
                                    logMedia.path,
                                    logMedia.mimeType,
                                    logMedia.mediaType,
                                    logMedia.is_download == 1
                                )
                            } else {
                                if (logMedia.path.isScopedStoragePath(it.context.contentResolver)) {
                                    FileUtils.openUrl(
                                        it.context,
                                        logMedia.path,
                                        logMedia.mimeType,
                                        logMedia.mediaType,
                                        false
                                    )
                                } else {
                                    FileUtils.viewFile(
                                        it.context,
                                        logMedia.path,
                                        logMedia.mimeType
                                    )
                                }
                            }
                        }
                    }
                }
            }

            binding.deleteIcon.setOnClickListener {
                // Only an item with a positive id and a path starting with "https" goes to
                // onMediaUpdated, leaving its removal to the screen. Anything else is removed
                // here: the icon is disabled against double taps, the first equal entry is dropped
                // from mediaList, and every tile is rebound because positions shift.
                if (logMedia.id > 0 && logMedia.path.startsWith("https")) {
                    creationView.onMediaUpdated(logMedia)
                } else {
                    it.isClickable = false
                    creationView.mediaList.remove(logMedia)
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaHolder {
        val binding =
            CreationMediaItemRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MediaHolder(binding)
    }

    /**
     * The count is read live from the screen's list, so removals made at the delete icon are
     * reflected on the next layout.
     */
    override fun getItemCount(): Int = creationView.mediaList.size

    override fun onBindViewHolder(holder: MediaHolder, position: Int) {
        holder.bind(creationView.mediaList[position])

    }
}
