/*
 * Builds a prescription order with one drug and its states set, passes it through
 * AppHost.throughBundle and checks that a distinct but equal copy comes back with the drug's name
 * and dosage intact.
 */
package com.draralia.drwidget_gabinet.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.draralia.drwidget_gabinet.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A prescription order survives the Bundle the order list hands to the order's details.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeOrderParcelTest {

    @Test
    public void orderWithDrugsAndStatesSurvivesTheBundle() {
        DrugVersion drug = new DrugVersion();
        drug.setVid(1002);
        drug.setVersionName("Polpril");
        drug.setDs("1 x dziennie");
        ArrayList<DrugVersion> drugs = new ArrayList<>();
        drugs.add(drug);
        RecipeOrder order = new RecipeOrder();
        order.setRecipeId(7);
        order.setCreateDate("2025-03-01T09:30:00");
        order.setDrugs(drugs);
        order.setState(RecipeState.RECIPE_CLOSED);
        order.setRecipeOrderState(RecipeOrderState.NEW);
        order.setPatientNote("Proszę o receptę");
        // A visit id of -1 goes through the round trip as well, so a negative value is part of
        // what the equality check covers.
        order.setVisitId(-1);
        order.setPatientId(4);
        order.setPatientName("Stanisław");
        order.setPatientSurname("Kaczmarek");
        order.setTelephone("600 100 200");

        RecipeOrder copy = AppHost.throughBundle(order);

        assertNotSame(order, copy);
        assertEquals(order, copy);
        // RecipeOrder's own equals decides the check above, so the nested drug's fields are read
        // back directly here.
        assertEquals("Polpril", copy.getDrugs().get(0).getVersionName());
        assertEquals("1 x dziennie", copy.getDrugs().get(0).getDs());
    }
}
