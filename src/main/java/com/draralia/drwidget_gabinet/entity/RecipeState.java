/*
 * Lists the prescription states with numeric ids. getRecipeStateById maps any id it does not
 * recognise, such as 0 or 4, to RECIPE_UNKNOWN.
 */
package com.draralia.drwidget_gabinet.entity;

public enum RecipeState {
    RECIPE_DELETED(1),
    RECIPE_EDITABLE(2),
    RECIPE_CLOSED(3),
    RECIPE_UNKNOWN(-1);

    private final int stateId;

    RecipeState(int stateId) {
        this.stateId = stateId;
    }

    public static RecipeState getRecipeStateById(int stateId) {
        for (RecipeState recipeState : RecipeState.values()) {
            if (recipeState.stateId == stateId) return recipeState;
        }

        return RECIPE_UNKNOWN;
    }

    public int getStateId() {
        return stateId;
    }
}
