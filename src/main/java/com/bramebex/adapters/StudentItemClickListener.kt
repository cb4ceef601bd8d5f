/*
 * Callbacks PtmStudentAdapter fires for signature taps and attended-row taps.
 */
package com.bramebex.adapters

import com.bramebex.datalayer.model.PtmStudent

interface StudentItemClickListener {
    fun onStudentSelected(ptmStudent: PtmStudent?)
    fun onStudentAttendanceToggled(student: PtmStudent?)
}
