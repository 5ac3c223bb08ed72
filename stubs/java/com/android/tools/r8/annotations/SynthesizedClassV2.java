// Stand-in for R8's marker annotation on the classes it synthesizes (the org.apache.commons.collections4
// $_CC companions carry it); R8's own jar does not ship the annotation class, so it is declared here.
package com.android.tools.r8.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface SynthesizedClassV2 {
    int kind();

    String versionHash();
}
