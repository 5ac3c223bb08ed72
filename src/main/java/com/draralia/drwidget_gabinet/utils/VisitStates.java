/*
 * Maps each visit state to a label string resource, six color resource ids (text, tile fill, tile
 * border, list background, pressed fill, pressed border) and two flags. The static lookups take a
 * label already shown on screen, resolve every constant's label through the Context and return the
 * property of the first constant whose text equals it, or a fixed fallback. Matching is on
 * translated text, so the string must come from the same locale's resources; each lookup re-reads
 * up to 13 strings.
 */
package com.draralia.drwidget_gabinet.utils;

import android.content.Context;

import com.draralia.drwidget_gabinet.R;

public enum VisitStates {

    /**
     * Argument order is label, text color, tile fill, tile border, list background, pressed fill,
     * pressed border, cancel flag, recreate flag; every constant below relies on this positional
     * order.
     */
    VISIT_STATE_APPROVED(R.string.approvedState,
            R.color.approved_state_color,
            R.color.white,
            R.color.approved_state_color,
            R.color.white,
            R.color.scheduled_click_color,
            R.color.scheduled_click_border_color, true, false),
    VISIT_STATE_CLOSED(R.string.stateClosed,
            R.color.canceled_state_color,
            R.color.dark_kafele,
            R.color.dark_kafele, R.color.canceled_visit_tile_border,
            R.color.finished_click_color,
            R.color.finished_click_border_color, false, false),
    VISIT_STATE_DELETED(R.string.stateDeleted,
            R.color.deleted_state_color,
            R.color.white,
            R.color.deleted_state_color,
            R.color.white,
            R.color.deleted_click_color,
            R.color.deleted_click_border_color, false, false),
    VISIT_STATE_CANCELED(R.string.stateCanceled,
            R.color.closed_state_color,
            R.color.canceled_bg,
            R.color.canceled_kreska,
            R.color.closed_state_border_color,
            R.color.canceled_click_color,
            R.color.canceled_click_border_color, false, false),
    VISIT_STATE_ARCHIVED(R.string.stateArchived,
            R.color.archieved_gray,
            R.color.white,
            R.color.archieved_gray,
            R.color.white,
            R.color.archived_click_color, R.color.archived_click_border_color,
            false, false),
    VISIT_STATE_PROGRESS(R.string.stateProgress,
            R.color.progress_state_color,
            R.color.white,
            R.color.progress_state_color,
            R.color.white,
            R.color.during_click_color,
            R.color.during_click_border_color, true, false),
    VISIT_STATE_WAITING(R.string.stateWaiting,
            R.color.waiting_state_color,
            R.color.white,
            R.color.waiting_state_color,
            R.color.white,
            R.color.waiting_click_color,
            R.color.waiting_click_border_color, false, false),
    VISIT_STATE_TO_SETTLE(R.string.stateToSettle,
            R.color.to_settle_state_color,
            R.color.white,
            R.color.to_settle_state_color,
            R.color.white,
            R.color.settle_click_color,
            R.color.settle_click_border_color, false, false),
    /**
     * Reuses the deleted state's pressed fill and border colors.
     */
    VISIT_STATE_TO_RESCHEDULE(R.string.stateToReschedule,
            R.color.to_reshedule_state_color,
            R.color.white,
            R.color.to_reshedule_state_color,
            R.color.white,
            R.color.deleted_click_color,
            R.color.deleted_click_border_color, false, false),
    VISIT_STATE_RESERVED(R.string.visitStateReserved,
            R.color.reserved_state_color,
            R.color.mad_green,
            R.color.reserved_state_color,
            R.color.green_for_reservations_inner,
            R.color.reserved_click_color, R.color.reserved_click_border_color,
            true, false),
    VISIT_STATE_TO_CONFIRMATION(R.string.visitStateToConfirmation,
            R.color.waiting_for_confirmation_state_color,
            R.color.white,
            R.color.waiting_for_confirmation_state_color,
            R.color.white, R.color.to_confirmation_click_color,
            R.color.to_confirmation_click_border_color, false, false),
    /**
     * Shares the approved state's pressed colors, so both look the same when tapped.
     */
    VISIT_STATE_APPROVED_AND_PAID(R.string.visitStateApprovedAndPaid,
            R.color.approved_and_paid_state_color,
            R.color.white,
            R.color.approved_and_paid_state_color,
            R.color.white,
            R.color.scheduled_click_color,
            R.color.scheduled_click_border_color, false, false),
    /**
     * The text color comes from the utils library's resources and equals the fallback used by
     * getTextColorForState.
     */
    ABSENCE(R.string.absence,
            com.weldanor.utils.R.color.dark_grey,
            R.color.absence_color,
            R.color.absence_color,
            R.color.absence_list,
            R.color.absence_click_color,
            R.color.absence_click_border_color, false, false);

    /**
     * String resource id, turned into text only through getState.
     */
    private final int stateText;
    /**
     * This and the next five fields hold color resource ids, not ARGB values.
     */
    private final int textColor;
    private final int tileInnerColor;
    private final int tileBorderColor;
    private final int listBackgroundColor;
    private final int onClickColor;
    private final int onClickBorderColor;
    private final boolean canBeCanceled;
    private final boolean canBeRecreated;

    VisitStates(int stateText,
                int textColor, int tileInnerColor, int tileBorderColor,
                int listBackgroundColor, int onClickColor,
                int onClickBorderColor, boolean canBeCanceled, boolean canBeRecreated) {
        this.stateText = stateText;
        this.textColor = textColor;
        this.tileInnerColor = tileInnerColor;
        this.tileBorderColor = tileBorderColor;
        this.listBackgroundColor = listBackgroundColor;
        this.onClickColor = onClickColor;
        this.onClickBorderColor = onClickBorderColor;
        this.canBeCanceled = canBeCanceled;
        this.canBeRecreated = canBeRecreated;
    }

    /**
     * Returns the label in the Context's current locale; every static lookup compares the caller's
     * string against this value.
     */
    public String getState(Context context) {
        return context.getString(stateText);
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTileInnerColor() {
        return tileInnerColor;
    }

    public int getTileBorderColor() {
        return tileBorderColor;
    }

    public int getListBackgroundColor() {
        return listBackgroundColor;
    }

    public int getOnClickColor() {
        return onClickColor;
    }

    public int getOnClickBorderColor() {
        return onClickBorderColor;
    }

    /**
     * Constants are checked in declaration order, so if two labels resolved to the same text the
     * earlier constant would win; a null state never matches because String.equals(null) is false
     * and falls through to the fallback.
     */
    public static int getTextColorForState(Context context, String state) {
        for (VisitStates visitState : VisitStates.values()) {
            if (visitState.getState(context).equals(state)) {
                return visitState.getTextColor();
            }
        }
        return com.weldanor.utils.R.color.dark_grey;
    }

    /**
     * An unmatched state gets tile_color here and in getTileBorderColorForState, so its tile has
     * the same fill and border.
     */
    public static int getTileInnerColorForState(Context context, String state) {
        for (VisitStates visitState : VisitStates.values()) {
            if (visitState.getState(context).equals(state)) {
                return visitState.getTileInnerColor();
            }
        }
        return R.color.tile_color;
    }

    public static int getTileBorderColorForState(Context context, String state) {
        for (VisitStates visitState : VisitStates.values()) {
            if (visitState.getState(context).equals(state)) {
                return visitState.getTileBorderColor();
            }
        }
        return R.color.tile_color;
    }

    /**
     * An unmatched state gets the same pressed fill as ABSENCE, e.g. an unknown "xyz" returns
     * absence_click_color.
     */
    public static int getOnClickColorForState(Context context, String state) {
        for (VisitStates visitState : VisitStates.values()) {
            if (visitState.getState(context).equals(state)) {
                return visitState.getOnClickColor();
            }
        }
        return R.color.absence_click_color;
    }

    /**
     * Like the pressed fill, an unmatched state falls back to ABSENCE's pressed border.
     */
    public static int getOnClickBorderColorForState(Context context, String state) {
        for (VisitStates visitState : VisitStates.values()) {
            if (visitState.getState(context).equals(state)) {
                return visitState.getOnClickBorderColor();
            }
        }
        return R.color.absence_click_border_color;
    }

    /**
     * Returns true only for the approved, in-progress and reserved labels; an unknown or null
     * string gives false.
     */
    public static boolean canBeCanceled(Context context, String state) {
        for (VisitStates visitState : VisitStates.values()) {
            if (visitState.getState(context).equals(state)) {
                return visitState.canBeCanceled();
            }
        }
        return false;
    }

    public boolean canBeCanceled() {
        return canBeCanceled;
    }

    public boolean canBeRecreated() {
        return canBeRecreated;
    }

    /**
     * Every constant passes false for canBeRecreated, so this returns false for any input.
     */
    public static boolean isCanBeRecreated(Context context, String state) {
        for (VisitStates visitState : VisitStates.values()) {
            if (visitState.getState(context).equals(state)) {
                return visitState.canBeRecreated();
            }
        }
        return false;
    }

}
