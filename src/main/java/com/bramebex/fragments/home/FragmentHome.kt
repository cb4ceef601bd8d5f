package com.bramebex.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bramebex.R
import com.bramebex.fragments.BaseHomeFragment
import com.bramebex.preferences.UserInfo

class FragmentHome : BaseHomeFragment() {

    override fun onViewAdded(view: View, savedInstanceState: Bundle?) {
        super.onViewAdded(view, savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // When the app is not marked active, an empty layout replaces the updates screen; the
        // choice is made each time the view is created.
        return if (!UserInfo.getInstance(mContext)!!.isAppActive) {
            inflater.inflate(R.layout.empty_layout, container, false)
        }else{
            inflater.inflate(R.layout.fragment_updates, container, false)
        }
    }


}
