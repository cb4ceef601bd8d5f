/*
 * Bottom sheet listing the user's stored notifications. The dialog gets a transparent window and
 * ignores outside taps, and once shown it is forced open and kept open. onViewCreated stores the
 * binding, observes the view model's list and then starts a load. The companion functions take the
 * dialog as a parameter and reach its binding and view model, so they rely on onViewCreated having
 * set binding. show falls back to a commit that allows state loss when the normal show fails.
 */
package com.bramebex.fragments.notification

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bramebex.R
import com.bramebex.adapters.NotificationAdapter
import com.bramebex.databinding.NotificationBottomsheetBinding
import com.bramebex.fragments.notification.vm.NotificationViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class NotificationBottomSheetDialog : BottomSheetDialogFragment() {

    private var binding: NotificationBottomsheetBinding? = null

    /**
     * Created on first use in onViewCreated and scoped to this fragment through ViewModelProvider,
     * so it outlives configuration changes.
     */
    private val viewModel: NotificationViewModel by lazy {
        createViewModel(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Outside taps leave the sheet open; the close icon dismisses it.
            setCanceledOnTouchOutside(false)
            setOnShowListener {
                onDialogShow(this@NotificationBottomSheetDialog, this, it)
            }
        }
    }

    // The content layout is inflated here: material 1.4.0 has no BottomSheetDialogFragment(layoutId).
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.notification_bottomsheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The binding is kept so the companion handlers can reach the views, and it is set before
        // observing so the first emission finds them.
        binding = NotificationBottomsheetBinding.bind(view).also {
            // ivClose is nullable in the binding, so the listener is attached only when the layout
            // has that view.
            it.ivClose?.setOnClickListener { clickedView: View -> onDismissClicked(this, clickedView) }
        }

        // The observer is tied to the view's lifecycle, so it stops when the view is destroyed. A
        // null value is shown as an empty list.
        viewModel.getNotificationList().observe(viewLifecycleOwner) { onNotificationsLoaded(this, it ?: ArrayList()) }
        // The load starts after the observer is registered.
        viewModel.loadNotificationList()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            manager.beginTransaction().add(this, tag).addToBackStack(tag)
                .commitAllowingStateLoss()
        }
    }

    override fun getTheme(): Int = R.style.BottomSheetTheme

    companion object {

        private fun onDialogShow(
            dialog: NotificationBottomSheetDialog,
            sheetDialog: Dialog,
            di: DialogInterface
        ) {
            (dialog.binding?.notificationContainer?.parent as View?)?.setBackgroundColor(Color.TRANSPARENT)

            // design_bottom_sheet is the Material sheet container; the !! throws if that view is
            // absent.
            BottomSheetBehavior.from(
                sheetDialog.findViewById<View>(R.id.design_bottom_sheet)!!
            ).apply {
                // The sheet opens fully expanded, skips the collapsed state and cannot be swiped
                // away.
                skipCollapsed = true
                state = BottomSheetBehavior.STATE_EXPANDED
                isHideable = false
            }
        }

        private fun onDismissClicked(dialog: NotificationBottomSheetDialog, view: View) {
            // Disabled first so a second tap cannot dismiss again.
            view.isClickable = false
            dialog.dismissAllowingStateLoss()
        }

        private fun onNotificationsLoaded(
            dialog: NotificationBottomSheetDialog,
            list: ArrayList<NotificationModel>
        ) {
            dialog.binding?.mRecyclerView?.apply {
                // Each emission replaces both the layout manager and the adapter, rebuilding the
                // whole list.
                layoutManager = LinearLayoutManager(dialog.requireContext())
                adapter = NotificationAdapter(list) { onNotificationClicked(dialog, it) }
            }

            if (list.isEmpty())
                dialog.binding?.tvNoRecord?.visibility = View.VISIBLE
        }

        private fun onNotificationClicked(
            dialog: NotificationBottomSheetDialog,
            it: NotificationModel
        ) {
            // The row's model is passed to the view model; this dialog changes nothing itself.
            dialog.viewModel.markAsRead(it)
        }

        private fun createViewModel(dialog: NotificationBottomSheetDialog): NotificationViewModel {
            return ViewModelProvider(dialog)[NotificationViewModel::class.java]
        }
    }
}
