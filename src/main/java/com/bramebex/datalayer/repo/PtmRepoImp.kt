/*
 * Implements five PTM repository interfaces as thin suspend wrappers, each passing its arguments
 * unchanged to one apiService call inside RetrofitInstance.safeApiCall and returning whatever that
 * yields.
 */
package com.bramebex.datalayer.repo

import com.bramebex.common.EduApplication
import com.bramebex.domainlayer.AddPtmRepo
import com.bramebex.domainlayer.AttendPtmRepo
import com.bramebex.domainlayer.DeletePtmRepo
import com.bramebex.domainlayer.GetPtmRepo
import com.bramebex.domainlayer.GetPtmStudentListRepo
import com.bramebex.retrofit.RetrofitInstance

class PtmRepoImp : GetPtmRepo, AddPtmRepo, GetPtmStudentListRepo, AttendPtmRepo, DeletePtmRepo {

    override suspend fun deletePtm(ptmId: Int) = RetrofitInstance.safeApiCall {
        RetrofitInstance.apiService.deletePtm(ptmId)
    }

    override suspend fun getPtmStudentList(clsSecId: String, ptmId: String) = RetrofitInstance.safeApiCall {
        RetrofitInstance.apiService.getPtmStudentList(clsSecId, ptmId)
    }

    /**
     * The five String values go to apiService.attendPtm in this exact order; because they share a
     * type, a swapped pair would still compile, so keep both signatures aligned.
     */
    override suspend fun attendPtm(
        clsSecId: String,
        ptmId: String,
        ssid: String,
        remarks: String,
        signUrl: String
    ) = RetrofitInstance.safeApiCall {
        RetrofitInstance.apiService.attendPtm(clsSecId, ptmId, ssid, remarks, signUrl)
    }

    override suspend fun addPtm(params: Map<String, String>) = RetrofitInstance.safeApiCall {
        RetrofitInstance.apiService.addPtm(params)
    }

    /**
     * The interface method getPtm maps to the endpoint method getPtmList.
     */
    override suspend fun getPtm(clsSecId: String, ssid: String) = RetrofitInstance.safeApiCall {
        RetrofitInstance.apiService.getPtmList(clsSecId, ssid)
    }

    /**
     * This method belongs to no implemented interface, so callers need the concrete class; the URL
     * is rebuilt on every call from getBaseUrl() plus a fixed path.
     */
    suspend fun sendNotification(params: Map<String, String>) = RetrofitInstance.safeApiCall {
        RetrofitInstance.apiService.postToUrl(EduApplication.getBaseUrl() + "PtmMgnt/sendNotification", params)
    }
}
