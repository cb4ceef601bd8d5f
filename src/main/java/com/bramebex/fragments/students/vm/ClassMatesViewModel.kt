/*
 * Fetches the signed-in user's classmates and exposes the outcome as LiveData. loadClassMates runs
 * in viewModelScope on the IO dispatcher and builds a query string from UserInfo, adding the
 * selected student or the current school depending on role. It then passes that query to
 * NetworkRequest. The NetWorkCall callbacks post either the Gson-parsed ClassMateResult or a
 * failed result with code 201 into the private MutableLiveData. Every call starts a new request,
 * and observers only see whichever result is posted last.
 */
package com.bramebex.fragments.students.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.bramebex.R
import com.bramebex.common.EduApplication
import com.bramebex.common.MultiSchoolInfo
import com.bramebex.common.StudentInfo
import com.bramebex.models.ClassMateResult
import com.bramebex.networkOperations.NetWorkCall
import com.bramebex.networkOperations.NetworkRequest
import com.bramebex.preferences.UserInfo

import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.FormBody

class ClassMatesViewModel : ViewModel() {
    private val classMatesResult = MutableLiveData<ClassMateResult>()
    /**
     * Read-only view of classMatesResult, so only this ViewModel can post results.
     */
    val classMatesResults: LiveData<ClassMateResult> get() = classMatesResult

    fun loadClassMates() {
        // postValue, not setValue, is used throughout because this work runs off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val userInfo = UserInfo.getInstance(EduApplication.getContext())
            val stringBuilder = StringBuilder()
            stringBuilder.append("role_id=" + userInfo.roleId)
            stringBuilder.append("&user_id=" + userInfo.userId)
            // Role 5: a student, so the selected student's session details are sent
            if (userInfo.roleId == 5) {
                val stuInfo = StudentInfo.getInstance(userInfo)
                // This userInfo shadows the outer one only inside the block, so the four fields
                // below come from the selected student; after the block, userInfo is the UserInfo
                // again.
                val userInfo = stuInfo.selectedStudent
                stringBuilder.append("&session_id=" + userInfo.session_id)
                stringBuilder.append("&class_section_id=" + userInfo.class_section_id)
                stringBuilder.append("&student_id=" + userInfo.student_id)
                stringBuilder.append("&student_session_id=" + userInfo.student_sessin_map_id)
            } else {
                // Other roles send only the session id, with no class or student fields.
                stringBuilder.append("&session_id=" + userInfo.sessionId)
            }

            // Role 100 works across schools and uses the currently selected school's code
            val schoolCode: String = if (userInfo.roleId == 100) {
                val multiSchoolInfo = MultiSchoolInfo.getInstance(userInfo)
                val schoolInfo = multiSchoolInfo.currentSchool
                schoolInfo.school_code
            } else {
                userInfo.schoolCode
            }
            val networkRequest = NetworkRequest(object : NetWorkCall {
                override fun onError() {
                    val error = EduApplication.getContext().getString(R.string.internet_error)
                    classMatesResult.postValue(ClassMateResult(false, error, 201))
                }

                override fun onSuccess(data: Any?) {
                    try {
                        val gson = Gson()
                        // A null or non-String payload, or JSON that Gson can't parse, throws and
                        // lands in the catch below.
                        classMatesResult.postValue(gson.fromJson(data as String, ClassMateResult::class.java))
                    } catch (e: Exception) {
                        classMatesResult.postValue(ClassMateResult(false, e.message ?: "", 201))
                    }
                }

                override fun onComplete() {

                }

            }
                , true)
            // The form body is empty because every parameter travels in the query string, e.g.
            // "ClassMates/index?role_id=5&user_id=103&session_id=2...".
            val formBody = FormBody.Builder().build()
            // The school code travels apart from the query string, and the request targets the
            // APP1 server.
            networkRequest.execute("ClassMates/index?$stringBuilder", schoolCode, formBody, true, NetworkRequest.ServerUrl.APP1)
        }
    }

}
