/*
 * Sends an add request through the injected repository and reports progress on one LiveData, which
 * the UI reads through getResult. A notification for the new item's id is sent separately, by a
 * newly built repository object in a coroutine that the view model's lifecycle does not cancel.
 */
package com.bramebex.activities.ptm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bramebex.datalayer.model.AddPtmResult
import com.bramebex.datalayer.repo.PtmRepoImp
import com.bramebex.domainlayer.AddPtmRepo
import com.bramebex.retrofit.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AddPtmViewModel(repo: AddPtmRepo) : ViewModel() {

    private val addPtmRepo: AddPtmRepo = repo
    private val result = MutableLiveData<Resource<AddPtmResult>>()

    fun addPtm(requestParams: Map<String, String>) {
        // Loading is posted before the IO coroutine starts, so observers see it before the
        // repository's Resource replaces it.
        result.postValue(Resource.Loading())
        viewModelScope.launch(Dispatchers.IO) {
            val resource = addPtmRepo.addPtm(requestParams)
            result.postValue(resource)
        }
    }

    fun getResult(): LiveData<Resource<AddPtmResult>> {
        return result
    }
    fun sendNotification(data:AddPtmResult?) {
        GlobalScope.launch {
            // Nothing is sent when data or its result is null.
            data?.result?.let {
                val map = HashMap<String, String>().apply {
                    put("ptm_id", it.ptmId.toString())
                }
                PtmRepoImp().sendNotification(map)
            }
        }
    }

}
