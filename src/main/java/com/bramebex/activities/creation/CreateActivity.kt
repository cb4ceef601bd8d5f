/*
 * Builds a screen for composing a new post of a numeric activity type taken from the launching
 * intent, or for editing an ActivityLog passed under "almanac" when "isEdit" is set. Text inputs,
 * audience chips, class-section chips, a person picker and an attachment list all feed
 * updatePostButtonState, which decides for each type whether the header button may be used. New
 * posts are stored through AppDatabaseHelper and handed to PostingService, and then the screen
 * closes. Edits go to the same service, and the screen stays open until a broadcast on the
 * "com.bramebex.activities.creation" action reports the result. Attachments live in the view
 * model's mediaList, and its first entry is left out each time media are collected.
 */
package com.bramebex.activities.creation

import android.app.DatePickerDialog
import android.content.Intent
import android.content.Context
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bramebex.R
import com.bramebex.activities.BaseActivity
import com.bramebex.activities.creation.vm.CreationViewModel
import com.bramebex.adapters.CreationMediaAdapter
import com.bramebex.common.SpecificationInfo
import com.bramebex.customViews.EduTextView
import com.bramebex.database.AppDatabaseHelper
import com.bramebex.databinding.ActivityCreationBinding
import com.bramebex.datalayer.model.ApiResult
import com.bramebex.datalayer.repo.DeleteMediaRepoImp
import com.bramebex.models.ActivityLog
import com.bramebex.models.LogMedia
import com.bramebex.models.Person
import com.bramebex.models.Specification
import com.bramebex.networkOperations.ApiRequest
import com.bramebex.networkOperations.Connectivity
import com.bramebex.networkOperations.PostingService
import com.bramebex.retrofit.Resource
import com.bramebex.utils.AppCompactUtils
import com.bramebex.utils.AppToast
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONArray
import org.json.JSONException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Overrides callbacks from BaseActivity and ActivityCreationView. onCreate must run setupListeners
 * before populateForEdit, so that the stored log overwrites the default chip state.
 */
class CreateActivity : BaseActivity(), ActivityCreationView {

    /**
     * Nullable binding: every view access goes through ?., so a call made before inflation, or on
     * a missing view, does nothing.
     */
    private var binding: ActivityCreationBinding? = null
    /**
     * Receives edit-upload progress. It is non-null only between registerUploadReceiver and
     * unregisterUploadReceiver.
     */
    private var uploadReceiver: UploadingResultReceiver? = null
    private var bottomSheet: BottomSheetDialog? = null
    /**
     * Set once a server-side media delete succeeds, so leaving with the back button reports
     * RESULT_OK to the caller.
     */
    private var mediaChanged = false
    /**
     * Class sections shown as chips. Each element's isSelected flag is the selection state that
     * getSelectedSpecifications reads.
     */
    private var specifications = ArrayList<Specification>()
    /**
     * Filled by ApiRequest.getUserListForNotice. showPersonSheet treats element 0 as the
     * select-all row.
     */
    private val persons = ArrayList<Person>()
    /**
     * Parsed from the tapped chip's tag. populateForEdit maps 4 to the staff chip, 5 to the
     * student chip and any other value to the all chip.
     */
    private var audienceType = 1
    /**
     * Defaults to 3 when the extra is absent. onCreate rejects values below 1.
     */
    private val activityType: Int by lazy { intent?.getIntExtra("type", 3) ?: 3 }

    /**
     * Created lazily through a factory because the view model needs a DeleteMediaRepoImp argument.
     */
    private val viewModel: CreationViewModel by lazy {
        val factory = CreationViewModel.CreationViewModelFactory(DeleteMediaRepoImp())
        ViewModelProvider(this, factory)[CreationViewModel::class.java]
    }
    private val mediaAdapter: CreationMediaAdapter by lazy { CreationMediaAdapter(this) }
    /**
     * The log being edited, read from the "almanac" extra. On API 33 and later the typed
     * getSerializable overload is used; older versions fall back to the deprecated untyped call
     * with a cast.
     */
    private val activityLog: ActivityLog? by lazy {
        val bundle = intent.extras
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle?.getSerializable("almanac", ActivityLog::class.java) as? ActivityLog
        } else {
            @Suppress("DEPRECATION")
            bundle?.getSerializable("almanac") as ActivityLog?
        }
    }
    /**
     * Shared pattern for the date fields, also used to compare start and end in
     * updatePostButtonState.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreationBinding.inflate(layoutInflater)
        // New posts allow 10 gallery items; populateForEdit raises the limit to 1000.
        galleryMaxCount = 10

        // An activityType below 1 ends the screen right after the toast, before any content view
        // is set.
        if (activityType < 1) {
            AppToast.showToastStringResOnUiThread(this, R.string.unable_to_create)
            finish()
            return
        }
        setContentView(binding?.root)
        // Listeners and the initial all-chip state come first, then the section chips are built,
        // and populateForEdit runs last so it overrides those defaults.
        setupListeners()
        loadSpecifications()
        if (isEditMode()) populateForEdit()
    }

    override fun updateView() {
        // Copies the media list without index 0, matching how createPost and updateActivity
        // collect media.
        val selectedMedia = ArrayList<LogMedia>()
        selectedMedia.addAll(viewModel.mediaList)
        selectedMedia.removeAt(0)
        // When the permission check returns true, the camera opens at once. Otherwise the lambda
        // opens it only if the callback later reports the permission as granted.
        if (checkCameraWithWritePermissions { scopeStoragePermissionGranted: Boolean ->
                if (scopeStoragePermissionGranted) {
                    openCamera(false, activityType != 6, selectedMedia)
                }
            }
        ) {
            openCamera(false, activityType != 6, selectedMedia)
        }
    }

    override fun onMediaUpdated(logMedia: LogMedia) {
        // Asks for confirmation first. Only the positive button calls deleteMedia, which contacts
        // the server.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.delete_media)
        builder.setIcon(AppCompactUtils.getTintedDrawable(this, android.R.drawable.ic_dialog_alert, R.color.orange))
        builder.setMessage(R.string.delete_media_msg)
        builder.setPositiveButton(R.string.delete) { _, _ ->
            deleteMedia(logMedia)
        }
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    fun showDatePicker(mTextView: TextView) {
        val myCalendar = Calendar.getInstance(Locale.ENGLISH)
        myCalendar.timeInMillis = System.currentTimeMillis()
        // Blocks a second tap from opening another dialog until this one is dismissed.
        mTextView.isClickable = false

        val datePicker = DatePickerDialog(mContext, { _, year, monthOfYear, dayOfMonth ->
            var month = (monthOfYear + 1).toString()
            var day = dayOfMonth.toString()

            // Pads to two digits. For example, monthOfYear 2 and dayOfMonth 5 become "03" and
            // "05", matching the yyyy-MM-dd pattern of dateFormat.
            month = if (month.toInt() > 9) "" + month else "0$month"
            day = if (day.toInt() > 9) "" + day else "0$day"
            mTextView.text = "$year-$month-$day"
            updatePostButtonState()
        }, myCalendar[Calendar.YEAR], myCalendar[Calendar.MONTH], myCalendar[Calendar.DATE])
        datePicker.show()
        // Set after show(). Subtracting one second keeps the current day selectable while earlier
        // days are disabled.
        datePicker.datePicker.minDate = System.currentTimeMillis() - 1000
        datePicker.setOnDismissListener { mTextView.isClickable = true }
    }

    override fun onBackPressed() {
        // RESULT_OK lets the caller know attachments were deleted, even though nothing new was
        // posted.
        if (mediaChanged) setResult(RESULT_OK)
        super.onBackPressed()
    }

    /**
     * Returns the chosen sections, or a single Specification whose class_id is 0. For type 6 that
     * single entry is returned when the audience is not 5, or when the role id is 1, 2, 8 or 9 and
     * every section is selected; for example, audience 4 always yields it. Types 1 and 23 return
     * it only when all sections are selected. Every other case returns just the selected sections,
     * which may be empty.
     */
    private fun getSelectedSpecifications(): ArrayList<Specification> {
        if (activityType == 6) {
            val isAllSections = if (userInfo.getRoleId() == 1 || userInfo.getRoleId() == 2 || userInfo.getRoleId() == 8 || userInfo.getRoleId() == 9)
                specifications.all { it.isSelected }
            else
                false
            if (audienceType != 5 || isAllSections) {
                val selectedSpecification = Specification()
                selectedSpecification.class_id = 0
                return arrayListOf(selectedSpecification)
            }
        }

        if (activityType == 1 || activityType == 23) {
            if (specifications.all { it.isSelected }) {
                val selectedSpecification = Specification()
                selectedSpecification.class_id = 0
                return arrayListOf(selectedSpecification)
            }
        }

        return ArrayList(specifications.filter { it.isSelected })
    }

    private fun setupToolbar() {
        // The title comes from getHeaderTitle, so it depends on activityType and the "name" extra.
        binding?.header?.toolbar?.title = "Create ${getHeaderTitle()}"
        binding?.header?.toolbar?.elevation = sizes.scaleWidth(20).toFloat()
        setSupportActionBar(binding?.header?.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding?.header?.toolbar?.setNavigationOnClickListener { onBackPressed() }

        binding?.header?.tvDone?.visibility = View.VISIBLE
        binding?.header?.tvDone?.setText(R.string.post)
        // The first tap makes the button unclickable to stop a second submit. createPost then
        // finishes the activity, while updateActivity shows the loader until the broadcast
        // arrives.
        binding?.header?.tvDone?.setOnClickListener {
            if (Connectivity.isConnected(mContext)) {
                it.isClickable = false
                if (isEditMode()) updateActivity() else createPost()
            } else {
                AppToast.showToastStringResOnUiThread(mContext, R.string.internet)
            }
        }
        // The button starts disabled; only updatePostButtonState enables it.
        disablePostButton()
    }

    private fun setupRecyclerView() {
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        binding?.attachmentList?.layoutManager = manager
        binding?.attachmentList?.adapter = mediaAdapter
    }

    private fun populateForEdit() {
        // Does nothing when no log was passed, so the header keeps the post label.
        activityLog?.also {
            galleryMaxCount = 1000
            binding?.header?.tvDone?.setText(R.string.save)
            binding?.titleInput?.setText(it.title ?: "")
            binding?.descriptionInput?.setText(it.description ?: "")
            try {
                // Stored dates in "dd MMM yyyy" form are rewritten into the yyyy-MM-dd form the
                // picker produces. A parse failure silently skips the rest of the block, leaving
                // any date not yet filled empty.
                SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).also { dateFormat ->
                    binding?.startDateText?.setText(this.dateFormat.format(dateFormat.parse(it.event_start_date ?: "")!!))
                    binding?.endDateText?.setText(this.dateFormat.format(dateFormat.parse(it.event_end_date ?: "")!!))
                }
            } catch (e: Exception) {
            }
            // Appended after whatever is already in mediaList, so the existing first entry stays
            // at index 0.
            viewModel.mediaList.addAll(it.logMedias)
            audienceType = it.notice_for
            // Resets all three chips, then activates only the one matching the stored audience.
            binding?.allText?.let { text -> setChipInactive(text) }
            binding?.staffText?.let { text -> setChipInactive(text) }
            binding?.studentText?.let { text -> setChipInactive(text) }
            when (audienceType) {
                4 -> binding?.staffText?.let { text -> setChipActive(text) }
                5 -> binding?.studentText?.let { text -> setChipActive(text) }
                else -> binding?.allText?.let { text -> setChipActive(text) }
            }
            mediaAdapter.notifyDataSetChanged()
            // Rechecked here because the text watchers fired before mediaList and audienceType
            // were filled.
            updatePostButtonState()
        }
    }

    private fun setupListeners() {
        setupToolbar()
        setupRecyclerView()
        applyTypeVisibility()
        // Starts with the all chip active. This also sets audienceType from that chip's tag,
        // replacing the field's default.
        binding?.allText?.let { onAudienceTabClicked(it) }

        // Both text watchers recheck the button after each edit.
        binding?.titleInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updatePostButtonState()
            }
        })

        binding?.descriptionInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updatePostButtonState()
            }
        })

        binding?.allText?.setOnClickListener { v -> onAudienceTabClicked(v as TextView) }
        binding?.staffText?.setOnClickListener { v -> onAudienceTabClicked(v as TextView) }
        binding?.studentText?.setOnClickListener { v -> onAudienceTabClicked(v as TextView) }

        binding?.startDateText?.setOnClickListener { v -> showDatePicker(v as TextView) }
        binding?.endDateText?.setOnClickListener { v -> showDatePicker(v as TextView) }
        binding?.selectUsersText?.setOnClickListener {
            // Audience 4 may pick users without any class section. Other audiences need
            // getSelectedSpecifications to return at least one entry.
            if (getSelectedSpecifications().isEmpty() && audienceType != 4) {
                AppToast.showToastStringResOnUiThread(mContext, R.string.please_select_class_section)
            } else {
                AppCompactUtils.disableWithFade(it)
                fetchUserList()
            }
        }
        binding?.smsTemplateImage?.setOnClickListener {
            AppCompactUtils.disableWithFade(it)
            fetchSmsTemplates(true)
        }
        binding?.selectAllText?.setOnClickListener {
            AppCompactUtils.disableWithFade(it)
            // The button's current label decides the direction, so selectAllSpecifications and
            // deselectAllSpecifications must keep switching it.
            if (binding?.selectAllText?.text?.toString() == getString(R.string.unselect_all)) {
                deselectAllSpecifications()
            } else {
                selectAllSpecifications()
            }
        }
    }

    private fun isEditMode(): Boolean {
        // Edit mode comes only from the "isEdit" extra, and activityLog may still be null when it
        // is true.
        return intent.getBooleanExtra("isEdit", false)
    }

    private fun onAudienceTabClicked(textView: TextView) {
        // Each chip's tag must hold an integer string, otherwise toInt throws.
        audienceType = textView.tag.toString().toInt()
        AppCompactUtils.disableWithFade(textView)
        // The user picker is hidden for the all chip. Otherwise it is labelled for students or for
        // teachers, depending on the chip.
        binding?.selectUsersText?.visibility = if (textView.id == R.id.tvAll) View.GONE else View.VISIBLE
        binding?.selectUsersText?.setText(if (textView.id == R.id.tvStudent) R.string.select_student_to_send_notice else R.string.select_teacher_to_send_notice)

        binding?.allText?.let { setChipInactive(it) }
        binding?.staffText?.let { setChipInactive(it) }
        binding?.studentText?.let { setChipInactive(it) }

        // Type 6 never shows the user picker, and its class-section controls appear only for the
        // student chip.
        if (activityType == 6) {
            binding?.selectUsersText?.visibility = View.GONE
            binding?.classSectionLayout?.visibility = if (textView.id == R.id.tvStudent) View.VISIBLE else View.GONE
            binding?.selectAllText?.visibility = if (textView.id == R.id.tvStudent) View.VISIBLE else View.GONE
            binding?.selectClassText?.visibility = if (textView.id == R.id.tvStudent) View.VISIBLE else View.GONE
        }

        // In edit mode every selection control is hidden, so the audience and sections of the
        // stored log cannot be changed here.
        if (isEditMode()) {
            binding?.selectUsersText?.visibility = View.GONE
            binding?.selectAllText?.visibility = View.GONE
            binding?.selectClassText?.visibility = View.GONE
        }
        setChipActive(textView)
    }

    /**
     * Types 1 and 23 hide the dates and show the template button. Type 6 keeps the layout as
     * inflated. Every other type hides the audience chips, the title label and the dates.
     */
    private fun applyTypeVisibility() {
        when (activityType) {
            1, 23 -> {
                binding?.selectDateText?.visibility = View.GONE
                binding?.startDateText?.visibility = View.GONE
                binding?.smsTemplateImage?.visibility = View.VISIBLE
                binding?.endDateText?.visibility = View.GONE
                // Prefetches templates with isSelection false, so a later tap can open the sheet
                // without waiting.
                fetchSmsTemplates(false)
            }
            6 -> Unit
            else -> {
                binding?.sentToText?.visibility = View.GONE
                binding?.smsTemplateImage?.visibility = View.GONE
                binding?.allText?.visibility = View.GONE
                binding?.staffText?.visibility = View.GONE
                binding?.studentText?.visibility = View.GONE
                binding?.titleText?.visibility = View.GONE
                binding?.selectDateText?.visibility = View.GONE
                binding?.startDateText?.visibility = View.GONE
                binding?.endDateText?.visibility = View.GONE
            }
        }
    }

    /**
     * Opens the sheet straight from the cached list when it is non-empty and a selection was asked
     * for. Otherwise it requests templates into templateNames, then opens the sheet only if the
     * request succeeded, a selection was asked for and the list is now non-empty.
     */
    private fun fetchSmsTemplates(isSelection: Boolean) {
        when {
            templateNames.size > 0 && isSelection -> showTemplateSheet()
            else -> {
                ApiRequest.getSmsTemplates(mContext, templateNames, userInfo) { isSuccess: Boolean, _: Any? ->
                    if (isSuccess && isSelection && templateNames.size > 0) showTemplateSheet()
                }
            }
        }
    }

    private fun fetchUserList() {
        // Runs only while the user picker is visible, so type 6, edit mode and the all chip never
        // send the request.
        if (binding?.selectUsersText?.visibility == View.VISIBLE) {
            ApiRequest.getUserListForNotice(mContext, persons, audienceType, userInfo, getSelectedSpecifications()) { isSuccess: Boolean, _: Any? ->
                if (isSuccess && persons.size > 0) showPersonSheet()
            }
        }
    }

    private fun getHeaderTitle(): String {
        return when (activityType) {
            1, 23 -> getString(R.string.notice)
            6 -> getString(R.string.event)
            else -> intent.getStringExtra("name") ?: getString(R.string.homework)
        }
    }

    private fun loadSpecifications() {
        // Asks SpecificationInfo for an instance, passing "[]" as its data. When that instance
        // holds no specifications, they are fetched from the server.
        val specificationInfo = SpecificationInfo.getInstance("[]")
        when (specificationInfo.getSpecifications().size < 1) {
            true -> {
                ApiRequest.getClassSections(this, userInfo.getSchoolCode(), 1000) { isSuccess: Boolean, response: Any? ->
                    if (!isFinishing && !isDestroyed) when (isSuccess) {
                        true -> {
                            // Clears the old instance so that getInstance builds a new one from
                            // the response JSON.
                            SpecificationInfo.clearInstance()
                            specifications = SpecificationInfo.getInstance(response as String).getSpecifications() as ArrayList<Specification>
                            renderSpecifications()
                        }
                        // Shows the failure response as text, or a generic network message when
                        // the response is null.
                        false -> AppToast.showToastTextOnUiThread(mContext, (response ?: getString(R.string.internet_error)) as String)
                    }
                }
            }
            else -> {
                specifications = specificationInfo.getSpecifications() as ArrayList<Specification>
                renderSpecifications()
            }
        }
    }

    /**
     * Builds one chip per Specification, in list order. selectAllSpecifications relies on the flex
     * items being exactly these chips.
     */
    private fun renderSpecifications() {
        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.size_15)
        val verticalPadding = resources.getDimensionPixelSize(R.dimen.size_8)
        val margin = resources.getDimensionPixelSize(R.dimen.size_10)
        specifications.forEach { specification ->
            val textView = TextView(mContext)
            textView.text = specification.class_name
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.size_13_dot_33))
            textView.gravity = Gravity.CENTER
            textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            if (specification.isSelected) setChipActive(textView) else setChipInactive(textView)
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height. The minimum
            // width is four times the horizontal padding.
            val layoutParams = FlexboxLayout.LayoutParams(-2, -2)
            layoutParams.marginEnd = margin
            layoutParams.bottomMargin = margin
            layoutParams.minWidth = horizontalPadding * 4
            // The closure keeps its own Specification, so each tap updates both the chip's look
            // and the flag that getSelectedSpecifications reads.
            textView.setOnClickListener {
                if (specification.isSelected) setChipInactive(textView) else setChipActive(textView)
                specification.isSelected = !specification.isSelected
                updatePostButtonState()
            }
            binding?.classSectionLayout?.addView(textView, layoutParams)
        }
    }

    private fun setChipActive(textView: TextView) {
        textView.setBackgroundResource(R.drawable.rounded_active)
        textView.setTextColor(Color.WHITE)
    }

    private fun setChipInactive(textView: TextView) {
        textView.setBackgroundResource(R.drawable.rounded_inactive)
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray))
    }

    private fun showTemplateSheet() {
        // Returns early so that an open sheet of either kind is not replaced.
        if (bottomSheet?.isShowing == true) return
        bottomSheet = BottomSheetDialog(mContext)
        val view = layoutInflater.inflate(R.layout.bottomsheet_listview_layout, null)
        bottomSheet?.setContentView(view)
        // The shared bottom sheet layout must contain mBottomList and cancel, otherwise !! throws.
        val listView = view.findViewById<ListView>(R.id.mBottomList)!!
        listView.adapter = ArrayAdapter(mContext, 
            R.layout.bottomsheet_list_row, templateNames)
        view.findViewById<EduTextView>(R.id.cancel)!!.setOnClickListener {
            if (bottomSheet?.isShowing == true) bottomSheet?.dismiss()
        }
        listView.setOnItemClickListener { _, _, position, _ ->
            if (bottomSheet?.isShowing == true) bottomSheet?.dismiss()
            // The chosen template replaces the whole description, and the cursor moves to its end.
            binding?.descriptionInput?.setText(templateNames[position])
            if ((binding?.descriptionInput?.length() ?: 0) > 0) 
                binding?.descriptionInput?.let { it.setSelection(it.length()) }
        }
        bottomSheet?.show()
    }

    private fun showPersonSheet() {
        if (bottomSheet?.isShowing == true) return

        // Edits happen on copies, so cancel leaves persons untouched; only OK copies the flags
        // back, by index.
        val copiedNames = ArrayList<Person>()
        persons.forEach { copiedNames.add(Person(it.id, it.name, it.isSelected)) }

        val view = layoutInflater.inflate(R.layout.bottomsheet_listview_layout, null)
        val listView = view.findViewById<ListView>(R.id.mBottomList)!!
        val adapter = object : ArrayAdapter<Person>(mContext, 
            R.layout.bottomsheet_list_row, copiedNames.toList()) {
            // Rows are recycled, so the selection style is reapplied on every bind rather than
            // kept on the view.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                return (super.getView(position, convertView, parent) as TextView)
                    .apply { styleSelection(this, copiedNames[position].isSelected) }
            }
        }
        listView.adapter = adapter
        view.findViewById<EduTextView>(R.id.ok)!!.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                if (bottomSheet?.isShowing == true) bottomSheet?.dismiss()
                val selectedArray = JSONArray()
                for (i in 0 until copiedNames.size) {
                    // The copies are in the same order as persons, so index i maps straight back.
                    persons[i].isSelected = copiedNames[i].isSelected
                    if (copiedNames[i].isSelected) {
                        selectedArray.put(persons[i].name)
                    }
                }
                // True when the select-all row is off and not every person is chosen; the label
                // then lists the chosen names. JSONArray quotes strings, so names A and B show as
                // "A","B" once the brackets are removed. Otherwise the label shows the name of row
                // 0.
                val allSelected = !persons[0].isSelected && selectedArray.length() != persons.size
                binding?.selectUsersText?.text = if (allSelected)
                    selectedArray.toString().replace("[", "").replace("]", "")
                else
                    persons[0].name
                updatePostButtonState()
            }
        }
        view.findViewById<EduTextView>(R.id.cancel)!!.setOnClickListener {
            if (bottomSheet?.isShowing == true) bottomSheet?.dismiss()
        }
        listView.setOnItemClickListener { _, itemView, position, _ ->
            if (position == 0) {
                val newState = copiedNames[position].isSelected.not()
                copiedNames.forEach { it.isSelected = newState }
                adapter.notifyDataSetChanged()
            } else {
                val person = copiedNames[position]
                if (person.isSelected) {
                    person.isSelected = false
                    styleSelection(itemView as TextView, false)
                    // Clearing any single person also clears the select-all row.
                    copiedNames[0].isSelected = false
                    adapter.notifyDataSetChanged()
                } else {
                    person.isSelected = true
                    styleSelection(itemView as TextView, true)
                    val selectedCount = copiedNames.count { it.isSelected }
                    // persons.size counts row 0, so this fires once every other row is selected.
                    // With 5 entries, for example, choosing the fourth person makes the count 4
                    // and turns row 0 on.
                    if (selectedCount == persons.size - 1) {
                        copiedNames[0].isSelected = true
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
        // The sheet is created only after its content is wired, and it replaces the previous sheet
        // reference.
        bottomSheet = BottomSheetDialog(mContext).apply { setContentView(view) }
        bottomSheet?.show()
    }

    private fun styleSelection(view: TextView, selected: Boolean) {
        if (selected) {
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.activity_unread_color))
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checked, 0)
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            view.setBackgroundColor(Color.WHITE)
        }
    }

    override fun onSelectedImageResult(selectedMedia: LogMedia) {
        // The new item's index. The list scrolls to it after a 500 ms delay that follows the
        // adapter refresh.
        val selectionStart = viewModel.mediaList.size
        viewModel.mediaList.add(selectedMedia)
        updatePostButtonState()
        mediaAdapter.notifyDataSetChanged()
        binding?.attachmentList?.postDelayed({ binding?.attachmentList?.scrollToPosition(selectionStart)}, 500)
    }

    override fun onSelectedMedia(selectedMedia: ArrayList<LogMedia>) {
        val selectionStart = viewModel.mediaList.size
        selectedMedia.forEach { logMedia ->
            if (viewModel.mediaList.firstOrNull { it.toString() == logMedia.toString() } == null) {
                viewModel.mediaList.add(logMedia)
            }
        }
        updatePostButtonState()
        mediaAdapter.notifyDataSetChanged()
        binding?.attachmentList?.postDelayed({ binding?.attachmentList?.scrollToPosition(selectionStart)}, 500)
    }

    /**
     * Exposes the view model's list itself, so changes made through this property change the same
     * list.
     */
    override val mediaList: ArrayList<LogMedia>
        get() = viewModel.mediaList

    private fun deleteMedia(selectedMedia: LogMedia) {
        // Sends id 0 when no log was passed. The observer reacts to each emitted Resource.
        viewModel.deleteMedia(activityLog?.id ?: 0, selectedMedia.id).observe(this) {
            if (it is Resource.Loading) {
                binding?.loaderLayout?.visibility = View.VISIBLE
            } else {
                binding?.loaderLayout?.visibility = View.GONE
                val result = it.data as ApiResult?
                if (it is Resource.Success && result != null && result.success) {
                    mediaChanged = true
                    viewModel.mediaList.remove(selectedMedia)
                    mediaAdapter.notifyDataSetChanged()
                } else {
                    AppToast.showToastTextOnUiThread(mContext,
                        result?.message ?: getString(R.string.internet_error))
                }
            }
        }
    }

    private fun disablePostButton() {
        // Makes the button dimmed and unclickable; enablePostButton resets both properties
        // together.
        binding?.header?.tvDone?.alpha = 0.4f
        binding?.header?.tvDone?.isClickable = false
    }

    private fun enablePostButton() {
        binding?.header?.tvDone?.alpha = 1f
        binding?.header?.tvDone?.isClickable = true
    }

    /**
     * Type 6 needs a title, a description, both dates, media beyond the first entry and a section
     * selection (waived in edit mode). Types 1 and 23 need a title, a description, and either a
     * section or, for audience 4, a chosen person. Other types need a title, a description or
     * media, plus a section.
     */
    private fun updatePostButtonState() {
        when {
            activityType == 6 -> {
                val title = binding?.titleInput?.text?.toString()?.trim()?.isNotEmpty() ?: false
                val description = binding?.descriptionInput?.text?.toString()?.trim()?.isNotEmpty() ?: false
                val startDate = binding?.startDateText?.text?.toString()?.trim()?.isNotEmpty() ?: false
                val endDate = binding?.endDateText?.text?.toString()?.trim()?.isNotEmpty() ?: false
                val hasMedia = mediaList.size > 1
                val hasSelection = isEditMode() || getSelectedSpecifications().isNotEmpty()
                if (title && description && startDate && endDate && hasMedia && hasSelection) {
                    try {
                        val start = dateFormat.parse(binding?.startDateText?.text.toString())
                        val end = dateFormat.parse(binding?.endDateText?.text.toString())
                        // Equal dates pass, and a start after the end disables the button. A parse
                        // failure leaves the button as it was.
                        if (start == end || start.before(end)) enablePostButton() else disablePostButton()
                    } catch (_: Exception) {
                    }
                } else {
                    disablePostButton()
                }
            }
            activityType == 1 || activityType == 23 -> {
                val title = binding?.titleInput?.text?.toString()?.trim()?.isNotEmpty() ?: false
                val description = binding?.descriptionInput?.text?.toString()?.trim()?.isNotEmpty() ?: false
                val selected = getSelectedSpecifications().isNotEmpty() || (audienceType == 4 && hasSelectedPersons())
                if (title && description && selected) enablePostButton() else disablePostButton()
            }
            else -> {
                val title = binding?.titleInput?.text?.toString()?.trim()?.isNotEmpty() ?: false
                val description = binding?.descriptionInput?.text?.toString()?.trim()?.isNotEmpty() ?: false
                val hasMedia = mediaList.size > 1
                if ((title || description || hasMedia) && getSelectedSpecifications().isNotEmpty()
                ) {
                    enablePostButton()
                } else {
                    disablePostButton()
                }
            }
        }
    }

    private fun hasSelectedPersons(): Boolean = persons.any { it.isSelected }

    /**
     * Sets every flag and restyles every flex item, casting each one to TextView.
     */
    private fun selectAllSpecifications() {
        binding?.selectAllText?.text = getString(R.string.unselect_all)
        binding?.classSectionLayout?.let { layout ->
            specifications.forEach { it.isSelected = true }
            for (i in 0 until layout.flexItemCount) setChipActive(layout.getFlexItemAt(i) as TextView)
        }
        updatePostButtonState()
    }

    private fun deselectAllSpecifications() {
        binding?.selectAllText?.text = getString(R.string.select_all)
        binding?.classSectionLayout?.let { layout ->
            specifications.forEach { it.isSelected = false }
            for (i in 0 until layout.flexItemCount) setChipInactive(layout.getFlexItemAt(i) as TextView)
        }
        updatePostButtonState()
    }

    private fun createPost() {
        // The log starts with the ago time "Sending..." and status -1 before it is stored and
        // handed to the service.
        val activityLog = ActivityLog().also {
            it.setAgo_time("Sending...")
            it.setStatus(-1)
            it.setDescription(binding?.descriptionInput?.text?.toString()?.trim() ?: "")
            it.title = binding?.titleInput?.text?.toString()?.trim() ?: ""
            if (activityType == 6) {
                it.event_start_date = binding?.startDateText?.text.toString()
                it.event_end_date = binding?.endDateText?.text.toString()
            }
            // Drops index 0 of mediaList, as the other media collectors do.
            ArrayList<LogMedia>().apply {
                addAll(viewModel.mediaList)
                removeAt(0)
                it.logMedias.addAll(this)
            }
            it.notice_for = audienceType
            // Collects the chosen person ids and clears their flags, so the next person sheet
            // starts unselected.
            if (activityType == 1 || activityType == 23) {
                val sendToUsers = JSONArray()
                persons.forEach { person ->
                    if (person.isSelected) {
                        person.isSelected = false
                        sendToUsers.put(person.id)
                    }
                }
                // "[0]" stays when everyone is chosen, when the first chosen id is 0, or when
                // nobody is chosen, because getInt(0) on an empty array throws and the catch keeps
                // the default. For example, with 4 persons and ids 7 and 9 chosen, the value
                // becomes [7,9].
                it.send_to_user_ids = "[0]"
                try {
                    if (sendToUsers.length() != persons.size && sendToUsers.getInt(0) != 0) {
                        it.send_to_user_ids = sendToUsers.toString()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            it.setLocal_created(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(System.currentTimeMillis()))
            it.setActivity_type(activityType)
            // The log takes the class_section_id of the first returned Specification, which may be
            // the class_id 0 entry.
            it.specificationList = getSelectedSpecifications()
            if (it.specificationList.isNotEmpty()) {
                it.setClass_section_id(it.specificationList[0].getClass_section_id())
            }
        }

        val bundle = Bundle()
        bundle.putSerializable("almanac", activityLog)
        // The log is saved locally before PostingService starts, and the screen closes without
        // waiting for the upload.
        AppDatabaseHelper.getInstance(mContext).insertLog(userInfo.getUserId(), activityLog)
        startService(Intent(mContext, PostingService::class.java).also { it.putExtras(bundle) })
        setResult(RESULT_OK)
        finish()
    }

    private fun updateActivity() {
        // Changes the lazily read log in place instead of building a new one.
        activityLog?.title = binding?.titleInput?.text?.toString()?.trim() ?: ""
        activityLog?.description = binding?.descriptionInput?.text?.toString()?.trim() ?: ""
        activityLog?.event_start_date = binding?.startDateText?.text?.toString()?.trim() ?: ""
        activityLog?.event_end_date = binding?.endDateText?.text?.toString()?.trim() ?: ""
        val selectedMedia = ArrayList<LogMedia>()
        selectedMedia.addAll(viewModel.mediaList)
        selectedMedia.removeAt(0)
        activityLog?.logMedias?.clear()
        activityLog?.logMedias?.addAll(selectedMedia)
        val bundle = Bundle()
        bundle.putSerializable("almanac", activityLog)
        startService(Intent(mContext, PostingService::class.java).also {
            it.putExtras(bundle)
            // Sent with an "edit" extra. This screen then waits for a broadcast instead of
            // finishing.
            it.putExtra("edit", true)
        })
        registerUploadReceiver()
    }

    private fun registerUploadReceiver() {
        // Drops any earlier receiver, so repeated saves never register two at once.
        unregisterUploadReceiver()
        binding?.loaderLayout?.visibility = View.VISIBLE
        uploadReceiver = UploadingResultReceiver(object : UploadingResultListener {
            override fun onUploadResult(uploadingData: Intent) {
                // A broadcast carrying "percentage" is progress. One without it is the final
                // result: result 1 closes the screen with RESULT_OK and the intent, and any other
                // result only resets the label.
                if (uploadingData.action == "com.bramebex.activities.creation") {
                    if (uploadingData.hasExtra("percentage")) {
                        binding?.loadingText?.text = "Saving....." + uploadingData.getIntExtra("percentage", 0) + "%"
                    } else {
                        binding?.loaderLayout?.visibility = View.GONE
                        val bundle = uploadingData.extras
                        if (bundle != null && bundle.getInt("result") == 1) {
                            AppToast.showToastResIdOnUiThread(mContext, R.string.updated_successfully)
                            setResult(RESULT_OK, uploadingData)
                            onBackPressed()
                        } else {
                            binding?.loadingText?.setText(R.string.loading)
                        }
                    }
                }
            }
        })
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        this.registerReceiver(uploadReceiver, IntentFilter("com.bramebex.activities.creation"), Context.RECEIVER_NOT_EXPORTED)
    }

    private fun unregisterUploadReceiver() {
        // Does nothing when no receiver is registered, and nulls the field so the same receiver is
        // not unregistered twice.
        uploadReceiver?.also {
            unregisterReceiver(it)
            uploadReceiver = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver in case the screen closes while an edit is still uploading.
        unregisterUploadReceiver()
        // Clears the selection flags on the Specification objects so that this screen's choice
        // does not stay on them.
        specifications.filter { it.isSelected }.forEach { it.isSelected = false }
    }

    companion object {
        /**
         * Kept in the companion object, so templates fetched once stay available to later
         * instances of this screen.
         */
        private var templateNames = ArrayList<String>()
    }
}
