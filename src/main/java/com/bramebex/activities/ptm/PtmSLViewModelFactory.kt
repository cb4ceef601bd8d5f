/*
 * Lets a ViewModelProvider build PtmStudentListViewModel, which needs two repositories as
 * constructor arguments and so cannot come from the default factory.
 */
package com.bramebex.activities.ptm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bramebex.domainlayer.AttendPtmRepo
import com.bramebex.domainlayer.GetPtmStudentListRepo

class PtmSLViewModelFactory(repository: GetPtmStudentListRepo, attendPtmRepo: AttendPtmRepo) :
    ViewModelProvider.Factory {
    private val getPtmStudentListRepo: GetPtmStudentListRepo = repository
    private val attendPtmRepo: AttendPtmRepo = attendPtmRepo

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Both stored repositories are passed in the order the view model's constructor declares
        // them; any unmatched class gets an IllegalArgumentException.
        if (modelClass.isAssignableFrom(PtmStudentListViewModel::class.java)) {
            return PtmStudentListViewModel(getPtmStudentListRepo, attendPtmRepo) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
