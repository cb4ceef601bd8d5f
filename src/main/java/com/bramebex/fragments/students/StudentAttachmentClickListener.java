/*
 * Records on the owning dialog which attachment slot was tapped, then opens the system document
 * picker limited to the dialog's MIME list; the picked file returns through onActivityResult,
 * which fills that remembered slot.
 */
package com.bramebex.fragments.students;

import android.content.Intent;

import com.bramebex.models.StudentLogMedia;

class StudentAttachmentClickListener implements StudentDocAttachAdapter.ItemClickListener {

    CreateStudentAccountDialog dialog;

    @Override
    public void onItemClick(StudentLogMedia studentLogMedia) {
        // Must point at the tapped slot before the picker opens, since the result fills whichever
        // entry this holds.
        this.dialog.selectedMedia = studentLogMedia;
        Intent pickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        pickerIntent.setType("*/*");
        pickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pickerIntent.putExtra(Intent.EXTRA_PACKAGE_NAME, this.dialog.requireContext().getPackageName());
        pickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, this.dialog.mimeTypes);
        this.dialog.requireActivity().startActivityForResult(pickerIntent, 9992);
    }
}
