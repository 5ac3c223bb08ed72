/*
 * Collects screen names as public string constants, with no methods and no state. Values mostly
 * turn the identifier's underscores into spaces, as DODAJ_PACJENTA_FULL_1 holds "DODAJ PACJENTA
 * FULL 1". Some values add Polish diacritics, while others built from similar words leave them
 * out. No single rule turns an identifier into its value, so any lookup by text must use each
 * string exactly as written here.
 */
package com.draralia.drwidget_gabinet.firebase;

public class FirebaseScreens {

    /**
     * Same text as FirebaseEvents.LOGOWANIE, though nothing in code links the two constants.
     */
    public static final String LOGOWANIE = "LOGOWANIE";
    public static final String WYBIERZ_GABINET = "WYBIERZ GABINET";
    public static final String ZDJECIE_PROFILOWE = "ZDJĘCIE PROFILOWE";
    /**
     * The trailing numbers 1 to 4 are part of the values, so each variant is a distinct name.
     */
    public static final String DODAJ_PACJENTA_FULL_1 = "DODAJ PACJENTA FULL 1";
    public static final String DODAJ_PACJENTA_FULL_2 = "DODAJ PACJENTA FULL 2";
    public static final String DODAJ_PACJENTA_FULL_3 = "DODAJ PACJENTA FULL 3";
    public static final String DODAJ_PACJENTA_FULL_4 = "DODAJ PACJENTA FULL 4";
    /**
     * The stored letters do not follow the identifier beyond spacing and Ó, so copy the value from
     * here instead of deriving it from the name.
     */
    public static final String LISTA_DOKUMENTOW_DO_PODPISU_PACJENTA = "LISAT DOKUMENTÓW DO PODPISU PACJENTA";
    /**
     * Unlike the line above, this value has no diacritics.
     */
    public static final String LISTA_DOKUMENTOW_UZYTKOWNIKA = "LISTA DOKUMENTOW UZYTKOWNIKA";
    public static final String USTAWIENIA = "USTAWIENIA";
    public static final String POWIADOMIENIA = "POWIADOMIENIA";
    public static final String TEKSTY_INFORMACYJNE = "TEKSTY INFORMACYJNE";
    public static final String PODPIS = "PODPIS";
    public static final String PODPIS_ZGODY = "PODPIS ZGODY";
    /**
     * Numbered like the DODAJ_PACJENTA_FULL set, here 1 to 3, with Ę added in each value.
     */
    public static final String WYSTAW_E_RECEPTE_1 = "WYSTAW E-RECEPTĘ 1";
    public static final String WYSTAW_E_RECEPTE_2 = "WYSTAW E-RECEPTĘ 2";
    public static final String WYSTAW_E_RECEPTE_3 = "WYSTAW E-RECEPTĘ 3";
    public static final String WYSLIJ_ZDJECIE = "WYSLIJ ZDJECIE";
    public static final String WYSLIJ_ZDJECIE_KROK_1 = "WYSLIJ ZDJECIE KROK 1";
    public static final String WYSLIJ_ZDJECIE_KROK_2 = "WYSLIJ ZDJECIE KROK 2";
    /**
     * The underscore before WYSZUKAJ becomes " - " in the value instead of a single space, so this
     * pair and the next do not follow the plain underscore-to-space pattern.
     */
    public static final String WYSTAW_E_RECEPTE_WYSZUKAJ_LEK = "WYSTAW E-RECEPTĘ - WYSZUKAJ LEK";
    public static final String WYSTAW_E_RECEPTE_DODAJ_LEK = "WYSTAW E-RECEPTĘ - DODAJ LEK";
    /**
     * The underscore between the last two words becomes a slash in the value.
     */
    public static final String WYBIERZ_LEKARZA_PIELEGNIARKE = "WYBIERZ LEKARZA/PIELEGNIARKE";
    public static final String REZERWACJE_WIZYT = "REZERWACJE WIZYT";
    public static final String PODGLAD_E_RECEPTY = "PODGLAD E-RECEPTY";
    public static final String LISTA_E_RECEPT = "LISTA E-RECEPT";
    public static final String WYBIERZ_SPECJALIZACJE = "WYBIERZ SPECJALIZACJE";
    public static final String SZCZEGOLY_WIZYTY = "SZCZEGOLY WIZYTY";
    public static final String PRZEPROWADZ_WIZYTE = "PRZEPROWADZ WIZYTE";
    public static final String LISTA_NOTATEK = "LISTA NOTATEK";
    public static final String DODAJ_NOTATKE = "DODAJ NOTATKE";
    public static final String EDYTUJ_NOTATKE_WIZYTY = "EDYTUJ NOTATKĘ WIZYTY";
    public static final String SZCZEGOLY_PACJENTA = "SZCZEGOLY PACJENTA";
    public static final String DANE_PACJENTA = "DANE PACJENTA";
    public static final String KARTA_PACJENTA = "KARTA PACJENTA";
    public static final String DODAJ_NOTATKE_DO_DOKUMENTU = "DODAJ NOTATKE DO DOKUMENTU";
    public static final String PODGLAD_DOKUMENTU = "PODGLAD DOKUMENTU";
    public static final String LISTA_DOKUMENTOW = "LISTA DOKUMENTOW";
    public static final String DODAJ_OSOBE_ICE = "DODAJ OSOBĘ ICE";
    public static final String EDYTUJ_OSOBE_ICE = "EDYTUJ OSOBĘ ICE";
    public static final String USUN_E_RECEPTE = "USUŃ E-RECEPTĘ";
    /**
     * As with LISTA_DOKUMENTOW_DO_PODPISU_PACJENTA, the stored letters differ from the identifier,
     * so match on the value as written.
     */
    public static final String USUN_ZAMOWIENIE_NA_E_RECEPTE = "USUŃ ZAMÓWIENEI NA E-RECEPTĘ";
    public static final String DODAJ_PACJENTA_DO_DOKUMENTU = "DODAJ PACJENTA DO DOKUMENTU";
    public static final String WYBIERZ_TYP_DOKUMENTU = "WYBIERZ TYP DOKUMENTU";
    public static final String LISTA_WIZYT_PACJENTA = "LISTA WIZYT PACJENTA";
    public static final String LISTA_RECEPT_PACJENTA = "LISTA RECEPT PACJENTA";
    public static final String LISTA_WIZYT = "LISTA WIZYT";
    public static final String WYBIERZ_LEKARZA_DO_KALENDARZA = "WYBIERZ LEKARZA DO KALENDARZA";
    public static final String WYBIERZ_TYP_WIZYTY = "WYBIERZ TYP WIZYTY";
    public static final String UMOW_WIZYTE = "UMOW WIZYTE";
    public static final String SZABLON_WIZYTY = "SZABLON WIZYTY";
    public static final String DODAJ_PACJENTA = "DODAJ PACJENTA";
    public static final String ZAMOWIENIA_RECEPT = "ZAMÓWIENIA RECEPT";
    public static final String SZCZEGOLY_ZAMOWIENIA_RECEPT = "SZCZEGÓŁY ZAMÓWIENIA RECEPT";
    public static final String ZMIEN_TERMIN = "ZMIEN TERMIN";
    public static final String INFO_ZAMOWIENIA_RECEPT = "INFO ZAMÓWIENIA RECEPT";
    public static final String LISTA_FORMULARZY = "LISTA FORMULARZY";
    public static final String LISTA_PACJENTOW = "LISTA PACJENTOW";
    public static final String LISTA_OSOB_UPOWAZNIONYCH = "LISTA OSÓB UPOWAŻNIONYCH";
    public static final String WERYFIKACJA_WIZYTY = "WERYFIKACJA WIZYTY";
    public static final String WYSLIJ_KOD = "WYSLIJ KOD";
    /**
     * ICD10 stays one token, and only the single underscore becomes a space.
     */
    public static final String WYSZUKAJ_ICD10 = "WYSZUKAJ ICD10";
    /**
     * The value adds Ó, Ż and Ń, none of which the identifier spells.
     */
    public static final String LISTA_ROZPOZNAN_PACJENTA = "LISTA ROZPOZNAŃ PACJENTA";
    public static final String WYSZUKIWANIE_PACJENTA = "WYSZUKIWANIE PACJENTA";
}
