/*
 * Shows classmates from ClassMatesViewModel in a three-column grid, with pull-to-refresh and an
 * empty-state view. Once the view is added, it binds the layout, wires the swipe listener, adapter
 * and observer, and then starts a first load. Each result stops the spinner and either fills the
 * adapter or shows the empty view.
 */
package com.bramebex.fragments.students

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bramebex.R
import com.bramebex.adapters.ClassMateAdapter
import com.bramebex.databinding.FragmentClassmatesBinding
import com.bramebex.fragments.BaseHomeFragment
import com.bramebex.fragments.students.vm.ClassMatesViewModel
import com.bramebex.models.ClassMateResult
import com.bramebex.networkOperations.Connectivity
import com.bramebex.preferences.UserInfo
import com.bramebex.utils.AppToast

class FragmentClassMates : BaseHomeFragment(),SwipeRefreshLayout.OnRefreshListener{

    /**
     * Created on first access, which is in observeData, and scoped to this fragment through
     * ViewModelProvider.
     */
    private val viewModel by lazy { createViewModel() }

    private val adapter by lazy { createAdapter() }

    private var binding: FragmentClassmatesBinding? = null

    private var emptyView : LinearLayout?=null
    private fun createAdapter() = ClassMateAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates empty_layout when UserInfo reports the app as not active, and
        // fragment_classmates otherwise.
        return inflater.inflate(if (!UserInfo.getInstance(mContext).isAppActive()) R.layout.empty_layout else R.layout.fragment_classmates, container, false)

    }

    private fun observeData() {
        viewModel.classMatesResults.observe(this){
            handleResult(it)
        }
    }

    /**
     * The spinner is cleared for every result. The grid is filled only when success is true and
     * result is non-null and non-empty. A null list, an empty list or a failed call all show the
     * empty view, and in those cases the adapter keeps whatever items it already had.
     */
    private fun handleResult(result: ClassMateResult) {
        binding?.swipeRefresh?.isRefreshing=false
        result.result?.let { serverResult ->
            if (result.success && serverResult.isNotEmpty()) {
                emptyView?.visibility=View.GONE
                adapter.setItems(result.result)
            }else{
                emptyView?.visibility=View.VISIBLE
            }
        }?:kotlin.run {
            emptyView?.visibility=View.VISIBLE
        }
    }

    private fun setAdapter() {
        binding?.recyclerView?.layoutManager = GridLayoutManager(requireContext(),3)
        binding?.recyclerView?.adapter=adapter
    }

    private fun createViewModel() = ViewModelProvider(this)[ClassMatesViewModel::class.java]


    /**
     * Loads only when Connectivity reports a network. When offline, it stops the spinner and shows
     * the internet snackbar on the container without calling the view model.
     */
    override fun onRefresh() {
        if (Connectivity.isConnected(requireContext())) {
            binding?.swipeRefresh?.isRefreshing = true
            viewModel.loadClassMates()
        }else {
            binding?.swipeRefresh?.isRefreshing = false
            binding?.container?.let { AppToast.showSnackbar(it, R.string.internet) }
        }
    }

    override fun onViewAdded(view: View, savedInstanceState: Bundle?) {
        super.onViewAdded(view, savedInstanceState)
        binding =  FragmentClassmatesBinding.bind(view)
        binding?.swipeRefresh?.setOnRefreshListener(this)
        emptyView=view.findViewById(R.id.llEmptyView)
        view.findViewById<TextView>(R.id.tvNoRecord)?.setText(R.string.student_record_not_found)
        setAdapter()
        observeData()
        // A direct call performs the first load, with the same connectivity check as a swipe. It
        // runs after binding, the adapter and the observer are set up.
        onRefresh()
    }
}
