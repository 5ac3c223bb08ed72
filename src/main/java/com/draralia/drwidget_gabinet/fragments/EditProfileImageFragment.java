/*
 * Screen for viewing and replacing the logged-in user's profile photo. The current photo is
 * downloaded from the user's image link on a background thread and shown once the download
 * finishes; with no link a default drawing is shown instead. The camera and gallery buttons start
 * an ImagePicker on the activity, and the result comes back through onImageResult, which stores
 * the picked bitmap. The save button uploads that bitmap with SendProfileImage, using a URL built
 * from Urls with the session token and the user id. The cancel button pops the back stack through
 * the NavController obtained in onResume.
 */
package com.draralia.drwidget_gabinet.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.EditProfileImageBinding;
import com.draralia.drwidget_gabinet.model.profileImage.SendProfileImage;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class EditProfileImageFragment extends BaseFragment {

    private NavController navController;
    private Globals globals;
    private EditProfileImageBinding binding;
    /**
     * Request code for the picker. The picker is started on the activity, so its result reaches
     * the activity and has to be handed on to onImageResult.
     */
    public static final int BACK_FROM_IMAGE_CODE= 12344223;
    /**
     * Becomes true as soon as a camera or gallery button is tapped, before any image comes back.
     * Saving needs it together with a non-null bitmap.
     */
    private boolean immageChanged = false;

    /**
     * Holds the last image read successfully in onImageResult. It stays null until a pick
     * succeeds, and a later cancelled or failed pick leaves the earlier image in place.
     */
    private Bitmap bitmap = null;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        firebaseScreenName = "ZDJĘCIE PROFILOWE";
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // globals is set only when the fragment is attached to an activity. onCreateView reads it
        // without a check, so it relies on this assignment.
        if(getActivity() != null)
            globals = (Globals) getActivity().getApplication();
    }

    @Override
    public void onResume() {

        super.onResume();
        // The cancel button pops the back stack through the controller looked up here.
        navController = NavHostFragment.findNavController(this);
        if(getActivity() != null){
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.editProfilePhoto).toUpperCase(), 8 ,  Gravity.END, R.color.main_gi_gray_tile);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        if(getActivity() != null)
            ((NavigateActivity) getActivity()).hideToolbarArrowAction(true);
        // The search action is hidden on this screen.
        menu.findItem(R.id.searchPatients).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = EditProfileImageBinding.inflate(inflater,container,false);
        View view = binding.getRoot();

        binding.profileImageInfo.setOnClickListener(view1 -> {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://clinic-portal.example/"));
            startActivity(intent);
        });

        // Only a non-null, non-empty link is downloaded. Otherwise the default drawing is shown.
        if(globals.getLoggedUser().getImageLink() != null && !globals.getLoggedUser().getImageLink().isEmpty()){
            Log.d("LEKARZ_OBR", globals.getLoggedUser().getImageLink());

            // Download the current profile image off the main thread
            Thread thread = new Thread( () -> {
                Bitmap b = null;
                try {
                    URL imageUrl = new URL(globals.getLoggedUser().getImageLink());
                    try (InputStream in = imageUrl.openStream()) {
                        // decodeStream returns null for data it cannot decode, and in that case
                        // the portrait is left as it is.
                        b = BitmapFactory.decodeStream(in);
                    }
                    if(getActivity() != null){
                        Bitmap finalB = b;
                        // View changes must run on the UI thread. The update is skipped if the
                        // fragment is no longer attached to an activity when the download ends.
                        getActivity().runOnUiThread(() -> {
                            if(finalB != null)
                                binding.doctorPortret.setImageBitmap(finalB);
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            thread.start();


        }else{
            binding.doctorPortret.setVectorDrawableId(R.drawable.ic_doc_circ);
            if(getContext() != null)
                binding.doctorPortret.setImageDrawable(VectorDrawableCompat.create(getContext().getResources(), R.drawable.ic_doc_circ, null));
        }

        binding.cancelPhotoButton.setOnClickListener(view1 ->
        {
            if(getActivity() != null)
                navController.popBackStack();
        });

        binding.changeImageAparat.setOnClickListener(view1 ->
        {
            immageChanged = true;
            if(getActivity() != null){
                // compress(1024) caps the file at about 1 MB, maxResultSize limits it to 1080 by
                // 1080 pixels, and cropSquare makes the image square. The gallery button uses the
                // same settings and differs only in the source.
                ImagePicker.with(getActivity())
                        .compress(1024)
                        .maxResultSize(1080, 1080)
                        .cameraOnly()
                        .cropSquare()
                        .start(BACK_FROM_IMAGE_CODE);
            }

        });

        binding.changeImageGallery.setOnClickListener(view1 ->
        {

            immageChanged = true;
            if(getActivity() != null){
                ImagePicker.with(getActivity())
                        .compress(1024)
                        .maxResultSize(1080, 1080)
                        .galleryOnly()
                        .cropSquare()
                        .start(BACK_FROM_IMAGE_CODE);
            }

        });

        binding.addPhotoButton.setOnClickListener(view1 ->
        {
            TrackingApplication.trackerEvent("ZAPISANIE_ZDJ_PROFILOWEGO");
            //zmieniono zdjecie dodajemy je. Nie zmieniono ale nie jest puste dalej to nie ma co robic
            if(!immageChanged || bitmap == null){
                Toast.makeText(getActivity(), R.string.addPhotoText, Toast.LENGTH_SHORT).show();
            }else{
                SendProfileImage sendProfileImage = new SendProfileImage((NavigateActivity) getActivity(), globals, bitmap, false);
                // The URL is the base chosen by isProd followed by the SEND_PROFILE_IMAGE
                // template. For example, token "abc" and user id 42 turn "##TOKEN##" into "abc"
                // and "##PERSON_ID_VALUE##" into "42".
                sendProfileImage.startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.SEND_PROFILE_IMAGE
                        .replace("##TOKEN##", globals.getToken())
                        .replace("##PERSON_ID_VALUE##", String.valueOf(globals.getLoggedUser().getId())))
                );
            }
        });

        return view;
    }

    /**
     * Handles the picker's result. On RESULT_OK it loads the chosen image into bitmap and shows
     * it. On ImagePicker.RESULT_ERROR it shows the picker's error text, and on any other code,
     * such as a cancel, it shows the taskCanceled message.
     */
    public void onImageResult(int resultCode, Intent intent){
        if (resultCode == Activity.RESULT_OK) {
            //Image Uri will not be null for RESULT_OK
            try {
                if(getActivity() != null)
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), intent.getData());
            } catch (IOException e) {
                // A read failure is only logged, so bitmap keeps its earlier value.
                e.printStackTrace();
            }
            if(bitmap != null){
                binding.doctorPortret.setImageBitmap(bitmap);
            }
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            Toast.makeText(getActivity(), ImagePicker.getError(intent), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.taskCanceled, Toast.LENGTH_SHORT).show();
        }

    }


}
