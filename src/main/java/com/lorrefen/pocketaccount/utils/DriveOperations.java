/*
 * Copies the app's database file into a new Google Drive file in the root folder. The constructor
 * takes the database helper, an activity for toasts and a Drive API client. saveFileToDrive runs
 * the Drive steps in order on a background task: it creates new contents, copies the file into
 * them, and then creates the file with a title and MIME type. A failed step ends the task with
 * false.
 */
package com.lorrefen.pocketaccount.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.MetadataChangeSet;
import com.lorrefen.pocketaccount.database.DbHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Backs the database file up to Drive as a new file in the root folder.
 */
public class DriveOperations {

    private static final String TAG = "Drive";
    private DbHelper dbHelper;
    private Activity activity;
    /**
     * The Drive calls go through this client, and it is the one passed in, not one built here.
     */
    private GoogleApiClient mGoogleApiClient;

    public DriveOperations(DbHelper dbHelper, Activity activity, GoogleApiClient mGoogleApiClient) {
        this.dbHelper = dbHelper;
        this.activity = activity;
        this.mGoogleApiClient = mGoogleApiClient;
    }

    /**
     * The Drive calls block in await, so they run in the background; the user is told the outcome
     * on the main thread.
     */
    public void saveFileToDrive() {
        Toast.makeText(activity, "Saving backup to Google Drive.", Toast.LENGTH_SHORT).show();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Closing writes any pending journal into the file; the helper reopens on next use.
                dbHelper.close();
                DriveApi.DriveContentsResult contentsResult = Drive.DriveApi.newDriveContents(mGoogleApiClient).await();
                // If no contents can be created, the task stops before the database file is
                // opened.
                if (!contentsResult.getStatus().isSuccess())
                    return false;
                DriveContents contents = contentsResult.getDriveContents();
                // try-with-resources closes both streams, whether the copy finishes or throws. The
                // contents' stream is therefore closed before createFile hands the contents to
                // Drive.
                try (InputStream input = new FileInputStream(dbHelper.DATA_DIRECTORY_DATABASE);
                     OutputStream output = contents.getOutputStream()) {
                    // The file is copied in 4 KiB chunks. Only the count that read returns is
                    // written, so the last, partly filled chunk adds no stray bytes.
                    byte[] buffer = new byte[4 * 1024];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Unable to copy the database", e);
                    return false;
                }
                // Every backup gets the same title, DbHelper.DATABASE_NAME. Because createFile
                // always makes a new file, earlier backups remain beside the new one.
                MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                        .setTitle(DbHelper.DATABASE_NAME)
                        .setMimeType(dbHelper.MIME_TYPE)
                        .build();
                return Drive.DriveApi.getRootFolder(mGoogleApiClient)
                        .createFile(mGoogleApiClient, changeSet, contents).await().getStatus().isSuccess();
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                // This runs on the main thread after the background work, so the toast can be
                // shown directly.
                Toast.makeText(activity, saved ? "Backup saved to Google Drive." : "Backup to Google Drive failed.",
                        Toast.LENGTH_LONG).show();
            }
        }.execute();
    }
}
