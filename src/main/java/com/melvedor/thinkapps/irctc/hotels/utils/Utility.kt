/*
 * Shows a bottom sheet in a new transaction from the given manager under the given tag, printing
 * any thrown exception instead of passing it on to the caller.
 */
package com.melvedor.thinkapps.irctc.hotels.utils

import androidx.fragment.app.FragmentManager
import com.melvedor.thinkapps.hotels.ui.common.BottomSheet

fun showBottomSheetFragment(fragmentManager: FragmentManager?, bottomSheetFragment: BottomSheet<*>, tag: String) {
    try {
        bottomSheetFragment.show(fragmentManager?.beginTransaction(), tag)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
