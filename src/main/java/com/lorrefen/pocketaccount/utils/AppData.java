package com.lorrefen.pocketaccount.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * Process-wide state and helpers: the Google sign-in client, the date forms shown on screen
 * (dd-MM-yyyy) and stored (yyyy-MM-dd), and sharing a statement on WhatsApp.
 */
public class AppData {

    private static AppData appData;

    /**
     * Set by LoginActivity; MainActivity signs out through it on logout.
     */
    public GoogleSignInClient mGoogleSignInClient;

    public static AppData getInstance() {
        if (appData == null)
            appData = new AppData();
        return appData;
    }

    /**
     * "31-01-2024" becomes "2024-01-31"; an empty date stays empty.
     */
    public String getDatabaseFormattedDate(String readableDate) {
        return convert(readableDate, "dd-MM-yyyy", "yyyy-MM-dd");
    }

    /**
     * "2024-01-31" becomes "31-01-2024"; an empty date stays empty.
     */
    public String getReadableFormattedDate(String databaseDate) {
        return convert(databaseDate, "yyyy-MM-dd", "dd-MM-yyyy");
    }

    private String convert(String date, String from, String to) {
        if (date == null || date.length() == 0)
            return "";
        SimpleDateFormat input = new SimpleDateFormat(from);
        input.setLenient(false);
        try {
            return new SimpleDateFormat(to).format(input.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Opens the WhatsApp chat of phoneNumber with the message and the receipt images, handed over
     * as content URIs of the app's FileProvider.
     */
    public void shareItem(Activity activity, String phoneNumber, String message, ArrayList<Uri> receipts)
            throws ExecutionException, InterruptedException {
        ArrayList<Uri> images = new ArrayList<>();
        for (Uri receipt : receipts) {
            images.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider",
                    new File(receipt.getPath())));
        }
        Intent intent = new Intent(images.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setPackage("com.whatsapp");
        intent.putExtra("jid", PhoneNumberUtils.stripSeparators(phoneNumber) + "@s.whatsapp.net");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        if (images.size() == 0) {
            intent.setType("text/plain");
        } else if (images.size() == 1) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, images.get(0));
        } else {
            intent.setType("image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, "WhatsApp is not installed.", Toast.LENGTH_LONG).show();
            return;
        }
        activity.startActivity(intent);
    }
}
