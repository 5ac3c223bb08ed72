/*
 * Static helper that gets a BidiMap's values with a plain static call to the map's own values().
 */
package org.apache.commons.collections4;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import java.util.Collection;

@SynthesizedClassV2(kind = 7, versionHash = "15f1483824cf4085ddca5a8529d873fc59a8ced2cbce67fb2b3dd9033ea03442")
public final class BidiMap$_CC<K, V> {
    /**
     * The map's implementation of values() produces the result, and a null map throws
     * NullPointerException.
     */
    public static Collection $default$values(BidiMap bidiMap) {
        return bidiMap.values();
    }
}
