/*
 * Holds the data of one drug version (form, dose, pack, prices, warning codes and prescription
 * fields) and carries it between Android components through Parcelable or Java serialization.
 * Identity rests only on vid, so two instances with equal vid but different fields compare equal
 * and hash alike. writeToParcel and the Parcel constructor must handle the fields in the same
 * order. The two description methods build display text from these fields plus string resources
 * taken from the Context passed in.
 */
package com.draralia.drwidget_gabinet.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.weldanor.utils.db.model.Entity;
import com.weldanor.utils.db.model.Prices;
import com.draralia.drwidget_gabinet.R;

import java.io.Serializable;
import java.util.Objects;

public class DrugVersion implements Entity, Cloneable, Serializable, Parcelable {

    private Integer vid;          //ID wersji
    private Integer gid;          //ID leku
    private String kind;
    private String dose;
    private String box;
    /**
     * Written with writeParcelable, so the Prices type has to be Parcelable for writeToParcel to
     * compile.
     */
    private Prices prices;
    /**
     * isPsychotrope searches this text for fixed codes as plain substrings.
     */
    private String warns;

    private String versionName;   //Nazwa bezwzględna leku
    private String il;            //Ilość do wydania
    private String ds;            //Skrócony opis dawkowania
    private String selectedRefund;
    /**
     * When true, both description methods show the composition instead of name, kind, dose and
     * quantity.
     */
    private boolean receptureDrug;
    private String composition;
    private String dosationInWords;
    private String doctor;

    public DrugVersion() {
    }

    public Integer getVid() {
        return vid;
    }

    public void setVid(Integer vid) {
        this.vid = vid;
    }

    public Integer getGid() {
        return gid;
    }

    public void setGid(Integer gid) {
        this.gid = gid;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getDose() {
        return dose;
    }

    public void setDose(String dose) {
        this.dose = dose;
    }

    public String getBox() {
        return box;
    }

    public void setBox(String box) {
        this.box = box;
    }

    public Prices getPrices() {
        return prices;
    }

    public void setPrices(Prices prices) {
        this.prices = prices;
    }

    public String getWarns() {
        return warns;
    }

    public void setWarns(String warns) {
        this.warns = warns;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getIl() {
        return il;
    }

    public void setIl(String il) {
        this.il = il;
    }

    public String getDs() {
        return ds;
    }

    public void setDs(String ds) {
        this.ds = ds;
    }

    public String getSelectedRefund() {
        return selectedRefund;
    }

    public void setSelectedRefund(String selectedRefund) {
        this.selectedRefund = selectedRefund;
    }

    public boolean isReceptureDrug() {
        return receptureDrug;
    }

    public void setReceptureDrug(boolean receptureDrug) {
        this.receptureDrug = receptureDrug;
    }

    public String getComposition() {
        return composition;
    }

    public void setComposition(String composition) {
        this.composition = composition;
    }

    public String getDosationInWords() {
        return dosationInWords;
    }

    public void setDosationInWords(String dosationInWords) {
        this.dosationInWords = dosationInWords;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of instanceof, an instance of a subclass can equal a plain DrugVersion with the
        // same vid.
        if (!(o instanceof DrugVersion)) return false;
        DrugVersion that = (DrugVersion) o;
        // Objects.equals makes two versions with null vid equal, whatever their other fields hold.
        return Objects.equals(vid, that.vid);
    }

    @Override
    public int hashCode() {
        // A null vid hashes to 0, which keeps the hash consistent with equals treating null vids
        // as equal.
        return vid != null ? vid.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the Integer ids so that null survives the round trip; writeString
        // likewise accepts null.
        dest.writeValue(this.vid);
        dest.writeValue(this.gid);
        dest.writeString(this.kind);
        dest.writeString(this.dose);
        dest.writeString(this.box);
        dest.writeParcelable(this.prices, flags);
        dest.writeString(this.warns);
        dest.writeString(this.versionName);
        dest.writeString(this.il);
        dest.writeString(this.ds);
        dest.writeString(this.selectedRefund);
        // The boolean goes out as a byte; the constructor reads any nonzero byte back as true.
        dest.writeByte(this.receptureDrug ? (byte) 1 : (byte) 0);
        dest.writeString(this.composition);
        dest.writeString(this.dosationInWords);
        dest.writeString(this.doctor);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side
     * shifts every later field into the wrong member.
     */
    protected DrugVersion(Parcel in) {
        this.vid = (Integer) in.readValue(Integer.class.getClassLoader());
        this.gid = (Integer) in.readValue(Integer.class.getClassLoader());
        this.kind = in.readString();
        this.dose = in.readString();
        this.box = in.readString();
        // The class loader of Prices lets the parcel locate that type's creator.
        this.prices = in.readParcelable(Prices.class.getClassLoader());
        this.warns = in.readString();
        this.versionName = in.readString();
        this.il = in.readString();
        this.ds = in.readString();
        this.selectedRefund = in.readString();
        this.receptureDrug = in.readByte() != 0;
        this.composition = in.readString();
        this.dosationInWords = in.readString();
        this.doctor = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR so the platform can rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<DrugVersion> CREATOR = new Creator<DrugVersion>() {
        @Override
        public DrugVersion createFromParcel(Parcel source) {
            return new DrugVersion(source);
        }

        @Override
        public DrugVersion[] newArray(int size) {
            return new DrugVersion[size];
        }
    };

    /**
     * Returns true as soon as any listed code occurs anywhere in warns, so a code embedded in a
     * longer number also matches. For example, "4000011" is found inside "140000115". A null or
     * empty warns returns false.
     */
    public boolean isPsychotrope() {
        String[] psychotropeCodes = {"41200869",
                "4000011", "4000010",
                "4000003", "4000004", "37232318",
                "4000012", "4000013"};
        if (warns != null && !warns.isEmpty()) {
            for (String code : psychotropeCodes) {
                if (warns.contains(code)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For a non-recipe drug with versionName "X", kind "tabl.", dose "10 mg", empty
     * dosationInWords, il "1", box "30" and doctor "D", the result is "• X tabl., 10 mg / 1 á 30
     * [<prescribedBy> D]". StringBuilder prints null fields other than dose and dosationInWords as
     * "null".
     */
    public String getDrugDescr(Context mainActivity) {
        StringBuilder descr = new StringBuilder();
        if (receptureDrug) {
            descr.append("• ").append(mainActivity.getString(R.string.recipeDrug))
                    .append(", ")
                    .append(mainActivity.getString(R.string.composition))
                    .append(" ")
                    .append(composition);
        } else {
            descr.append("• ")
                    .append(versionName)
                    .append(" ")
                    .append(kind);
            // Only dose and dosationInWords are skipped when null or empty; the other parts are
            // always appended.
            if (dose != null && !dose.isEmpty()) {
                descr.append(", ").append(dose);
            }
            if (dosationInWords != null && !dosationInWords.isEmpty()) {
                descr.append(" (").append(dosationInWords).append(")");
            }
            descr.append(" / ")
                    .append(il)
                    .append(" á ")
                    .append(box);
        }
        // The prescribing doctor suffix is added in both branches.
        descr.append(" [").append(mainActivity.getString(R.string.prescribedBy)).append(" ").append(doctor).append("]");

        return descr.toString();
    }

    /**
     * Builds the same middle part as getDrugDescr, but without the bullet, the versionName and the
     * doctor suffix.
     */
    public String getKindAndDose(Context mainActivity) {
        StringBuilder descr = new StringBuilder();
        if (receptureDrug) {
            descr.append(mainActivity.getString(R.string.composition))
                    .append(" ")
                    .append(composition);
        } else {
            descr.append(kind);
            if (dose != null && !dose.isEmpty()) {
                descr.append(", ").append(dose);
            }
            if (dosationInWords != null && !dosationInWords.isEmpty()) {
                descr.append(" (").append(dosationInWords).append(")");
            }
            descr.append(" / ")
                    .append(il)
                    .append(" á ")
                    .append(box);
        }
        return descr.toString();
    }
}
