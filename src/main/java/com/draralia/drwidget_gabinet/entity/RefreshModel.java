/*
 * Shares refresh signals between screens through a ViewModel, with one Boolean LiveData for each
 * area: recipes, visit reservations, doctor documents, and authorization. Each getter creates its
 * LiveData on first use and returns the same instance after that, so observers and senders meet on
 * one object for as long as the ViewModel lives.
 */
package com.draralia.drwidget_gabinet.entity;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class RefreshModel extends ViewModel {
    private MutableLiveData<Boolean> refreshRecipes;
    private MutableLiveData<Boolean> refreshVisitReservations;
    private MutableLiveData<Boolean> refreshDoctorDocuments;
    private MutableLiveData<Boolean> refreshAuthorized;

    /**
     * Creates the LiveData lazily, with no initial value, so an observer gets nothing until
     * someone sets or posts a value.
     */
    public MutableLiveData<Boolean> shouldRefreshRecipes() {
        if (refreshRecipes == null) {
            refreshRecipes = new MutableLiveData<>();
        }
        return refreshRecipes;
    }

    public MutableLiveData<Boolean> shouldRefreshVisitReservations() {
        if (refreshVisitReservations == null) {
            refreshVisitReservations = new MutableLiveData<>();
        }
        return refreshVisitReservations;
    }

    public MutableLiveData<Boolean> shouldRefreshDoctorDocuments() {
        if (refreshDoctorDocuments == null) {
            refreshDoctorDocuments = new MutableLiveData<>();
        }
        return refreshDoctorDocuments;
    }

    public MutableLiveData<Boolean> shouldRefreshAuthorized() {
        if (refreshAuthorized == null) {
            refreshAuthorized = new MutableLiveData<>();
        }
        return refreshAuthorized;
    }
}
