/*
 * Static forwarder that gets an OrderedBidiMap's inverse view by calling the map's own
 * inverseBidiMap().
 */
package org.apache.commons.collections4;

import com.android.tools.r8.annotations.SynthesizedClassV2;

@SynthesizedClassV2(kind = 7, versionHash = "15f1483824cf4085ddca5a8529d873fc59a8ced2cbce67fb2b3dd9033ea03442")
public final class OrderedBidiMap$_CC<K, V> {
    /**
     * Returns the result as a BidiMap, so a narrower type from the implementation is not visible
     * to callers.
     */
    public static BidiMap $default$inverseBidiMap(OrderedBidiMap orderedBidiMap) {
        return orderedBidiMap.inverseBidiMap();
    }
}
