/*
 * Names the four roles a diagnosis can take, main or associated and chronic or not, each tied to a
 * label resource, and maps a label back to its role.
 */
package com.draralia.drwidget_gabinet.utils;

import android.content.Context;

import com.draralia.drwidget_gabinet.R;

public enum Icd10States {

    MAIN_CHRONIC(R.string.chronicMain),
    MAIN_NO_CHRONIC(R.string.mainNoChronic),
    ASSOCIATE_CHRONIC(R.string.associateChronic),
    ASSOCIATE_NO_CHRONIC(R.string.associateNoChronic);

    private final int type;

    Icd10States(int type) {
        this.type = type;
    }

    /**
     * Compares trimmed, lower-cased labels in declaration order and returns the first match;
     * unknown text gives ASSOCIATE_NO_CHRONIC, and a null type throws.
     */
    public static Icd10States getIcd10StateByTypeText(Context context, String type) {
        for (Icd10States icd10States : Icd10States.values()) {
            if (icd10States.getType(context).toLowerCase().trim().equals(type.trim().toLowerCase())) {
                return icd10States;
            }
        }
        return ASSOCIATE_NO_CHRONIC;
    }

    public String getType(Context context) {
        return context.getString(type);
    }

}
