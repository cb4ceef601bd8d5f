/*
 * Supplies PTMViewModel instances to ViewModelProvider, passing in the fetch and delete
 * repositories given at construction.
 */
package com.bramebex.fragments.ptm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bramebex.domainlayer.DeletePtmRepo
import com.bramebex.domainlayer.GetPtmRepo

class PTMViewModelFactory (repository: GetPtmRepo, deleteRepo: DeletePtmRepo) : ViewModelProvider.Factory {

    private val repo = repository
    private val deleteRepo = deleteRepo

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only classes that PTMViewModel can be assigned to are accepted. Any other requested
        // class throws, which keeps the unchecked cast below valid.
        if (!modelClass.isAssignableFrom(PTMViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        val viewModel = PTMViewModel(repo,deleteRepo)
        return viewModel as T
    }
}
