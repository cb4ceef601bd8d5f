/*
 * Operations a host screen provides for PTM rows: deletion, signature display, opening student
 * lists and reading the selected tab.
 */
package com.bramebex.fragments.ptm

import com.bramebex.datalayer.model.PtmData
import com.bramebex.datalayer.model.SignRecord

interface PTMView{
    fun deletePtm(ptm: PtmData)
    fun showSignature(signRecord: SignRecord?)
    fun openStudentList(ptm: PtmData)
    fun getSelectedTab(): Int
}
