/*
 * Landing fragment that shows the user's profile, a full-screen background and a two-column menu
 * grid. For role 5 it shows the selected student's details instead. The host supplies menu items
 * through setHomePageItems and a click listener through setOnMenuItemClickListener. The go-home
 * text and setPosition both pass selections to that listener. The view binding exists only after
 * onViewAdded, so every binding access is null-safe.
 */
package com.bramebex.activities.homescreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bramebex.R
import com.bramebex.activities.BaseActivity
import com.bramebex.activities.homescreen.impl.IHomeView
import com.bramebex.adapters.MenuAdapter
import com.bramebex.common.EduApplication
import com.bramebex.common.StudentInfo
import com.bramebex.databinding.FragmentLandingBinding
import com.bramebex.fragments.BaseHomeFragment
import com.bramebex.models.EduMenuItem
import com.bramebex.preferences.UserInfo
import com.bramebex.utils.ImageUtils
import com.bramebex.utils.OnMenuItemClickListener

class FragmentLanding : BaseHomeFragment(), IHomeView {
    /**
     * Null until onViewAdded binds the inflated view.
     */
    private var binding: FragmentLandingBinding? = null
    private var listener: OnMenuItemClickListener? = null
    private var items = ArrayList<EduMenuItem>()
    /**
     * Resolved on first access, so UserInfo is not looked up until bindUserInfo runs.
     */
    private val userInfoLazy = lazy {
        UserInfo.getInstance(EduApplication.getContext())
    }

    private val userInfo: UserInfo get() = userInfoLazy.value

    /**
     * Disables the tapped view so repeated taps cannot fire again; nothing here re-enables it. It
     * then sends the first home item, or an empty EduMenuItem when no items were set.
     */
    private fun onButtonClicked(view: View) {
        view.isClickable = false
        listener?.onMenuItemClick(if (items.isNotEmpty()) items.first() else EduMenuItem())
    }

    private fun bindUserInfo() {
        binding?.nameText?.text = userInfo.name
        binding?.schoolNameText?.text = userInfo.schoolName
        binding?.avatar?.let { ImageUtils.loadProfileImage(it, userInfo.avatar) }
        if (userInfo.roleId == 5) {
            //is a parent
            val student = StudentInfo.getInstance(userInfo).selectedStudent
            //set details of selected child
            binding?.avatar?.let { ImageUtils.loadProfileImage(it, if (student.avatar.startsWith("http")) student.avatar else userInfo.avatar) }
            binding?.nameText?.text =
                student.name + "\n " + getString(R.string.label_class) + ": " + student.class_name
            binding?.roleText?.text = "Parent Name: " + userInfo.name
        } else {
            // A designation of three characters or fewer hides the role line. For example, "HOD"
            // (length 3) hides it and "Teacher" shows it.
            if (userInfo.designation.length > 3) {
                binding?.roleText?.text = "Designation: " + userInfo.designation
            } else binding?.roleText?.visibility = View.GONE
        }
    }

    /**
     * Nothing to reload here; this only satisfies IHomeView.
     */
    override fun onDataLoaded() {
        return
    }

    /**
     * Sends an item that carries only the menu id. Nothing happens if no listener is set yet.
     */
    override fun setPosition(menu_id: Int) {
        listener?.let {
            val item = EduMenuItem()
            item.id = menu_id
            it.onMenuItemClick(item)
        }
    }

    /**
     * Returns a new empty list, not the held items.
     */
    override fun getData(): ArrayList<EduMenuItem> {
        return ArrayList()
    }

    /**
     * Throws if the fragment is detached or if the host is not a BaseActivity.
     */
    override fun getBaseActivity(): BaseActivity {
        return requireActivity() as BaseActivity
    }

    /**
     * Refills the existing list rather than replacing it, because the adapter created in
     * onViewAdded holds that same list reference.
     */
    fun setHomePageItems(homePageItems: ArrayList<EduMenuItem>) {
        items.clear()
        items.addAll(homePageItems)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_landing, container, false)
    }

    override fun onViewAdded(view: View, savedInstanceState: Bundle?) {
        super.onViewAdded(view, savedInstanceState)
        binding = FragmentLandingBinding.bind(view)

        // Scales the background to the screen size and centre-crops it. The request uses the
        // application context, so it follows the application's lifecycle, not this fragment's.
        val widthPixels = resources.displayMetrics.widthPixels
        val heightPixels = resources.displayMetrics.heightPixels
        binding?.background?.let {
            Glide.with(mContext.applicationContext).load(R.drawable.splash_bg).apply(
                RequestOptions()
                .centerCrop()
                .override(widthPixels, heightPixels)
            ).into(it)
        }
        bindUserInfo()
        binding?.recyclerView?.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding?.recyclerView?.adapter = MenuAdapter(this, items)
        binding?.goHomeText?.setOnClickListener(::onButtonClicked)
    }

    /**
     * Until this is called, taps reach no listener, but onButtonClicked still disables the tapped
     * view.
     */
    fun setOnMenuItemClickListener(onMenuItemClickListener: OnMenuItemClickListener) {
        listener = onMenuItemClickListener
    }
}
