/*
 * Loads the student list for a class section and item id, and records attendance, by running
 * repository calls on Dispatchers.IO inside viewModelScope. Coroutines still running are cancelled
 * when the view model is cleared. The list result is kept in one shared LiveData, while each
 * attendance call gets its own.
 */
package com.bramebex.activities.ptm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bramebex.datalayer.model.ApiResult
import com.bramebex.datalayer.model.PtmStudentListResult
import com.bramebex.domainlayer.AttendPtmRepo
import com.bramebex.domainlayer.GetPtmStudentListRepo
import com.bramebex.retrofit.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PtmStudentListViewModel(
    repo: GetPtmStudentListRepo, attendPtmRepo: AttendPtmRepo
) : ViewModel() {

    private val getPtmStudentListRepo: GetPtmStudentListRepo = repo
    private val attendPtmRepo: AttendPtmRepo = attendPtmRepo
    private val studentList = MutableLiveData<Resource<PtmStudentListResult>>()


    fun attendPtm(
        clsSecId: String,
        ptmId: String,
        ssid: String,
        remarks: String,
        signUrl: String
    ): LiveData<Resource<ApiResult>> {
        // Each call returns a new LiveData, so callers must observe that object; it carries no
        // loading state, only the repository's result.
        val data = MutableLiveData<Resource<ApiResult>>()
        viewModelScope.launch(Dispatchers.IO) {
            val resource = attendPtmRepo.attendPtm(clsSecId, ptmId, ssid, remarks, signUrl)
            data.postValue(resource)
        }
        return data

    }

    fun getStudentList(clsSecId: String, ptmId: String) {
        // postValue is used because the result arrives from an IO thread; Loading is posted first
        // so observers see it before that result.
        studentList.postValue(Resource.Loading())
        viewModelScope.launch(Dispatchers.IO) {
            val resource = getPtmStudentListRepo.getPtmStudentList(clsSecId, ptmId)
            studentList.postValue(resource)
        }
    }


    fun getStudentList(): LiveData<Resource<PtmStudentListResult>> {
        return studentList
    }

}
