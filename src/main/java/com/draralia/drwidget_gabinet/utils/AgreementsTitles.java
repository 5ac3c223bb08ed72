/*
 * Maps each agreement type to a string resource and returns its localized title, or an empty
 * string when no Context is given.
 */
package com.draralia.drwidget_gabinet.utils;

import android.content.Context;

import com.draralia.drwidget_gabinet.R;

public enum AgreementsTitles {
    PERSONAL_DATA_AGREEMENT(R.string.personalDataAgreement),
    AUTHORIZED_PERSONS_AGREEMENT(R.string.authorizationAgreement),
    ;

    private final int titleId;

    AgreementsTitles(int titleId){
        this.titleId = titleId;
    }

    public String getTitle(Context context){
        if (context == null) return "";
        return context.getString(this.titleId);
    }
}
