/*
 * Lets the user browse for a file through a content picker and passes the chosen path to the
 * shared selection flow. onCreate reads the media type, and onCreateView maps it to a MIME filter
 * and a label (0 for video, 1 for any file, anything else throws). onCreateView also installs the
 * click listener that runs launchFilePicker, the only place the filter is used. onActivityResult
 * resolves the returned URI to a path and checks that the file exists. dispatchSelection then
 * blocks non-audio files for type 1 with a dialog before forwarding to the base class.
 */
package app.mediaselect;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import res.Layouts;
import res.MediaPickerIds;
import res.Strings;
import app.files.FileUriHelper;

public class FilePickFragment extends MediaSelectFragment {
    private int mediaType;
    private String mimeType;

    FrameLayout pickerContainer;

    public static FilePickFragment newInstance(int mediaType) {

        Bundle extras = new Bundle();
        extras.putInt("ARG_MEDIA_TYPE", mediaType);
        FilePickFragment fragment = new FilePickFragment();
        fragment.setArguments(extras);

        return fragment;
    }

    /**
     * Tries the chooser first; if no activity can take it, falls back to picking from the media
     * store, and if that also fails the click has no visible effect. Both attempts use request
     * code 100.
     */
    private void launchFilePicker() {
        Intent getFileIntent = FileUriHelper.createPickIntent();
        getFileIntent.setType(mimeType);

        Intent chooserIntent = Intent.createChooser(getFileIntent, getString(Strings.STRING_PICK_CHOOSER));

        try {
            startActivityForResult(chooserIntent, 100);
        } catch (ActivityNotFoundException e) {
            // Fall back to picking from the media store
            Intent getFileFallback = new Intent(Intent.ACTION_PICK,
                    mediaType == 0 ?
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

            // Type 0 falls back to the video collection and every other type to the audio
            // collection, so for type 1 only audio can be picked this way.
            try {
                startActivityForResult(getFileFallback, 100);
            } catch (ActivityNotFoundException ex) {
                // No app can handle the pick request
            }
        }
    }

    @Override
    public boolean isMenuEnabled() {
        return false;

    }

    /**
     * Builds the toast from the application context and centers it on screen.
     */
    private void showToast(int stringResource) {
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), stringResource, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void dispatchSelection(String... filePaths) {
        // Only type 1 is checked here; type 0 selections go straight to the base class.
        if (mediaType == 1) {

            // Only the first path is inspected; a result of 2 from getMediaType is what this code
            // counts as audio.
            boolean isAudio = FileUriHelper.getMediaType(filePaths[0]) == 2;

            // A non-audio file is rejected only when it has an extension, so a file whose
            // extension comes back empty passes. Example: clip.mp4 shows the dialog, while a file
            // named notes with no extension is forwarded.
            if (!isAudio && !TextUtils.isEmpty(FileUriHelper.getFileExtension(filePaths[0]))) {

                // The dialog only informs; its OK button does nothing beyond closing it, and the
                // return below drops the selection.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                builder.setTitle(getString(Strings.STRING_DIALOG_TITLE))
                        .setMessage(getString(Strings.STRING_DIALOG_MESSAGE))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setCancelable(true)
                        .create().show();

                return;
            }
        }
        // Reached for type 0, for audio files and for files without an extension.
        super.dispatchSelection(filePaths);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled here; any other code goes to the base class unchanged.
        if (requestCode == 100) {
            // Cancelled picks and results without data are ignored. A URI with no path and a path
            // whose file is missing each show their own toast.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                Uri uri = data.getData();
                String filePath = FileUriHelper.getPath(getActivity(), uri);
                if (TextUtils.isEmpty(filePath)) {
                    showToast(Strings.STRING_FILE_UNAVAILABLE);
                    return;
                }

                // A URI can resolve to a path whose file is gone, so existence is checked before
                // dispatching.
                File selectedFile = new File(filePath);
                if (selectedFile.exists()) {
                    dispatchSelection(filePath);
                } else {
                    showToast(Strings.STRING_FILE_MISSING);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments that newInstance sets; if the key is missing the type becomes -1
        // and onCreateView throws.
        mediaType = getArguments().getInt("ARG_MEDIA_TYPE", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(Layouts.LAYOUT_FILE_PICK, container, false);
        pickerContainer = view.findViewById(MediaPickerIds.ID_PICKER_CONTAINER);

        int resId;
        // The type is checked when the view is built, so an unknown type fails there and not in
        // onCreate.
        switch (mediaType) {
            case 0:
                mimeType = "video/*";
                resId = Strings.STRING_VIDEO_TYPE;
                break;

            case 1:
                // Any MIME type is allowed; dispatchSelection then limits the result to audio or
                // extension-less files.
                mimeType = "*/*";
                resId = Strings.STRING_ALL_TYPE;
                break;

            default:
                throw new IllegalArgumentException(mediaType + " is unknown data type");
        }

        String name = getString(resId);
        TextView label = view.findViewById(MediaPickerIds.ID_PICK_LABEL);

        // The type name is lower-cased and inserted into the pick-format string; for example, a
        // name of Video appears as video inside the label.
        label.setText(getString(Strings.STRING_PICK_FORMAT, name.toLowerCase()));
        pickerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchFilePicker();
            }
        });

        return view;
    }

}
