/*
 * Stand-in for Google Play services (not served here, and only working through the Play services
 * app on a phone): only the members this app calls. See README, "Stand-ins".
 */
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in Drive file picker. Its intent carries the asked MIME types in EXTRA_MIME_TYPES; the
 * pick is answered by whoever runs the app (as the camera is) with RESULT_OK and the picked
 * file's DriveId in EXTRA_RESPONSE_DRIVE_ID.
 */
public class OpenFileActivityBuilder {
    public static final String ACTION_PICK_FILE = "com.google.android.gms.drive.PICK_FILE";
    public static final String EXTRA_MIME_TYPES = "mimeTypes";
    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    private String[] mimeTypes = new String[0];

    public OpenFileActivityBuilder setMimeType(String[] mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    public IntentSender build(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_PICK_FILE).putExtra(EXTRA_MIME_TYPES, mimeTypes);
        return PendingIntent.getActivity(client.getContext(), 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
    }
}
