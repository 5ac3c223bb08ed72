package com.draralia.drwidget_gabinet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Klasa encji dla Osoby Upoważnionej
 */
public class AuthorizedPerson implements Parcelable {
	/**
	 * id bazy danych
	 */
	private int id;

	/**
	 * Imie
	 */
	private String name;

	/**
	 * Nazwisko
	 */
	private String surname;

	/**
	 * Stosunek do pacjenta
	 */
	private String affinity;

	/**
	 * Czy zobowiązał się do przestrzegania regulaminu pracowni rehabilitacyjnej?
	 */
	private boolean conditions;

	/**
	 * Czy zobowiązał się dostarczać dokumenty?
	 */
	private boolean documents;

	/**
	 * Czy zobowiązał się do dostarczania recept i skierowań
	 */
	private boolean recipesAndReferrals;

	/**
	 * Telefon kontaktowy dla Osoby Upoważnionej
	 */
	private String phone;

	/**
	 * Numer dokumentu (PESEL / NIP)
	 */
	private String documentNumber;

	/**
	 * Adres Osoby Upoważnionej
	 */
	private Address address;

	/**
	 * Parcelable requires this static field to be named CREATOR; it rebuilds instances through the
	 * Parcel constructor.
	 */
	public static final Creator<AuthorizedPerson> CREATOR = new Creator<AuthorizedPerson>() {
		@Override
		public AuthorizedPerson createFromParcel(Parcel in) {
			return new AuthorizedPerson(in);
		}

		@Override
		public AuthorizedPerson[] newArray(int size) {
			return new AuthorizedPerson[size];
		}
	};

	/**
	 * Fields must be read in exactly the order writeToParcel writes them: int, three strings,
	 * three flag bytes, two strings, address. Adding a field means changing both methods in the
	 * same position.
	 */
	public AuthorizedPerson(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.surname = in.readString();
		this.affinity = in.readString();
		// Each boolean travels as one byte; any nonzero value reads as true.
		this.conditions = in.readByte() != 0;
		this.documents = in.readByte() != 0;
		this.recipesAndReferrals = in.readByte() != 0;
		this.phone = in.readString();
		this.documentNumber = in.readString();
		// The address may be null. Its class loader is passed so the nested Parcelable can be
		// created.
		this.address = in.readParcelable(Address.class.getClassLoader());
	}

	/**
	 * Leaves id at 0, flags false, and strings and address null until setters fill them.
	 */
	public AuthorizedPerson() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(surname);
		dest.writeString(affinity);
		// True is written as 1 and false as 0, matching the nonzero check on read.
		dest.writeByte((byte) (conditions ? 1 : 0));
		dest.writeByte((byte) (documents ? 1 : 0));
		dest.writeByte((byte) (recipesAndReferrals ? 1 : 0));
		dest.writeString(phone);
		dest.writeString(documentNumber);
		// The same flags are passed on so the address is written under the same conditions as this
		// object.
		dest.writeParcelable(address, flags);
	}

	/**
	 * Id encji
	 * @return id bazy danych
	 */
	public int getId() {
		return id;
	}

	/**
	 * Ustala id encji
	 * @param id id bazy danych
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Imie
	 * @return imię
	 */
	public String getName() {
		return name;
	}

	/**
	 * Ustala imie
	 * @param name imie
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * Nazwisko
	 * @return nazwisko
	 */
	public String getSurname() {
		return surname;
	}

	/**
	 * Ustala nazwisko
	 * @param surname nazwisko
	 */
	public void setSurname(String surname) {
		this.surname = surname;
	}

	/**
	 * Stosunek do pacjenta
	 * @return stosunek do pacjenta
	 */
	public String getAffinity() {
		return affinity;
	}

	/**
	 * Ustala stosunek do pacjenta
	 * @param affinity stosunek do pacjenta
	 */
	public void setAffinity(String affinity) {
		this.affinity = affinity;
	}

	/**
	 * Czy zobowiązał się do przestrzegania regulaminu pracowni rehabilitacyjnej?
	 * @return true jeśli się zobowiązał
	 */
	public boolean isConditions() {
		return conditions;
	}

	/**
	 * Ustala w co się zobowiązał
	 * @param conditions true jeśli zobowiązał się do przestrzegania regulaminu
	 */
	public void setConditions(boolean conditions) {
		this.conditions = conditions;
	}

	/**
	 * Czy zobowiązał się do dostarczania wymaganych dokumentów?
	 * @return true jeśli się zobowiązał
	 */
	public boolean isDocuments() {
		return documents;
	}

	/**
	 * Ustala czy zobowiązał się do dostarczania dokumentów
	 * @param documents true jeśli zobowiązał się
	 */
	public void setDocuments(boolean documents) {
		this.documents = documents;
	}

	/**
	 * Czy zobowiązał się do dostarczania recept i skierowań
	 * @return true jeśli się zobowiązał
	 */
	public boolean isRecipesAndReferrals() {
		return recipesAndReferrals;
	}

	/**
	 * Ustala czy zobowiązał się do dostarczania recept i skierowań
	 * @param recipesAndReferrals true jeśli się zobowiązał
	 */
	public void setRecipesAndReferrals(boolean recipesAndReferrals) {
		this.recipesAndReferrals = recipesAndReferrals;
	}

	/**
	 * Telefon kontaktowy dla Osoby Upoważnionej
	 * @return telefon do osoby
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * Ustala telefon kontaktowy dla Osoby Upoważnionej
	 * @param phone telefon do osoby
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Numer dokumentu (PESEL / NIP)
	 * @return numer dokumentu
	 */
	public String getDocumentNumber() {
		return documentNumber;
	}

	/**
	 * Ustala numer dokumentu (PESEL / NIP)
	 * @param documentNumber numer dokumentu
	 */
	public void setDocumentNumber(String documentNumber) {
		this.documentNumber = documentNumber;
	}

	/**
	 * Adres Osoby Upoważnionej
	 * @return adres
	 */
	public Address getAddress() {
		return address;
	}

	/**
	 * Ustala adres Osoby Upoważnionej
	 * @param address adres
	 */
	public void setAddress(Address address) {
		this.address = address;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		AuthorizedPerson that = (AuthorizedPerson) o;
		// Every field takes part, including the database id. Two people with identical data but
		// different ids are not equal. The address is compared through Address.equals.
		return id == that.id &&
				conditions == that.conditions &&
				documents == that.documents &&
				recipesAndReferrals == that.recipesAndReferrals &&
				Objects.equals(name, that.name) &&
				Objects.equals(surname, that.surname) &&
				Objects.equals(affinity, that.affinity) &&
				Objects.equals(phone, that.phone) &&
				Objects.equals(documentNumber, that.documentNumber) &&
				Objects.equals(address, that.address);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal objects hash alike. Calling any setter changes
		// the hash, so an instance must not be changed while it is a map key or in a set.
		return Objects.hash(id, name, surname, affinity, conditions, documents,
				recipesAndReferrals, phone, documentNumber, address);
	}
}
