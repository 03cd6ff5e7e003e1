/*
 * Stand-in for Google Play services (not served here, and only working through the Play services
 * app on a phone): only the members this app calls. See README, "Stand-ins".
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in Drive: its files are real files in one folder on this machine, named by the system
 * property "gms.drive.dir", by default "drive" under the app's files.
 */
public class DriveApi {

    static File folder(GoogleApiClient client) {
        String dir = System.getProperty("gms.drive.dir");
        File folder = dir != null ? new File(dir) : new File(client.getContext().getFilesDir(), "drive");
        folder.mkdirs();
        return folder;
    }

    public OpenFileActivityBuilder newOpenFileActivityBuilder() {
        return new OpenFileActivityBuilder();
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        try {
            File file = File.createTempFile("contents", null, client.getContext().getCacheDir());
            return result(new DriveContents(file));
        } catch (IOException e) {
            return result(null);
        }
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder();
    }

    static PendingResult<DriveContentsResult> result(final DriveContents contents) {
        return new PendingResult<DriveContentsResult>(new DriveContentsResult() {
            @Override
            public Status getStatus() {
                return new Status(contents != null);
            }

            @Override
            public DriveContents getDriveContents() {
                return contents;
            }
        });
    }

    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }
}
