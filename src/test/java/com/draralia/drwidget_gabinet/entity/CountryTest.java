/*
 * Checks that Country.getCountryFromCode matches a code in either case and gives POLSKA for an
 * unknown code and for null.
 */
package com.draralia.drwidget_gabinet.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CountryTest {

    @Test
    public void codeLookupIgnoresCaseAndFallsBackToPoland() {
        Country de = Country.getCountryFromCode("de");
        assertEquals("DE", de.getCode());
        assertEquals(de, Country.getCountryFromCode("DE"));
        assertEquals(Country.POLSKA, Country.getCountryFromCode("??"));
        assertEquals(Country.POLSKA, Country.getCountryFromCode(null));
    }
}
