/*
 * Shows a single capture button that, based on the media type argument, launches an external audio
 * recorder or video camera and passes the path of the recorded file to the shared selection flow.
 * newInstance stores the type in the arguments, and onCreate reads it back. onCreateView uses it
 * to pick the caption, the icon and which launcher the button calls. onActivityResult turns the
 * returned URI into a file path before calling dispatchSelection. A type of 1 means audio; any
 * other value, including the -1 default, leads to video.
 */
package app.mediaselect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import res.Drawables;
import res.Layouts;
import res.MediaPickerIds;
import res.Strings;
import app.files.FileUriHelper;

public class CaptureFragment extends MediaSelectFragment {

    /**
     * Stays -1 until onCreate reads the argument; the view and the click listener only test for 1,
     * so -1 behaves as video.
     */
    private int mediaType = -1;

    /**
     * Keeps the type in the argument bundle so it is restored when the fragment is recreated;
     * onCreate reads it back under the same key.
     */
    public static CaptureFragment newInstance(int mediaType) {
        Bundle extras = new Bundle();
        extras.putInt("ARG_MEDIA_TYPE", mediaType);
        CaptureFragment fragment = new CaptureFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    private void launchVideoCapture() {
        Intent captureVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        // Launches only when some installed app handles the action; otherwise the click does
        // nothing and no result arrives.
        if (captureVideo.resolveActivity(getActivity().getPackageManager()) != null) {
            Intent chooserIntent = Intent.createChooser(captureVideo, getString(Strings.STRING_CHOOSE_MEDIA));
            // Request code 120 marks a video result; onActivityResult accepts 120 and 121 and
            // nothing else.
            startActivityForResult(chooserIntent, 120);
        }
    }

    private void launchAudioCapture() {
        Intent captureAudio = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);

        if (captureAudio.resolveActivity(getActivity().getPackageManager()) != null) {
            Intent chooserIntent = Intent.createChooser(captureAudio, getString(Strings.STRING_CHOOSE_MEDIA));
            // Request code 121 marks an audio result and is handled the same way as video.
            startActivityForResult(chooserIntent, 121);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;

        // Both capture codes take the same path; a null intent, or a path the helper resolves as
        // null or empty, ends without a selection.
        if ((requestCode == 120 || requestCode == 121) && data != null) {
            Uri uri = data.getData();
            String path = FileUriHelper.getPath(getActivity(), uri);
            if (!TextUtils.isEmpty(path)) {
                dispatchSelection(path);
            }
        }

    }

    @Override
    public boolean isMenuEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mediaType = args.getInt("ARG_MEDIA_TYPE", -1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(Layouts.LAYOUT_CAPTURE, container, false);
        FrameLayout capture = view.findViewById(MediaPickerIds.ID_CAPTURE_BUTTON);
        TextView caption = view.findViewById(MediaPickerIds.ID_CAPTION);
        ImageView icon = view.findViewById(MediaPickerIds.ID_ICON);
        // Type 1 picks the audio caption and mic icon; every other value shows the video ones,
        // matching the branch in the click listener.
        caption.setText(getString(mediaType == 1 ? Strings.STRING_RECORD_AUDIO : Strings.STRING_RECORD_VIDEO));
        icon.setImageResource(mediaType == 1 ? Drawables.DRAWABLE_MIC : Drawables.DRAWABLE_VIDEO_CAMERA);

        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaType == 1) {
                    launchAudioCapture();
                } else {
                    launchVideoCapture();
                }
            }
        });

        return view;
    }

}
