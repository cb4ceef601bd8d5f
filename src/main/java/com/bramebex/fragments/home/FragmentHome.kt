/*
 * Shows the home dashboard as a vertical list, or an empty layout when the user's app is not
 * active. onCreateView picks the layout, then the onViewAdded hook wires a RecyclerView to a
 * HomePageAdapter and starts a HomePagePresenter load, both given this fragment as their view.
 * Afterwards refreshDataList reloads, and onDataLoaded redraws the list.
 */
package com.bramebex.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bramebex.R
import com.bramebex.activities.BaseActivity
import com.bramebex.activities.homescreen.impl.HomePagePresenter
import com.bramebex.activities.homescreen.impl.IHomeView
import com.bramebex.adapters.HomePageAdapter
import com.bramebex.fragments.BaseHomeFragment
import com.bramebex.models.EduMenuItem
import com.bramebex.models.HomePageItem
import com.bramebex.preferences.UserInfo

class FragmentHome : BaseHomeFragment(), IHomeView {

    /**
     * Returned as-is by getData and never replaced, so every holder of the reference sees the same
     * contents.
     */
    private val items = ArrayList<HomePageItem>()
    private var adapter: HomePageAdapter? = null
    private var presenter: HomePagePresenter? = null

    override fun onViewAdded(view: View, savedInstanceState: Bundle?) {
        super.onViewAdded(view, savedInstanceState)
        // The dashboard cards: play cards, trending menus and a web page, from the home page data.
        val recyclerView = view.findViewById<RecyclerView>(R.id.updates)!!
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        adapter = HomePageAdapter(this)
        recyclerView.adapter = adapter
        presenter = HomePagePresenter(this)
        presenter?.loadData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The app-active flag is read on every view creation; when it is false the dashboard
        // layout is never inflated.
        return if (!UserInfo.getInstance(mContext)!!.isAppActive) {
            inflater.inflate(R.layout.empty_layout, container, false)
        }else{
            inflater.inflate(R.layout.fragment_updates, container, false)
        }
    }

    /**
     * Re-runs the same load as the first display; it does nothing while presenter is still null.
     */
    override fun refreshDataList() {
        presenter?.loadData()
    }

    override fun getData(): ArrayList<HomePageItem> {
        return items
    }

    /**
     * Redraws every row rather than computing what changed.
     */
    override fun onDataLoaded() {
        adapter?.notifyDataSetChanged()
    }

    override fun getBaseActivity(): BaseActivity {
        // Throws if the fragment is detached or its host is not a BaseActivity.
        return requireActivity() as BaseActivity
    }

    /**
     * A card's menu id opens that menu, as a tap on the landing grid does.
     */
    override fun setPosition(position: Int) {
        val item = EduMenuItem()
        // The value goes straight in as the menu id, not as a list index: position 5 opens menu 5.
        item.id = position
        homeActivity.onMenuItemClick(item)
    }
}
