/*
 * Static forwarders that look up or remove a key in a SetValuedMap by calling the map's own
 * methods.
 */
package org.apache.commons.collections4;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import java.util.Collection;

@SynthesizedClassV2(kind = 7, versionHash = "15f1483824cf4085ddca5a8529d873fc59a8ced2cbce67fb2b3dd9033ea03442")
public final class SetValuedMap$_CC<K, V> {
    /**
     * The implementation's get produces the result, but callers here see it only as a Collection.
     */
    public static Collection $default$get(SetValuedMap setValuedMap, Object obj) {
        return setValuedMap.get(obj);
    }

    /**
     * Passes the removal of the key to the map itself, and a null map throws NullPointerException.
     */
    public static Collection $default$remove(SetValuedMap setValuedMap, Object obj) {
        return setValuedMap.remove(obj);
    }
}
