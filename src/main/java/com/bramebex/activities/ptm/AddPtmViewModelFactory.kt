/*
 * Lets a ViewModelProvider build AddPtmViewModel with a constructor argument by passing in the
 * stored repository.
 */
package com.bramebex.activities.ptm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bramebex.domainlayer.AddPtmRepo

class AddPtmViewModelFactory(repository: AddPtmRepo) : ViewModelProvider.Factory {
    private val addPtmRepo :AddPtmRepo =repository


    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This passes when modelClass is AddPtmViewModel or one of its supertypes; any other class
        // throws.
        if (modelClass.isAssignableFrom(AddPtmViewModel::class.java)) {
            return AddPtmViewModel(addPtmRepo) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
