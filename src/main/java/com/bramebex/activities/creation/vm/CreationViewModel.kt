/*
 * Holds a creation screen's media list and runs media deletion through DeleteMediaRepo, reporting
 * progress as LiveData. The nested factory lets ViewModelProvider build it with that repository.
 */
package com.bramebex.activities.creation.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bramebex.datalayer.model.ApiResult
import com.bramebex.domainlayer.DeleteMediaRepo
import com.bramebex.models.LogMedia
import com.bramebex.retrofit.Resource
import kotlinx.coroutines.launch

class CreationViewModel(private val repo: DeleteMediaRepo):ViewModel() {

    val mediaList: ArrayList<LogMedia> = arrayListOf()
    /**
     * Seeds the list with one entry whose id is -1, so the list holds exactly one item right after
     * construction.
     */
    init {
        mediaList.add(LogMedia().apply {
            id= -1
        })

    }

    /**
     * Each call returns a new LiveData that holds Loading first and the repository's result once
     * the coroutine finishes. If the ViewModel is cleared before then, the coroutine is cancelled
     * and only Loading is ever posted.
     */
    fun deleteMedia(activityId: Int,mediaId: Int): LiveData<Resource<ApiResult>> {
        val data = MutableLiveData<Resource<ApiResult>>()
        data.postValue(Resource.Loading())
        viewModelScope.launch {
            data.postValue(repo.deleteMedia(activityId,mediaId))
        }
        return data
    }

    @Suppress("UNCHECKED_CAST")
    class CreationViewModelFactory(private val repository: DeleteMediaRepo) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Accepts CreationViewModel or any supertype of it; any other class throws.
            if (modelClass.isAssignableFrom(CreationViewModel::class.java)) {
                return CreationViewModel(repository) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

}
