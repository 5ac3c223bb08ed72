/*
 * Holds one prescription with its drugs, state flags and dates, and can be passed through a
 * Parcel. The parcel constructor reads the fields in exactly the order writeToParcel writes them,
 * so adding or moving a field means changing both methods together. Writing fills in defaults for
 * a null state and a null nurse prescription type, so those nulls do not survive a round trip.
 * Objects are ordered only by whether they are working copies. getDateAsTextFormat turns a server
 * timestamp string into a short display date.
 */
package com.draralia.drwidget_gabinet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldanor.utils.DateUtils;
import com.draralia.drwidget_gabinet.utils.NurseRecipeType;

import java.util.ArrayList;
import java.util.Objects;

public class Recipe implements Comparable<Recipe>, Parcelable {
    private long id;
    private String recipeDate;
    private String realizationDate;
    /**
     * Created eagerly so that the parcel constructor can fill it in place with readTypedList. The
     * no-arg constructor also leaves it empty rather than null.
     */
    private ArrayList<DrugVersion> drugs = new ArrayList<>();
    private boolean workingCopy;
    private RecipeState state;
    private String nfz;
    private String permissions;
    private String recipeType;
    private String recipeImage;
    private boolean paperRecipe;
    private NurseRecipeType nurseRecipeType;
    private boolean expiration365;
    private boolean isSenior;
    private boolean isPregnant;
    private String code;

    public Recipe() {
    }

    /**
     * The field order here mirrors writeToParcel, one for one.
     */
    public Recipe(Parcel in) {
        id = in.readLong();
        recipeDate = in.readString();
        realizationDate = in.readString();
        in.readTypedList(drugs, DrugVersion.CREATOR);
        // Booleans travel as a single byte, and any non-zero value reads back as true.
        workingCopy = in.readByte() != 0;
        String stateName = in.readString();
        // writeToParcel never writes a null name, but a null is still mapped to RECIPE_UNKNOWN
        // here. A name that is present goes through valueOf, so it must match a RecipeState
        // constant exactly.
        if (stateName != null)
            state = RecipeState.valueOf(stateName);
        else
            state = RecipeState.RECIPE_UNKNOWN;
        nfz = in.readString();
        permissions = in.readString();
        recipeType = in.readString();
        recipeImage = in.readString();
        paperRecipe = in.readByte() != 0;
        // The type travels as its numeric id. A null type was written as the id of ORDYNOWANA, so
        // it comes back as whatever getRecipeTypeById returns for that id.
        nurseRecipeType = NurseRecipeType.getRecipeTypeById(in.readInt());
        expiration365 = in.readByte() != 0;
        isSenior = in.readByte() != 0;
        isPregnant = in.readByte() != 0;
        code = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRecipeDate() {
        return recipeDate;
    }

    public void setRecipeDate(String recipeDate) {
        this.recipeDate = recipeDate;
    }

    public String getRealizationDate() {
        return realizationDate;
    }

    public void setRealizationDate(String realizationDate) {
        this.realizationDate = realizationDate;
    }

    public ArrayList<DrugVersion> getDrugs() {
        return drugs;
    }

    public void setDrugs(ArrayList<DrugVersion> drugs) {
        this.drugs = drugs;
    }

    public boolean isWorkingCopy() {
        return workingCopy;
    }

    public void setWorkingCopy(boolean workingCopy) {
        this.workingCopy = workingCopy;
    }

    public RecipeState getState() {
        return state;
    }

    public void setState(RecipeState state) {
        this.state = state;
    }

    public String getNfz() {
        return nfz;
    }

    public void setNfz(String nfz) {
        this.nfz = nfz;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getRecipeType() {
        return recipeType;
    }

    public void setRecipeType(String recipeType) {
        this.recipeType = recipeType;
    }

    public String getRecipeImage() {
        return recipeImage;
    }

    public void setRecipeImage(String recipeImage) {
        this.recipeImage = recipeImage;
    }

    public boolean isPaperRecipe() {
        return paperRecipe;
    }

    public void setPaperRecipe(boolean paperRecipe) {
        this.paperRecipe = paperRecipe;
    }

    public NurseRecipeType getNurseRecipeType() {
        return nurseRecipeType;
    }

    public void setNurseRecipeType(NurseRecipeType nurseRecipeType) {
        this.nurseRecipeType = nurseRecipeType;
    }

    public boolean isExpiration365() {
        return expiration365;
    }

    public void setExpiration365(boolean expiration365) {
        this.expiration365 = expiration365;
    }

    public boolean isSenior() {
        return isSenior;
    }

    public void setSenior(boolean senior) {
        isSenior = senior;
    }

    public boolean isPregnant() {
        return isPregnant;
    }

    public void setPregnant(boolean pregnant) {
        isPregnant = pregnant;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public static final Creator<Recipe> CREATOR = new Creator<Recipe>() {
        @Override
        public Recipe createFromParcel(Parcel in) {
            return new Recipe(in);
        }

        @Override
        public Recipe[] newArray(int size) {
            return new Recipe[size];
        }
    };

    /**
     * Compares every field, with drugs compared as lists. Keep this in step with hashCode, which
     * hashes the same set of fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Recipe recipe = (Recipe) o;
        return id == recipe.id &&
                workingCopy == recipe.workingCopy &&
                paperRecipe == recipe.paperRecipe &&
                expiration365 == recipe.expiration365 &&
                isSenior == recipe.isSenior &&
                isPregnant == recipe.isPregnant &&
                Objects.equals(recipeDate, recipe.recipeDate) &&
                Objects.equals(realizationDate, recipe.realizationDate) &&
                Objects.equals(drugs, recipe.drugs) &&
                state == recipe.state &&
                Objects.equals(nfz, recipe.nfz) &&
                Objects.equals(permissions, recipe.permissions) &&
                Objects.equals(recipeType, recipe.recipeType) &&
                Objects.equals(recipeImage, recipe.recipeImage) &&
                nurseRecipeType == recipe.nurseRecipeType &&
                Objects.equals(code, recipe.code);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, recipeDate, realizationDate, drugs, workingCopy, state, nfz, permissions, recipeType, recipeImage, paperRecipe, nurseRecipeType, expiration365, isSenior, isPregnant, code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(recipeDate);
        dest.writeString(realizationDate);
        // The drug list is written with the list writer that pairs with readTypedList on
        // DrugVersion.CREATOR in the parcel constructor.
        dest.writeTypedList(drugs);
        dest.writeByte((byte) (workingCopy ? 1 : 0));
        // The state travels as its enum name. A null state is written as RECIPE_UNKNOWN, so after
        // a round trip a null state reads back as RECIPE_UNKNOWN.
        dest.writeString(Objects.requireNonNullElse(state, RecipeState.RECIPE_UNKNOWN).name());
        dest.writeString(nfz);
        dest.writeString(permissions);
        dest.writeString(recipeType);
        dest.writeString(recipeImage);
        dest.writeByte((byte) (paperRecipe ? 1 : 0));
        // A null type is written as ORDYNOWANA's id, so an unset type does not come back as null.
        dest.writeInt(Objects.requireNonNullElse(nurseRecipeType, NurseRecipeType.ORDYNOWANA).getId());
        dest.writeByte((byte) (expiration365 ? 1 : 0));
        dest.writeByte((byte) (isSenior ? 1 : 0));
        dest.writeByte((byte) (isPregnant ? 1 : 0));
        dest.writeString(code);
    }

    /**
     * Returns an empty string for null, empty, or the literal text "null". Otherwise every 'T' is
     * replaced with a space so that an ISO-style date-T-time string fits
     * FULL_DATE_WITH_TIME_FORMAT. The string is parsed to a long and reformatted as
     * DAY_SHORTER_MONTH_WITH_YEAR. The argument is any date string, not necessarily one of this
     * object's fields.
     */
    public String getDateAsTextFormat(String date) {
        if (date != null && !date.equals("null") && !date.isEmpty()) {
            long dateInLong = DateUtils.changeDateStringToLong(DateUtils.FULL_DATE_WITH_TIME_FORMAT, date.replaceAll("T", " "));
            return DateUtils.changeLongDateToString(DateUtils.DAY_SHORTER_MONTH_WITH_YEAR, dateInLong);
        } else {
            return "";
        }
    }

    /**
     * Only workingCopy takes part in the ordering, so two recipes compare as equal here even when
     * equals differs. Boolean.compare puts false before true, so a sort lists non-working copies
     * first and working copies last.
     */
    @Override
    public int compareTo(Recipe recipe) {
        return Boolean.compare(workingCopy, recipe.workingCopy);
    }
}
