/*
 * Lists the students of one PTM, given as the "ptm" extra, and sorts them into three tabs: all,
 * attended and not attended. onCreate reads the extra, builds the tabs and starts observing the
 * view model before it asks for the list. Each Success response replaces the students list,
 * refilters it for the selected tab and rewrites the tab counts. Tapping a student's attendance
 * action opens SignatureActivity. When it returns, the signature file is uploaded, the attendance
 * is posted, and the list is requested again so the tabs refresh.
 */
package com.bramebex.activities.ptm

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bramebex.R
import com.bramebex.activities.BaseActivity
import com.bramebex.adapters.PtmStudentAdapter
import com.bramebex.adapters.StudentItemClickListener
import com.bramebex.activities.signature.SignatureActivity
import com.bramebex.databinding.ActivityPtmStudentListBinding
import com.bramebex.datalayer.model.ApiResult
import com.bramebex.datalayer.model.PtmData
import com.bramebex.datalayer.model.PtmStudent
import com.bramebex.datalayer.model.PtmStudentListResult
import com.bramebex.datalayer.repo.PtmRepoImp
import com.bramebex.extensions.addStyledTab
import com.bramebex.extensions.applyBoldStyle
import com.bramebex.extensions.applyRegularStyle
import com.bramebex.extensions.setTabText
import com.bramebex.fragments.ptm.FragmentPTM
import com.bramebex.networkOperations.ApiRequest
import com.bramebex.retrofit.Resource
import com.bramebex.utils.AppToast
import com.google.android.material.tabs.TabLayout
import java.io.File
import unnamed.LoadingDialog

class ActivityPtmStudentList : BaseActivity() {
    /**
     * Created lazily, so the first use in observeResources builds it through createViewModel.
     */
    private val viewModel: PtmStudentListViewModel by lazy {
        createViewModel()
    }
    private val adapter: PtmStudentAdapter by lazy {
        createAdapter()
    }
    /**
     * Nullable; every view access goes through safe calls.
     */
    private var binding: ActivityPtmStudentListBinding? = null
    private var emptyView: LinearLayout? = null
    private var noRecordText: TextView? = null
    private var ptmData: PtmData? = null

    /**
     * Holds the full list from the last successful load. The adapter only ever receives this list
     * or a filtered copy of it, so switching tabs needs no new request.
     */
    private var students = ArrayList<PtmStudent>()

    private fun filterForTab(position: Int) {
        applyTabFilter(position)
    }

    private fun createAdapter(): PtmStudentAdapter {
        return PtmStudentAdapter(object : StudentItemClickListener {
            override fun onStudentSelected(student: PtmStudent?) {
                // Passes an empty string when the student or the signature URL is missing.
                FragmentPTM.showSignDialog(mContext, student?.signRecord?.sigUrl ?: "", student?.studentName ?: "")
            }

            override fun onStudentAttendanceToggled(student: PtmStudent?) {
                // The outcome is handled in onActivityResult, which reads the "student", "path"
                // and "remark" extras back from the result intent.
                startActivityForResult(Intent(mContext, SignatureActivity::class.java)
                    .putExtra("student", student), 10117)
            }
        })
    }

    private fun observeResources() {
        viewModel.getStudentList().observe(this, Observer { resource ->
            handleStudentListResource(resource)
        })
    }

    private fun handleStudentListResource(resource: Resource<*>) {
        when (resource) {
            is Resource.Loading -> {
                binding?.progressBar?.visibility = View.VISIBLE
            }

            is Resource.Success -> {
                // The cast is nullable, so a missing body falls through to the internet_error
                // message below.
                val result = resource.data as PtmStudentListResult?
                if (result?.success == true) {
                    if (!result.result.isNullOrEmpty()) {
                        // The list is cleared before it is refilled, so a reload after attendance
                        // replaces the old entries instead of adding duplicates.
                        students.clear()
                        students.addAll(result.result!!)
                        // Reapplies the tab the user is on, so a refresh keeps the current filter.
                        applyTabFilter(binding?.tabLayout?.selectedTabPosition ?: 0)
                        // These counts come from the loaded list and replace the initial labels
                        // built from ptmData.
                        updateTabCounts()
                    } else {
                        showEmptyMessage(getString(R.string.record_not_found))
                    }
                } else {
                    showEmptyMessage(result?.message ?: getString(R.string.internet_error))
                }
                binding?.progressBar?.visibility = View.GONE
            }
            else -> {
                binding?.progressBar?.visibility = View.GONE
            }
        }
    }

    private fun updateEmptyView() {
        // Tests the filtered list the adapter holds. For example, an empty Attended tab shows
        // record_not_found even when the other tabs have students.
        if (adapter.itemCount < 1) {
            showEmptyMessage(getString(R.string.record_not_found))
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    private fun setupToolbar() {
            binding?.header?.toolbar?.title = getString(R.string.ptm_participation)
            binding?.header?.toolbar?.elevation = sizes.scaleWidth(20).toFloat()
            setSupportActionBar(binding?.header?.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            binding?.header?.toolbar?.setNavigationOnClickListener { onToolbarNavigate(it) }
    }

    private fun onToolbarNavigate(view: View?) {
        onBackPressed()
    }

    private fun initViews() {
        setupToolbar()

            // Found with findViewById rather than the binding, and set before any response can
            // call showEmptyMessage.
            emptyView = findViewById(R.id.llEmptyView)
            noRecordText = findViewById(R.id.tvNoRecord)
            binding?.recyclerView?.layoutManager = LinearLayoutManager(this)
            binding?.recyclerView?.adapter = adapter

            binding?.tabLayout?.let { tabs ->
                tabs.addStyledTab(formatTabLabel(getString(R.string.all), 0), isSelect = true)
                // The opening counts come from ptmData because the student list has not loaded
                // yet.
                tabs.addStyledTab(formatTabLabel(getString(R.string.attended), ptmData?.attdCount ?: 0))
                // Not-attended is stdCount minus attdCount. For example, 30 students with 12
                // attended gives 18. A missing ptmData gives 0, so the tab shows no number.
                tabs.addStyledTab(formatTabLabel(getString(R.string.not_attended), (ptmData?.stdCount ?: 0) - (ptmData?.attdCount ?: 0)))
                // Styled by hand because the selection listener below is attached only after the
                // tabs exist.
                tabs.getTabAt(0)?.applyBoldStyle(R.color.colorAccent)
            }

            binding?.tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.applyBoldStyle(R.color.colorAccent)
                    filterForTab(tab?.position ?: 0)
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {}

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.applyRegularStyle(R.color.dark_gray)
                }
            })

    }

    private fun showEmptyMessage(msg: String) {
        emptyView?.visibility = View.VISIBLE
        noRecordText?.text = msg
    }

    // Helper functions
    private fun formatTabLabel(text: String, count: Int): String {
        val label = text.uppercase()
        return if (count > 0) "$label $count" else label
    }

    private fun applyTabFilter(selectedTabPosition: Int) {
        // Position 0 shows everyone. Position 1 shows ptmStatus == 1. Every other position shows
        // the rest, including students whose signRecord is null. For example, statuses [1, 0,
        // null] give 3, 1 and 2 rows.
        when (selectedTabPosition) {
            0 -> adapter.updateStudents(students)
            1 -> adapter.updateStudents(students.filter { it.signRecord?.ptmStatus == 1 })
            else -> adapter.updateStudents(students.filter { it.signRecord?.ptmStatus != 1 })
        }
        // Runs after every filter, so the empty view follows whichever tab is showing.
        updateEmptyView()
    }

    private fun updateTabCounts() {
        binding?.tabLayout?.apply {
            // Unlike formatTabLabel, this always writes the number, so an empty group reads, for
            // example, "ATTENDED 0".
            getTabAt(1)?.setTabText("${getString(R.string.attended).uppercase()} ${students.filter { it.signRecord?.ptmStatus == 1 }.size}")
            getTabAt(2)?.setTabText("${getString(R.string.not_attended).uppercase()} ${students.filter { it.signRecord?.ptmStatus != 1 }.size}")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty results are ignored.
        if (resultCode == RESULT_OK && data != null) {
            // On API 33 and later the typed overload is used. Older releases fall back to the
            // untyped call.
            val student = if (Build.VERSION.SDK_INT >= 33) data.getParcelableExtra("student", PtmStudent::class.java)
            else data.getParcelableExtra("student")
            // The dialog stays up through both the upload and the attendance call. Each branch
            // below dismisses it.
            LoadingDialog.getInstance().show(this)
            // The "path" extra must be present, or the !! throws before the upload starts.
            ApiRequest.uploadSignature(mContext, File(data.getStringExtra("path")!!))
            { success: Boolean, result: Any? ->
                if (success) {
                    // The upload callback's result is cast to String and sent as the last
                    // argument, together with the class section, the PTM id, the student's ssid
                    // and the remark.
                    viewModel.attendPtm(
                        intent.getStringExtra("class_section_id") ?: "",
                        (ptmData?.ptmId?.toString() ?: ""),
                        student?.ssid ?: "",
                        data.getStringExtra("remark") ?: "",
                        result as String
                    ).observe(this@ActivityPtmStudentList) { attendResource ->
                        if (attendResource is Resource.Success &&
                            (attendResource.data as ApiResult?)?.success == true) {
                            // The return value is unused. The reloaded list is rendered through
                            // the observer set up in observeResources.
                            viewModel.getStudentList(
                                intent.getStringExtra("class_section_id") ?: "",
                                ptmData?.ptmId?.toString() ?: ""
                            )
                        } else {
                            // Shown for any non-success resource or a failed ApiResult, using the
                            // server message when one exists.
                            AppToast.showToastTextOnUiThread(mContext,
                                (attendResource.data as ApiResult?)?.message ?: getString(R.string.internet_error))
                        }
                        LoadingDialog.getInstance().dismiss()
                    }
                } else {
                    LoadingDialog.getInstance().dismiss()
                    AppToast.showToastStringResOnUiThread(mContext, R.string.data_saving_failed)
                }
            }
        }
    }

    private fun createViewModel(): PtmStudentListViewModel {
        // One PtmRepoImp instance fills both factory parameters.
        val repository = PtmRepoImp()
        return ViewModelProvider(
            this,
            PtmSLViewModelFactory(
                repository,
                repository
            )
        ).get(PtmStudentListViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPtmStudentListBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // Must run before initViews, because the tab labels read ptmData's counts.
        ptmData = if (Build.VERSION.SDK_INT >= 33)
            intent.getParcelableExtra("ptm", PtmData::class.java)
        else intent.getParcelableExtra("ptm")
        initViews()
        // The observer is registered before the first request so the Loading and Success states
        // are not missed.
        observeResources()
        viewModel.getStudentList(
            intent.getStringExtra("class_section_id") ?: "",
            ptmData?.ptmId?.toString() ?: ""
        )
    }
}
