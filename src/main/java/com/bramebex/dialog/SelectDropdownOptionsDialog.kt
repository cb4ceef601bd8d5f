/*
 * A bottom sheet that loads options for the key of a given StudentKeyValue through
 * ApiRequest.getKeyData, lists them in a RecyclerView and hands the tapped one to a listener
 * supplied by the caller before dismissing itself. setSelectedKeyValue must be called before show,
 * because onViewCreated sends the request with that key straight away. The loader stays visible
 * until a successful response fills items and the list is built.
 */
package com.bramebex.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bramebex.R
import com.bramebex.adapters.DropdownSelectionAdapter
import com.bramebex.adapters.DropdownSelectionAdapter.OnItemSelectionListener
import com.bramebex.databinding.DialogDropdownSelectionBinding
import com.bramebex.models.KeyValue
import com.bramebex.models.StudentKeyValue
import com.bramebex.networkOperations.ApiRequest
import com.bramebex.utils.DividerItemDecoration
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SelectDropdownOptionsDialog() : BottomSheetDialogFragment()
{
    private var binding: DialogDropdownSelectionBinding? = null
    private var selectedKeyValue: StudentKeyValue? = null
    private val items: ArrayList<KeyValue> = ArrayList()
    private var onItemSelectionListener: OnItemSelectionListener? = null

    private fun loadKeyData()
    {
        binding?.loader?.visibility = View.VISIBLE
        // The callback can arrive after the sheet is detached, and the isAdded check keeps
        // requireContext in setupRecyclerView from throwing then. On a failed status nothing
        // changes, so the loader stays visible and the list stays empty.
        ApiRequest.getKeyData(requireActivity(), selectedKeyValue?.key ?: "") { status, response ->
            if (status && isAdded)
            {
                items.addAll(response as ArrayList<KeyValue>)
                setupRecyclerView()
                binding?.loader?.visibility = View.GONE
            }
        }
    }

    private fun setupRecyclerView()
    {
        binding?.recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        binding?.recyclerView?.addItemDecoration(DividerItemDecoration(requireContext()))
        binding?.recyclerView?.adapter = DropdownSelectionAdapter(items, object : OnItemSelectionListener {
            // Forwards the choice first, then dismisses with state loss allowed so that dismissing
            // after onSaveInstanceState does not throw.
            override fun onItemSelected(keyValue: KeyValue)
            {
                onItemSelectionListener?.onItemSelected(keyValue)
                dismissAllowingStateLoss()
            }
        })
    }

    fun setOnItemSelectionListener(onItemSelectedListener: OnItemSelectionListener)
    {
        this.onItemSelectionListener = onItemSelectedListener
    }

    fun setSelectedKeyValue(selectedKeyValue: StudentKeyValue)
    {
        this.selectedKeyValue = selectedKeyValue
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        // Both the window and the sheet's parent container are made transparent so that only the
        // inflated layout's own background shows. The parent is reached on show, once the binding
        // is inflated, and a failed cast is only printed.
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        (dialog as BottomSheetDialog).window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        (dialog as BottomSheetDialog).setOnShowListener(DialogInterface.OnShowListener { di ->
            try {
                (binding?.root?.getParent() as View).setBackgroundColor(Color.TRANSPARENT)
            } catch (e: Exception)
            {
                e.printStackTrace()
            }
        })
        return dialog
    }

     override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) :View?
    {
        binding = DialogDropdownSelectionBinding.inflate(inflater,container,false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        binding?.closeIcon?.setOnClickListener {
            // Disabling the icon stops a second tap from dismissing again while the first
            // dismissal is still pending.
            it.isClickable = false
            dismissAllowingStateLoss()
        }
        loadKeyData()
    }

    /**
     * If super.show throws, the sheet is added by hand with commitAllowingStateLoss and is also
     * put on the back stack, so Back pops that transaction.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            // on below line we are opening a new fragment.
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.addToBackStack(tag)
            ft.commitAllowingStateLoss()
        }
    }
}
