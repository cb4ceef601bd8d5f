/*
 * Runs the screen for scheduling a PTM: the user enters a title and a description, picks a date
 * and a time, and taps class-section chips laid out in a FlexboxLayout. The Post action is enabled
 * only when every field has non-blank text and at least one section is selected. Sections come
 * from the shared SpecificationInfo cache, or from ApiRequest.getClassSections when the cache is
 * empty. Submitting builds a form map and hands it to AddPtmViewModel.addPtm. The observed result
 * drives the loading state, and on success the screen sends a notification, sets RESULT_OK and
 * finishes. Selection state lives in each Specification's isSelected flag rather than in the
 * views.
 */
package com.bramebex.activities.ptm

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.bramebex.R
import com.bramebex.activities.BaseActivity
import com.bramebex.common.SpecificationInfo
import com.bramebex.databinding.ActivityAddPtmBinding
import com.bramebex.datalayer.model.AddPtmResult
import com.bramebex.datalayer.repo.PtmRepoImp
import com.bramebex.models.Specification
import com.bramebex.networkOperations.ApiRequest
import com.bramebex.networkOperations.Connectivity
import com.bramebex.retrofit.Resource
import com.bramebex.utils.AppCompactUtils
import com.bramebex.utils.AppToast
import com.google.android.flexbox.FlexboxLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ActivityAddPtm : BaseActivity() {

    private var binding: ActivityAddPtmBinding? = null
    private var timePickerDialog: TimePickerDialog? = null
    /**
     * Holds one entry per chip, in the same order the chips were added. It may be the very list
     * held by SpecificationInfo, so isSelected changes here are seen by that cache too.
     */
    private var specifications = ArrayList<Specification>()
    /**
     * Lazy, so ViewModelProvider runs on first access from observeViewModel or a submit, when the
     * activity already exists.
     */
    private val viewModel: Lazy<AddPtmViewModel> = lazy {
        createViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddPtmBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        setupViews()
        // Cached sections are turned into chips right away, before the ViewModel is observed;
        // fetched ones are added when the request calls back.
        loadSpecifications()
        observeViewModel()
    }

    /**
     * The flags are cleared because the Specification objects can belong to the shared cache.
     * Otherwise the next screen built from it would style those chips as already selected.
     */
    override fun onDestroy() {
        super.onDestroy()
        for (specification in specifications.filter { it.isSelected }) {
            specification.isSelected = false
        }
    }

    private fun getViewModel(): AddPtmViewModel {
        return viewModel.value
    }

    private fun createViewModel(): AddPtmViewModel {
        return ViewModelProvider(
            this,
            AddPtmViewModelFactory(PtmRepoImp())
        )[AddPtmViewModel::class.java]
    }

    private fun setupViews() {
        setupToolbar()
        // Both watchers only re-check the submit state after each edit; the other two callbacks
        // are required by TextWatcher but unused.
        binding?.titleInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                updateSubmitEnabled()
            }
        })

        binding?.descriptionInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                updateSubmitEnabled()
            }
        })

        binding?.selectAllText?.setOnClickListener { onSelectAllClick(it) }

        binding?.scheduleDateText?.setOnClickListener { onDateClick(it) }
        binding?.scheduleTimeText?.setOnClickListener { onTimeClick(it) }

        // The schedule defaults to tomorrow at 09:00
        val calendar = Calendar.getInstance()
        // The date is formatted with an English locale, so it is written with ASCII digits
        // whatever the device locale is. Because both schedule fields start filled, only the
        // title, description and sections can keep Post disabled at first.
        calendar.add(Calendar.DATE, 1)
        binding?.scheduleDateText?.text = SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.ENGLISH
        ).format(calendar.timeInMillis)

        binding?.scheduleTimeText?.text = "09:00"
    }

    private fun onSelectAllClick(view: View) {
        // The select-all view is passed to AppCompactUtils.disableWithFade before every chip is
        // marked.
        AppCompactUtils.disableWithFade(view)
        selectAll()
    }

    private fun onDateClick(view: View) {
        showDatePicker()
    }

    private fun onTimeClick(view: View) {
        showTimePicker()
    }

    private fun setupToolbar() {
        binding?.header?.toolbar?.setTitle(R.string.schedule_ptm)
        binding?.header?.toolbar?.elevation = sizes.scaleWidth(20).toFloat()
        setSupportActionBar(
            binding?.header?.toolbar
        )
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        binding?.header?.toolbar?.setNavigationOnClickListener {
            onNavigateUpClick(
                it
            )
        }

        binding?.header?.tvDone?.visibility = View.VISIBLE
        binding?.header?.tvDone?.setText(R.string.post)
        binding?.header?.tvDone?.setOnClickListener { onSubmitClick(it) }
        // Post starts disabled because no title, description or section has been given yet.
        disableSubmit()
    }

    private fun onSubmitClick(view: View) {
        // Without a connection no request is built; only the internet toast is shown.
        if (Connectivity.isConnected(mContext)) {
            submitPtm()
        } else {
            AppToast.showToastStringResOnUiThread(mContext, R.string.internet)
        }
    }

    private fun submitPtm() {
        // Joins the selected class_section_id values with commas and no trailing separator, so ids
        // 4, 7 and 9 give "4,7,9".
        val selectedIds = StringBuilder()
        for (specification in specifications.filter { it.isSelected }) {
            if (selectedIds.isNotEmpty())
                selectedIds.append(",${specification.class_section_id}")
            else
                selectedIds.append("${specification.class_section_id}")
        }
        val body = HashMap<String, String>()
        body["cls_sec_ids"] = selectedIds.toString()
        body["user_id"] = userInfo.getUserId().toString()
        body["session_id"] = userInfo.getSessionId().toString()
        val title = binding?.titleInput?.text?.toString() ?: ""
        body["title"] = title
        val description = binding?.descriptionInput?.text?.toString() ?: ""
        body["description"] = description
        val scheduleDate = binding?.scheduleDateText?.text?.toString() ?: ""
        val scheduleTime = binding?.scheduleTimeText?.text?.toString() ?: ""
        // Date and time are joined by one space, for example "<yyyy-MM-dd> 09:00".
        body["schedule_date"] = "$scheduleDate $scheduleTime"
        // Post is hidden so it cannot be tapped again while the request runs; hideLoading shows it
        // again.
        binding?.header?.tvDone?.visibility = View.GONE
        getViewModel().addPtm(body)
    }

    private fun onNavigateUpClick(view: View) {
        onBackPressed()
    }

    /**
     * Each check uses trimmed text, so whitespace-only input counts as empty. Falling out of any
     * branch reaches disableSubmit.
     */
    private fun updateSubmitEnabled() {
        val title = binding?.titleInput?.text?.trim()
        if (!title.isNullOrEmpty()) {
            val description = binding?.descriptionInput?.text?.trim()
            if (!description.isNullOrEmpty()) {
                val date = binding?.scheduleDateText?.text?.trim()
                if (!date.isNullOrEmpty()) {
                    val time = binding?.scheduleTimeText?.text?.trim()
                    if (!time.isNullOrEmpty()) {
                        val specifications = selectedSpecifications()
                        if (specifications.isNotEmpty()) {
                            try {
                                enableSubmit()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            return
                        }
                    }
                }
            }
        }
        disableSubmit()
    }

    private fun disableSubmit() {
        binding?.header?.tvDone?.alpha = 0.4f
        binding?.header?.tvDone?.isClickable = false
    }

    private fun enableSubmit() {
        binding?.header?.tvDone?.alpha = 1.0f
        binding?.header?.tvDone?.isClickable = true
    }

    /**
     * Undoes showLoading: re-enables events, restores full opacity, hides the progress bar and
     * shows Post again.
     */
    private fun hideLoading() {
        enableEvents()
        binding?.constraintLayout?.alpha = 1.0f
        binding?.header?.mProgressBar?.visibility = View.GONE
        binding?.header?.tvDone?.visibility = View.VISIBLE
    }

    private fun showLoading() {
        disableEvents()
        // Dims the form to half opacity while events are disabled and the progress bar replaces
        // Post.
        binding?.constraintLayout?.alpha = 0.5f
        binding?.header?.mProgressBar?.visibility = View.VISIBLE
        binding?.header?.tvDone?.visibility = View.GONE
    }

    private fun loadSpecifications() {
        // If the shared SpecificationInfo holds no sections, they are requested for the user's
        // school code, with 1000 passed as the last argument.
        val specificationInfo = SpecificationInfo.getInstance("[]")
        if (specificationInfo.specifications.size < 1) {
            ApiRequest.getClassSections(this, userInfo.getSchoolCode(), 1000) { success, response ->
                onSpecificationsLoaded(success, response)
            }
        } else {
            // This cast keeps the cached list object itself rather than a copy, which is why
            // onDestroy resets the flags.
            specifications = specificationInfo.specifications as ArrayList<Specification>
            addSpecificationViews()
        }
    }

    private fun onSpecificationsLoaded(success: Boolean, response: Any?) {
        // The callback can arrive after the screen has closed; touching views then is skipped.
        if (isFinishing || isDestroyed) return
        if (success) {
            SpecificationInfo.clearInstance()
            // On success the cache is cleared and rebuilt from the response string, so later
            // screens reuse these sections. On failure the response is shown as the toast text.
            this.specifications = SpecificationInfo.getInstance(response as String?).specifications as ArrayList<Specification>
            addSpecificationViews()
        } else {
            AppToast.showToastTextOnUiThread(mContext, response as String)
        }
    }

    private fun selectAll() {
        binding?.classSectionLayout?.let {
            for (specification in specifications) {
                specification.isSelected = true
            }
            // Every flex child can be cast to TextView because addSpecificationViews only ever
            // adds TextViews.
            for (index in 0 until it.flexItemCount) {
                val item = it.getFlexItemAt(index)
                val textView = item as TextView
                styleActive(textView)
            }
        }
        updateSubmitEnabled()
    }

    /**
     * Appends one chip per specification without removing existing children, styled from its
     * current isSelected flag.
     */
    private fun addSpecificationViews() {
        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.size_15)
        val verticalPadding = resources.getDimensionPixelSize(R.dimen.size_8)
        val spacing = resources.getDimensionPixelSize(R.dimen.size_10)
        for (specification in specifications) {
            val textView = TextView(mContext)
            textView.text = specification.class_name
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.size_13_dot_33)
            )
            textView.gravity = Gravity.CENTER
            textView.setPadding(
                horizontalPadding,
                verticalPadding,
                horizontalPadding,
                verticalPadding
            )
            if (specification.isSelected) styleActive(textView) else styleInactive(textView)
            val params = FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.marginEnd = spacing
            params.bottomMargin = spacing
            // The minimum chip width is four times the horizontal padding; if size_15 resolves to
            // 30 px, each chip is at least 120 px wide.
            params.minWidth = horizontalPadding * 4
            // The listener captures this chip's Specification and TextView, so a tap changes only
            // that pair.
            textView.setOnClickListener { toggleSpecification(specification, textView) }
            binding?.classSectionLayout?.addView(textView, params)
        }
    }

    private fun toggleSpecification(specification: Specification, textView: TextView) {
        // Styles from the old state and then flips it, so a selected chip turns inactive and is
        // deselected.
        if (specification.isSelected) styleInactive(textView) else styleActive(textView)
        specification.isSelected = !specification.isSelected
        updateSubmitEnabled()
    }

    private fun styleActive(textView: TextView) {
        textView.setBackgroundResource(R.drawable.rounded_active)
        textView.setTextColor(Color.WHITE)
    }

    private fun styleInactive(textView: TextView) {
        textView.setBackgroundResource(R.drawable.rounded_inactive)
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray))
    }

    private fun showTimePicker() {
        // Any dialog still showing is dismissed before the reference is replaced, so no orphaned
        // picker stays on screen.
        if (timePickerDialog != null && timePickerDialog!!.isShowing) {
            timePickerDialog!!.dismiss()
        }
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.timeInMillis = System.currentTimeMillis()
        // Opens at the current hour and minute in 24-hour mode.
        timePickerDialog = TimePickerDialog(
            mContext,
            { view, hour, minute -> onTimePicked(view, hour, minute) },
            calendar[Calendar.HOUR_OF_DAY],
            calendar[Calendar.MINUTE],
            true
        )
        timePickerDialog!!.show()
    }

    private fun onTimePicked(view: TimePicker, hour: Int, minute: Int) {
        // Zero-pads both parts, so hour 7 and minute 5 give "07:05". The submit state is not
        // rechecked here, because the time text is never empty.
        val hourText = if (hour < 10) "0$hour" else "$hour"
        val minuteText = if (minute < 10) "0$minute" else "$minute"
        binding?.scheduleTimeText?.text = TextUtils.concat(hourText, ":", minuteText)
    }

    fun showDatePicker() {
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.timeInMillis = System.currentTimeMillis()
        // The date field stays unclickable while the dialog is open, so taps cannot stack pickers;
        // onDatePickerDismissed restores it.
        binding?.scheduleDateText?.isClickable = false
        val datePickerDialog = DatePickerDialog(
            mContext,
            { view, year, month, dayOfMonth -> onDatePicked(view, year, month, dayOfMonth) },
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DATE]
        )
        datePickerDialog.show()
        // Subtracting one second keeps today selectable while blocking earlier days. The limit is
        // set after show() on the dialog's own DatePicker.
        datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
        datePickerDialog.setOnDismissListener { onDatePickerDismissed(it) }
    }

    private fun onDatePicked(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // DatePicker months are zero-based, so month 0 with day 5 becomes "-01-05" after padding.
        val monthValue = month + 1
        binding?.scheduleDateText?.text = "$year-${if (monthValue > 9) {
            "$monthValue"
        } else {
            "0$monthValue"
        }}-${if (dayOfMonth > 9) {
            "$dayOfMonth"
        } else {
            "0$dayOfMonth"
        }}"
        updateSubmitEnabled()
    }

    private fun onDatePickerDismissed(dialog: DialogInterface?) {
        binding?.scheduleDateText?.isClickable = true
    }

    private fun selectedSpecifications(): ArrayList<Specification> {
        // Returns a new list, so callers can't change the order or membership of specifications.
        return ArrayList(specifications.filter { it.isSelected })
    }

    private fun observeViewModel() {
        getViewModel().getResult().observe(this) { resource -> onResourceChanged(resource) }
    }

    private fun onResourceChanged(resource: Resource<*>?) {
        // Loading dims the form. Error, null or any other state only restores it, with no message.
        when {
            resource is Resource.Loading -> {
                showLoading()
            }
            resource is Resource.Error -> {
                hideLoading()
            }
            resource is Resource.Success -> {
                val response = resource.data as AddPtmResult?
                if (response != null && response.success) {
                    getViewModel().sendNotification(resource.data as AddPtmResult)
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    hideLoading()
                    AppToast.showToastTextOnUiThread(
                        mContext, response?.message ?: getString(R.string.internet_error)
                    )
                }
            }
            else -> {
                hideLoading()
            }
        }
    }
}
