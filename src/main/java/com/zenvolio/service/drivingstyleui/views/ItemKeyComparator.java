/*
 * Orders behaviour entries by their integer key for BehaviorAdapter, with key 0 placed first.
 */
package com.zenvolio.service.drivingstyleui.views;

import java.util.Comparator;
import java.util.Map;

class ItemKeyComparator implements Comparator<Map.Entry<Integer, Integer>>
{
    final BehaviorAdapter adapter;

    ItemKeyComparator(BehaviorAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public int compare(Map.Entry<Integer, Integer> obj1, Map.Entry<Integer, Integer> obj2)
    {
        int key1 = obj1.getKey();
        int key2 = obj2.getKey();

        // a zero key always sorts before any non-zero key
        if ((key1 == 0) || (key2 == 0))
            return (key1 == key2) ? 0 : (key1 == 0 ? -1 : 1);
        // Other keys compare numerically, so keys -2, 5, 0 and 1 sort as 0, -2, 1, 5.
        return key1 < key2 ? -1 : (key1 == key2 ? 0 : 1);
    }
}
