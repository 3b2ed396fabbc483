/*
 * Orders sizes by pixel area, largest first; a null size throws.
 */
package io.gallero.sdk.ui.camera

import android.util.Size
import java.util.Comparator

internal class SizeAreaComparator<T> : Comparator<Size> {
    override fun compare(o1: Size?, o2: Size?): Int {
        return compareValues(o2!!.height * o2.width, o1!!.height * o1.width)
    }
}
