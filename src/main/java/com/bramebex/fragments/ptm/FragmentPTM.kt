/*
 * Shows PTM records for a class section in two switchable tabs, with a class filter, a create
 * button, deletion and a signature popup. When the view is ready, users whose role is not 5 first
 * load class sections through ApiRequest. That picks the filter and then calls onRefresh; role-5
 * users refresh at once using the selected student's section and id. onRefresh asks PTMViewModel
 * for the list, and its LiveData drives onResultChanged, which stores the server tabs, labels the
 * two tab buttons and gives the chosen tab's list to PTMAdapter. The fragment passes itself to
 * PTMAdapter and implements PTMView for deletion, signatures, student lists and the current tab.
 */
package com.bramebex.fragments.ptm

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bramebex.R
import com.bramebex.activities.ptm.ActivityAddPtm
import com.bramebex.activities.ptm.ActivityPtmStudentList
import com.bramebex.adapters.PTMAdapter
import com.bramebex.common.MultiSchoolInfo
import com.bramebex.common.SpecificationInfo
import com.bramebex.common.StudentInfo
import com.bramebex.customViews.EduTextView
import com.bramebex.databinding.FragmentPtmBinding
import com.bramebex.datalayer.model.ApiResult
import com.bramebex.datalayer.model.PtmData
import com.bramebex.datalayer.model.PtmDataResult
import com.bramebex.datalayer.model.PtmTab
import com.bramebex.datalayer.model.SignRecord
import com.bramebex.datalayer.repo.PtmRepoImp
import com.bramebex.fragments.BaseHomeFragment
import com.bramebex.models.Specification
import com.bramebex.networkOperations.ApiRequest
import com.bramebex.networkOperations.Connectivity
import com.bramebex.preferences.UserInfo
import com.bramebex.retrofit.Resource
import com.bramebex.utils.AppToast
import com.bramebex.utils.ImageUtils
import com.bramebex.utils.UiUtils
import com.google.android.material.bottomsheet.BottomSheetDialog

class FragmentPTM : BaseHomeFragment(), SwipeRefreshLayout.OnRefreshListener, PTMView {
    private var binding: FragmentPtmBinding? = null
    /**
     * Created on first use, so setupRecyclerView, refreshList and the delete path all share one
     * instance.
     */
    private val adapter by lazy { createAdapter() }
    /**
     * Server tabs from the last successful non-empty load, reset to null on every other Success;
     * index 0 is labelled on upcomingText and index 1 on previousText.
     */
    private var tabs: List<PtmTab>? = null
    private var emptyView: View? = null
    private var emptyTextView: TextView? = null
    private val specifications = ArrayList<Specification>()
    private val viewModel by lazy { createViewModel() }
    private var selectedSpecification: Specification? = null
    /**
     * 1 means the previousText tab (tabs[1]); any other value, including the default 2, shows
     * tabs[0].
     */
    private var selectedTab = 2
    /**
     * The same PtmRepoImp instance is given for both factory arguments; the provider scopes the
     * view model to this fragment.
     */
    private fun createViewModel() = PtmRepoImp().let {
        ViewModelProvider(this, PTMViewModelFactory(it, it)).get(PTMViewModel::class.java)
    }


    /**
     * Shows the empty placeholder only when the adapter holds no rows.
     */
    private fun updateEmptyState() {
        emptyTextView?.text = getString(R.string.record_not_found)
        emptyView?.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
    }


    /**
     * On a Success whose ApiResult reports success, removes the item from the adapter and from
     * tabs[0]'s list and shows the server message; otherwise redraws the item's row and shows the
     * server message or a fallback internet error.
     */
    private fun onDeleteResult(item: PtmData, resource: Resource<ApiResult>) {
        if (resource is Resource.Success<*> && ((resource.data as? ApiResult)?.success
                ?: false)
        ) {
            val it = resource.data!!
            adapter.getPtmList().remove(item)
            adapter.notifyDataSetChanged()
            AppToast.showToastTextOnUiThread(requireContext(), it.message)
            tabs?.get(0)?.list?.remove(item)
        } else {
            adapter.notifyItemChanged(adapter.getPtmList().indexOf(item))
            AppToast.showToastTextOnUiThread(
                requireContext(),
                resource.message ?: getString(R.string.internet_error)
            )
        }
    }


    /**
     * Callback for the class-section request; it can arrive after the view is gone, hence the
     * isViewDestroyed check.
     */
    private fun onClassSectionsLoaded(view: View, status: Boolean, response: Any?) {
        if (isViewDestroyed) {
            return
        }
        if (status) {
            // The singleton is cleared before getInstance is given the new response; a null
            // response is parsed as "[]".
            SpecificationInfo.clearInstance()
            val specificationInfo = SpecificationInfo.getInstance(response as String? ?: "[]")
            specifications.clear()
            specifications.addAll(specificationInfo.specifications as ArrayList<Specification>)
            selectedSpecification = (specificationInfo.selectedSpecification)
            // The filter label becomes visible only once sections are loaded, showing the default
            // specification, and the list is then loaded for it.
            binding?.filterText?.visibility = View.VISIBLE
            binding?.filterText?.text = (selectedSpecification.toString())
            onRefresh()
        } else
            AppToast.showSnackbarMessage(view, response as String? ?: "[]")
    }

    /**
     * The create button shows only when the server's is_post is 1 and the user's role is not 5;
     * for example, role 3 with is_post 0 hides it.
     */
    private fun updateCreateIcon(data: Int) {
        binding?.createIcon?.visibility =
            if (UserInfo.getInstance(requireContext()).roleId == 5 || data != 1) View.GONE else View.VISIBLE
    }


    /**
     * Wires the swipe, tab, create and filter listeners; the empty-state views are found by id on
     * the inflated root.
     */
    private fun bindViews() {
        emptyView = binding?.root?.findViewById(R.id.llEmptyView)
        emptyTextView = binding?.root?.findViewById(R.id.tvNoRecord)
        binding?.swipeRefresh?.setOnRefreshListener(this)
        binding?.previousText?.setOnClickListener(::onFirstTabClicked)
        binding?.upcomingText?.setOnClickListener(::onSecondTabClicked)
        binding?.createIcon?.setOnClickListener(::onAddClicked)
        binding?.filterText?.setOnClickListener(::onFilterClicked)
    }


    /**
     * Selects the previousText tab (tabs[1]) and restyles both buttons, then refills the list from
     * the cached tabs without a network call.
     */
    private fun onFirstTabClicked(view: View) {
        selectedTab = 1
        binding?.previousText?.setTextColor(Color.WHITE)
        binding?.upcomingText?.setTextColor(Color.BLACK)
        binding?.previousText?.setBackgroundResource(R.drawable.rounded_active)
        binding?.upcomingText?.setBackgroundResource(0)
        refreshList()
    }


    /**
     * Selects the upcomingText tab (tabs[0]); mirrors onFirstTabClicked.
     */
    private fun onSecondTabClicked(view: View) {
        selectedTab = 2
        binding?.previousText?.setTextColor(Color.BLACK)
        binding?.upcomingText?.setTextColor(Color.WHITE)
        binding?.previousText?.setBackgroundResource(0)
        binding?.upcomingText?.setBackgroundResource(R.drawable.rounded_active)
        refreshList()
    }


    private fun onAddClicked(view: View) {

        // The button is dimmed and disabled to block repeated taps.
        UiUtils.dimAndDisable(view)

        val intent = Intent(requireContext(), ActivityAddPtm::class.java)
        // Any RESULT_OK that comes back triggers a reload in onActivityResult.
        startActivityForResult(intent, 10116)
    }


    private fun onFilterClicked(view: View) {
        showClassPicker()
    }


    private fun updateTabTitles() {
        // Needs at least two tabs; with fewer, the button labels keep their previous text.
        if (tabs?.size ?: 0 > 1) {
            binding?.upcomingText?.text = tabs?.get(0)?.name
            binding?.previousText?.text = tabs?.get(1)?.name
        }
    }

    /**
     * Kept so a second filter tap while the sheet is open is ignored, and so a list tap can
     * dismiss it.
     */
    private var classPickerDialog: BottomSheetDialog? = null
    /**
     * Starts at 0, so picking the first row before any other row does not reload.
     */
    private var selectedClassIndex = 0
    private fun showClassPicker() {
        if (classPickerDialog?.isShowing == true) {
            return
        }

        val sheetView = layoutInflater.inflate(R.layout.bottomsheet_listview_layout, null)
        val bottomList = sheetView.findViewById<ListView>(R.id.mBottomList)

        // ArrayAdapter renders each Specification with toString, the same text used for the filter
        // label.
        bottomList?.adapter = ArrayAdapter(
            mContext, R.layout.bottomsheet_list_row,
            specifications
        )

        sheetView.findViewById<EduTextView>(R.id.cancel)?.setOnClickListener(::onPickerCancelClicked)
        bottomList?.setOnItemClickListener(::onClassPicked)
        classPickerDialog = BottomSheetDialog(mContext)
        classPickerDialog?.setContentView(sheetView)
        classPickerDialog?.show()
    }


    private fun onPickerCancelClicked(view: View) {
        if (classPickerDialog?.isShowing == true) {
            classPickerDialog?.dismiss()
        }
    }


    private fun onClassPicked(parent: AdapterView<*>, view: View, position: Int, id: Long) {

        if (classPickerDialog?.isShowing == true) {
            classPickerDialog?.dismiss()
        }

        // Picking the current row again only closes the sheet; a new row clears the list at once
        // and reloads for that class section.
        if (selectedClassIndex != position) {
            selectedClassIndex = position
            selectedSpecification = specifications[position]
            binding?.filterText?.text = selectedSpecification.toString()
            adapter.replaceItems(ArrayList())
            onRefresh()
        }
    }

    private fun refreshList() {

        // With fewer than two tabs, the adapter keeps whatever it already showed.
        if ((tabs?.size ?: 0) < 2)
            return

        // Maps selectedTab to a tabs index: 1 gives 1, and 2 gives 0; a missing list becomes
        // empty.
        val index = if (selectedTab == 1) 1 else 0
        adapter.replaceItems(tabs?.getOrNull(index)?.list ?: ArrayList())
        updateEmptyState()

    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed.
        viewModel.getLiveData().observe(viewLifecycleOwner, ::onResultChanged)
    }


    private fun onResultChanged(resource: Resource<PtmDataResult>) {
        // Only Loading leaves the swipe spinner on; every other state turns it off at the end.
        var refreshing = false
        when (resource) {
            is Resource.Loading -> refreshing = true
            is Resource.Error -> {
                emptyView?.visibility = View.VISIBLE
                emptyTextView?.text = resource.message
            }
            is Resource.Success<*> -> {
                val result = resource.data
                // Cleared first, so a failed or empty response leaves no stale tabs for tab clicks
                // to show.
                tabs = null
                if (result?.success == true && result.result != null && !result.result.isNullOrEmpty()) {
                    emptyView?.visibility = View.GONE
                    tabs = result.result
                    // A missing isDelete counts as 0.
                    adapter.setDeleteMode(result.isDelete ?: 0)
                    updateTabTitles()
                    refreshList()
                } else {
                    emptyView?.visibility = View.VISIBLE
                    // A successful but empty result shows the generic not-found text; a failed one
                    // shows the server message.
                    if (result?.success == true)
                        emptyTextView?.text = getString(R.string.record_not_found)
                    else
                        emptyTextView?.text = result?.message
                }
                // Runs for both branches; a missing is_post counts as 0 and hides the button.
                updateCreateIcon(result?.is_post ?: 0)
            }
            else -> tabs = null
        }

        binding?.swipeRefresh?.isRefreshing = refreshing
    }


    private fun setupRecyclerView() {
        binding?.recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        binding?.recyclerView?.adapter = adapter
    }

    /**
     * The delete result is observed on its own LiveData, separate from the list LiveData.
     */
    override fun deletePtm(ptm: PtmData) {
        viewModel.deletePtm(ptm).observe(viewLifecycleOwner) { onDeleteResult(ptm, it) }
    }

    /**
     * Role 5 reads the selected student's class, and the !! throws if no student is selected;
     * other roles use the filter choice, or an empty string before sections load.
     */
    fun getClassName(): String {
        return if (homeActivity.userInfo.roleId == 5) {
            StudentInfo.getInstance(homeActivity.userInfo).selectedStudent!!.class_name.toString()
        } else {
            selectedSpecification?.class_name?.toString() ?: ""
        }
    }

    companion object {
        /**
         * Sets the content to 90% of screen width, so 1080 px becomes 972 px. Touches outside do
         * not close the dialog, and the transparent window background leaves only the layout's own
         * drawing visible.
         */
        fun showSignDialog(context: Context, signUrl: String, name: String) {
            val promptsView = View.inflate(context, R.layout.dialog_show_ptm_sign, null)
            val displayMetrics = context.resources.displayMetrics
            val width = (displayMetrics.widthPixels * 0.9).toInt()
            promptsView.minimumWidth = width

            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(promptsView)
            dialog.setCanceledOnTouchOutside(false)

            val profilePic = dialog.findViewById<ImageView>(R.id.profilePic)
            val userName = dialog.findViewById<EduTextView>(R.id.tvUserName)
            ImageUtils.loadCroppedImage(profilePic, signUrl)

            userName?.text = name

            dialog.findViewById<View>(R.id.ivClose)?.setOnClickListener {
                dismissSignDialog(dialog, it)

            }
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }

        /**
         * Disables the close view before dismissing, so extra taps during dismissal do nothing.
         */
        private fun dismissSignDialog(dialog: Dialog, view: View) {
            view.isClickable = false
            dialog.dismiss()
        }
    }

    override fun showSignature(signRecord: SignRecord?) {
        // A null record loads an empty URL, and the name line is left blank.
        showSignDialog(requireContext(), signRecord?.sigUrl ?: "", "")
    }

    /**
     * Passes the row's PtmData plus the current section id and class name, both computed per role.
     */
    override fun openStudentList(ptm: PtmData) {
        val intent = Intent(requireContext(), ActivityPtmStudentList::class.java)
        intent.putExtra("ptm", ptm)
        intent.putExtra("class_section_id", getClassSectionId())
        intent.putExtra("class_section_name", getClassName())
        startActivity(intent)
    }

    /**
     * Returns the tab value set by the tab buttons, 2 until one is tapped.
     */
    override fun getSelectedTab(): Int {
        return selectedTab
    }


    /**
     * Uses the same role split as getClassName; this value is sent with every list request.
     */
    fun getClassSectionId(): String {
        return if (homeActivity.userInfo.roleId == 5) {
            StudentInfo.getInstance(homeActivity.userInfo).selectedStudent!!.class_section_id
                .toString()
        } else
            selectedSpecification?.class_section_id?.toString() ?: ""
    }

    /**
     * Refreshes on any OK result regardless of requestCode, which covers the add screen started
     * with 10116.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            onRefresh()
        }
    }

    private fun createAdapter() = PTMAdapter(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The PTM layout is inflated only when the app is active; otherwise the empty layout is
        // used.
        return inflater.inflate(if (UserInfo.getInstance(mContext).isAppActive) R.layout.fragment_ptm else R.layout.empty_layout, container, false)
    }

    /**
     * Called for swipe, class change, add result and the first load. Offline, it stops the spinner
     * and shows a toast instead of requesting; results arrive through onResultChanged.
     */
    override fun onRefresh() {

        if (isViewDestroyed)
            return

        if (Connectivity.isConnected(requireContext())) {

            // Only role 5 sends a student id; other roles send an empty string.
            val studentId = if (homeActivity.userInfo.roleId == 5) {
                StudentInfo.getInstance(homeActivity.userInfo).selectedStudent!!.id.toString()
            } else ""

            viewModel.getPtmList(getClassSectionId(), studentId)
        } else
        {
            binding?.swipeRefresh?.isRefreshing = false
            AppToast.showToastStringResOnUiThread(requireContext(), R.string.internet)
        }
    }

    /**
     * Observing starts before binding, and binding must come before bindViews and
     * setupRecyclerView because both read it.
     */
    override fun onViewAdded(view: View, savedInstanceState: Bundle?) {
        super.onViewAdded(view, savedInstanceState)
        observeViewModel()
        binding = FragmentPtmBinding.bind(view)
        bindViews()
        if (UserInfo.getInstance(requireContext()).roleId != 5)
            // Role 5 never sees the class filter.
            binding?.filterLayout?.visibility = View.VISIBLE
        bindViews()
        setupRecyclerView()

        if (homeActivity.userInfo.roleId != 5) {
            // Role 100 uses the current school's code from MultiSchoolInfo; other roles use their
            // own school code.
            val code =
                if (homeActivity.userInfo.roleId == 100) MultiSchoolInfo.getInstance(homeActivity.userInfo).currentSchool.school_code else homeActivity.userInfo.schoolCode
            ApiRequest.getClassSections(
                mContext,
                code,
                1000
            ) { status, response -> onClassSectionsLoaded(view, status, response) }
        } else
            onRefresh()
    }

}
