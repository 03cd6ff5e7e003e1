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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * Stand-in: the root folder. A new file gets a new id; its title and MIME type are kept beside it
 * in "&lt;id&gt;.properties".
 */
public class DriveFolder {
    public static final String MIME_TYPE = "application/vnd.google-apps.folder";

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        File folder = DriveApi.folder(client);
        String id = UUID.randomUUID().toString();
        Properties metadata = new Properties();
        metadata.setProperty("title", changeSet.title);
        metadata.setProperty("mimeType", changeSet.mimeType);
        boolean saved;
        try (OutputStream output = new FileOutputStream(new File(folder, id + ".properties"))) {
            metadata.store(output, null);
            saved = contents.file.renameTo(new File(folder, id));
        } catch (IOException e) {
            saved = false;
        }
        final Status status = new Status(saved);
        return new PendingResult<DriveFileResult>(new DriveFileResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public interface DriveFileResult extends Result {
    }
}
