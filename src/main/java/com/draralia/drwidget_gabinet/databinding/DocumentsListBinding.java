/*
 * Wraps the documents_list screen layout, a RelativeLayout root with eleven required child views,
 * including three FloatingActionButtons, a ListView, a ProgressBar and a SwipeRefreshLayout.
 * inflate builds the tree and passes its root to bind. bind finds each child by ID in a fixed
 * order and constructs the holder only after all eleven are found. The first missing child ends
 * the lookup and raises a NullPointerException naming its ID, so every ID used in bind must exist
 * in the layout.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.draralia.drwidget_gabinet.R;

public final class DocumentsListBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button addDocBut;

    @NonNull
    public final LinearLayout addDocLayout;

    /**
     * The field names drop the underscores of their layout IDs; the lookups below use
     * aparat_button, dokument_button and galeria_button.
     */
    @NonNull
    public final FloatingActionButton aparatButton;

    @NonNull
    public final FloatingActionButton dokumentButton;

    @NonNull
    public final FloatingActionButton galeriaButton;

    @NonNull
    public final ImageButton howManyKBButton;

    @NonNull
    public final LinearLayout infoDocuments;

    @NonNull
    public final ListView listViewDocuments;

    @NonNull
    public final ProgressBar progressBar1;

    @NonNull
    public final SwipeRefreshLayout swipeContainerDocuments;

    /**
     * Declared as a plain View, so any view type under the topPasek ID satisfies the lookup; only
     * its presence is checked.
     */
    @NonNull
    public final View topPasek;

    private DocumentsListBinding(@NonNull RelativeLayout rootView, @NonNull Button addDocBut,
            @NonNull LinearLayout addDocLayout, @NonNull FloatingActionButton aparatButton,
            @NonNull FloatingActionButton dokumentButton,
            @NonNull FloatingActionButton galeriaButton,
            @NonNull ImageButton howManyKBButton, @NonNull LinearLayout infoDocuments,
            @NonNull ListView listViewDocuments, @NonNull ProgressBar progressBar1,
            @NonNull SwipeRefreshLayout swipeContainerDocuments, @NonNull View topPasek) {
        this.rootView = rootView;
        this.addDocBut = addDocBut;
        this.addDocLayout = addDocLayout;
        this.aparatButton = aparatButton;
        this.dokumentButton = dokumentButton;
        this.galeriaButton = galeriaButton;
        this.howManyKBButton = howManyKBButton;
        this.infoDocuments = infoDocuments;
        this.listViewDocuments = listViewDocuments;
        this.progressBar1 = progressBar1;
        this.swipeContainerDocuments = swipeContainerDocuments;
        this.topPasek = topPasek;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DocumentsListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DocumentsListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false returns the layout root rather than the parent, so bind gets the RelativeLayout.
        // parent still supplies layout parameters when it is not null.
        View root = inflater.inflate(R.layout.documents_list, parent, false);
        if (attachToParent) {
            // This runs only when attachToParent is true; a null parent then throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DocumentsListBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each lookup, so at a break it holds the ID that failed. For
        // example, if addDocBut through howManyKBButton are found but infoDocuments is not, the
        // message names infoDocuments and the four later views are never looked up.
        missingId: {
            id = R.id.addDocBut;
            Button addDocBut = ViewBindings.findChildViewById(rootView, id);
            if (addDocBut == null) {
                break missingId;
            }
            id = R.id.addDocLayout;
            LinearLayout addDocLayout = ViewBindings.findChildViewById(rootView, id);
            if (addDocLayout == null) {
                break missingId;
            }
            // The lookup uses the underscored layout ID, while the result is stored under the
            // camel-case field name.
            id = R.id.aparat_button;
            FloatingActionButton aparatButton = ViewBindings.findChildViewById(rootView, id);
            if (aparatButton == null) {
                break missingId;
            }
            id = R.id.dokument_button;
            FloatingActionButton dokumentButton = ViewBindings.findChildViewById(rootView, id);
            if (dokumentButton == null) {
                break missingId;
            }
            id = R.id.galeria_button;
            FloatingActionButton galeriaButton = ViewBindings.findChildViewById(rootView, id);
            if (galeriaButton == null) {
                break missingId;
            }
            id = R.id.howManyKBButton;
            ImageButton howManyKBButton = ViewBindings.findChildViewById(rootView, id);
            if (howManyKBButton == null) {
                break missingId;
            }
            id = R.id.infoDocuments;
            LinearLayout infoDocuments = ViewBindings.findChildViewById(rootView, id);
            if (infoDocuments == null) {
                break missingId;
            }
            id = R.id.listViewDocuments;
            ListView listViewDocuments = ViewBindings.findChildViewById(rootView, id);
            if (listViewDocuments == null) {
                break missingId;
            }
            id = R.id.progressBar1;
            ProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
            if (progressBar1 == null) {
                break missingId;
            }
            id = R.id.swipeContainerDocuments;
            SwipeRefreshLayout swipeContainerDocuments = ViewBindings.findChildViewById(rootView, id);
            if (swipeContainerDocuments == null) {
                break missingId;
            }
            id = R.id.topPasek;
            View topPasek = ViewBindings.findChildViewById(rootView, id);
            if (topPasek == null) {
                break missingId;
            }
            // All eleven children are known to be non-null here. The root cast is the last check:
            // a root that is not a RelativeLayout throws a ClassCastException.
            return new DocumentsListBinding((RelativeLayout) rootView, addDocBut, addDocLayout,
                    aparatButton, dokumentButton, galeriaButton, howManyKBButton, infoDocuments,
                    listViewDocuments, progressBar1, swipeContainerDocuments, topPasek);
        }
        // getResourceName converts the failing numeric ID to its package:type/entry name, which
        // the message then includes.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
