/*
 * Translates the one-letter status symbols of a prescription request into constants, each with a
 * string resource for display. An unmatched symbol is logged locally and reported through
 * SentryUtilsGabinet before UNKNOWN is returned.
 */
package com.draralia.drwidget_gabinet.entity;

import android.content.Context;
import android.util.Log;

import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

/**
 * Status zamówienia na receptę
 */
public enum RecipeOrderState {
    NEW("N", R.string.recpipeStateNew),

    REJECTED("R", R.string.recipeStateRejected),

    CLOSED("C", R.string.recipeStateClosed),

    PROCESSED("P", R.string.recipeStateProcessed),

    /**
     * Unknown status
     * - zwracany, gdy symbol nie pasuje do żadnego innego statusu
     */
    UNKNOWN("", R.string.recipeStateUnknown);

    private final String symbol;
    private final int recpipeStateText;

    RecipeOrderState(String symbol, int recpipeStateText) {
        this.symbol = symbol;
        this.recpipeStateText = recpipeStateText;
    }

    /**
     * The match is exact and case-sensitive, so "n" does not match NEW. An empty string matches
     * UNKNOWN's own symbol and is returned without any report. A null status equals no symbol, so
     * it falls through to logging and returns UNKNOWN.
     */
    public static RecipeOrderState getRecipeOrderStateFromSymbol(Globals globals, Context context, String status){
        RecipeOrderState recipeOrderState = null;
        for (RecipeOrderState r : RecipeOrderState.values()) {
            if (r.getSymbol().equals(status)) {
                recipeOrderState = r;
                break;
            }
        }

        if (recipeOrderState == null) {
            Log.d("RECIPE_ORD_STATE", "Nieznany status recepty: " + status);
            SentryUtilsGabinet.logSentryDefaultError(globals, context, "Nieznany status zamównienia na receptę: " + status, "Błąd recepty", "Nieznany status zamówienia na receptę: " + status);
            return RecipeOrderState.UNKNOWN;
        }

        return recipeOrderState;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getRecpipeStateText() {
        return recpipeStateText;
    }

}
