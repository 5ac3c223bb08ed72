/*
 * Nurse prescription types, each with a label resource and a numeric id; either can be looked up,
 * with OTHER as the fallback.
 */
package com.draralia.drwidget_gabinet.utils;

import android.content.Context;

import com.draralia.drwidget_gabinet.R;

public enum NurseRecipeType {
    ORDYNOWANA(R.string.ordynowana, 5),
    KONTYNUACYJNA(R.string.kontynuacyjna, 6),
    OTHER(R.string.emptyTypeName, 0);

    private final int nameId;
    private final int id;

    NurseRecipeType(int nameId, int id) {
        this.nameId = nameId;
        this.id = id;
    }

    /**
     * Null or an unmatched id gives OTHER; 0 also matches OTHER itself, 5 gives ORDYNOWANA and 6
     * gives KONTYNUACYJNA.
     */
    public static NurseRecipeType getRecipeTypeById(Integer id) {
        if (id == null) return OTHER;
        for (NurseRecipeType type : NurseRecipeType.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return OTHER;
    }

    /**
     * Matches the localized label exactly, with case and spaces counting, unlike Icd10States; a
     * null or unknown name gives OTHER.
     */
    public static NurseRecipeType getRecipeTypeByName(Context context, String name) {
        for (NurseRecipeType type : NurseRecipeType.values()) {
            if (type.getName(context).equals(name)) {
                return type;
            }
        }
        return OTHER;
    }

    public String getName(Context context) {
        return context.getString(nameId);
    }

    public int getId() {
        return id;
    }
}
