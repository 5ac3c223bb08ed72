/*
 * Two static forwarders call a SortedBidiMap's inverseBidiMap() and differ only in the declared
 * type of what they return.
 */
package org.apache.commons.collections4;

import com.android.tools.r8.annotations.SynthesizedClassV2;

@SynthesizedClassV2(kind = 7, versionHash = "15f1483824cf4085ddca5a8529d873fc59a8ced2cbce67fb2b3dd9033ea03442")
public final class SortedBidiMap$_CC<K, V> {
    /**
     * Makes the same call as the method below and returns the inverse as an OrderedBidiMap.
     */
    public static OrderedBidiMap $default$inverseBidiMap_2(SortedBidiMap sortedBidiMap) {
        return sortedBidiMap.inverseBidiMap();
    }

    /**
     * Returns that same inverse as a plain BidiMap, and a null map throws NullPointerException.
     */
    public static BidiMap $default$inverseBidiMap(SortedBidiMap sortedBidiMap) {
        return sortedBidiMap.inverseBidiMap();
    }
}
