/*
 * Holds the PTM list state for a screen and runs repository calls in viewModelScope. getPtmList
 * posts Loading and then the repository's result into one shared LiveData, which observers read
 * through getLiveData. deletePtm instead returns a new LiveData for each call, carrying only that
 * deletion's result.
 */
package com.bramebex.fragments.ptm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.bramebex.datalayer.model.ApiResult
import com.bramebex.datalayer.model.PtmData
import com.bramebex.datalayer.model.PtmDataResult
import com.bramebex.domainlayer.DeletePtmRepo
import com.bramebex.domainlayer.GetPtmRepo
import com.bramebex.retrofit.Resource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PTMViewModel (private val repo: GetPtmRepo, private val deleteRepo: DeletePtmRepo) : ViewModel() {

    private val liveData = MutableLiveData<Resource<PtmDataResult>>()

    fun getLiveData() : LiveData<Resource<PtmDataResult>> {
       return  liveData
    }

    /**
     * Each call gets its own LiveData, so a caller sees only the outcome of deleting this item by
     * its ptmId.
     */
    fun deletePtm(ptm: PtmData) : LiveData<Resource<ApiResult>> {
        val data = MutableLiveData<Resource<ApiResult>>()
        viewModelScope.launch {
            data.postValue(deleteRepo.deletePtm(ptm.ptmId))
        }
        return data
    }

    fun getPtmList(clsSecId : String, ssid : String) {
        liveData.postValue(Resource.Loading())
        viewModelScope.launch(Dispatchers.IO) {
            liveData.postValue(repo.getPtm(clsSecId,ssid))
        }
    }

}
