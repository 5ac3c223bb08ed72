/*
 * Maps identity document kinds to the code used by the API and to a localized label string
 * resource. It can look a kind up from either form, and both lookups fall back to INNE when
 * nothing matches.
 */
package com.draralia.drwidget_gabinet.entity;

import android.content.Context;

import com.draralia.drwidget_gabinet.R;

/**
 * Typ dokumentu tożsamości
 */
public enum IdentityDocumentType {
    PESEL("pesel", R.string.peselBigNoComma),
    PASZPORT("passport", R.string.passport),
    KARTA_POBYTU("residence_card", R.string.residence_card),
    DOWOD_OSOBISTY("id_card", R.string.id_card),
    EKUZ("ekuz", R.string.ekuz),
    KIO_UE_EOG("foreign_national_id", R.string.foreign_national_id),
    ZAGR_PRAWO_JAZDY("foreign_driver_license", R.string.foreign_driver_license),
    INNE("others", R.string.others),
    BRAK_NIEMOWLE("none", R.string.none);

    private final String documentTypeApi;
    private final int translate;

    IdentityDocumentType(String documentTypeApi, int translate) {
        this.documentTypeApi = documentTypeApi;
        this.translate = translate;
    }

    /**
     * Compares ignoring case against each constant in declaration order, and the first match wins.
     * A null or unrecognised code matches nothing, so INNE is returned. For example, "PASSPORT"
     * resolves to PASZPORT.
     */
    public static IdentityDocumentType getDocumentType(String documentTypeApi){
        for (IdentityDocumentType identityDocumentType : IdentityDocumentType.values()) {
            if (identityDocumentType.documentTypeApi.equalsIgnoreCase(documentTypeApi)) {
                return identityDocumentType;
            }
        }
        return IdentityDocumentType.INNE;
    }

    /**
     * Resolves the label text as it is shown in the current locale back to its constant by loading
     * each label with the context. Text in another language, or null, falls back to INNE.
     */
    public static IdentityDocumentType getDocumentType(Context context, String documentTypeText){
        for (IdentityDocumentType identityDocumentType : IdentityDocumentType.values()) {
            if (context.getString(identityDocumentType.translate).equalsIgnoreCase(documentTypeText)) {
                return identityDocumentType;
            }
        }
        return IdentityDocumentType.INNE;
    }

    public String getDocumentTypeText(Context context) {
        return context.getString(this.translate);
    }

    public String getDocumentTypeApi() {
        return documentTypeApi;
    }
}
