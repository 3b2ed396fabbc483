package io.gallero.sdk.ui.camera

import android.util.Size
import java.util.Comparator

internal class SizeAreaReverseComparator<T> : Comparator<Size> {
    override fun compare(o1: Size?, o2: Size?): Int {
        // Opposite order to SizeAreaComparator: smaller area first; a null throws.
        return compareValues(o1!!.height * o1.width, o2!!.height * o2.width)
    }
}
