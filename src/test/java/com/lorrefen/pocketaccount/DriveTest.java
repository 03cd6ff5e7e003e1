/*
 * Checks backing up and restoring the app's SQLite database through Google Drive under
 * Robolectric. A helper enters known data (two customers and a 500 sale for Asha with 200 paid)
 * and returns a fresh dashboard. Here the Drive folder is a "drive" directory under the app's
 * files dir, where each backup file sits next to a ".properties" file holding its metadata. The
 * tests cover a backup, a restore that first fails on a bad pick and then succeeds, and a backup
 * without the Drive scope.
 */
package com.lorrefen.pocketaccount;

import static com.lorrefen.pocketaccount.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.OpenFileActivityBuilder;
import com.lorrefen.pocketaccount.activities.CustomersActivity;
import com.lorrefen.pocketaccount.activities.MainActivity;
import com.lorrefen.pocketaccount.database.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class DriveTest {

    /**
     * Set by enterTwoCustomersAndASale, so driveFiles may only be called after that helper has
     * run.
     */
    private File drive;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private MainActivity enterTwoCustomersAndASale(MainActivity main) {
        drive = new File(main.getFilesDir(), "drive");
        click(main, R.id.customersLayout);
        CustomersActivity customers = follow(main, CustomersActivity.class);
        addCustomer(customers, "Asha", "9000000001");
        addCustomer(customers, "Ravi", "9000000002");
        addSale("Asha", null, "INV1", "500", "200");
        return start(MainActivity.class, null);
    }

    private File[] driveFiles() {
        // Metadata files are left out so only backups count; listFiles returns null when the
        // folder does not exist, which becomes an empty array so the no-backup test can assert a
        // length of 0.
        File[] files = drive.listFiles((dir, name) -> !name.endsWith(".properties"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void backupWritesTheDatabaseFileToDrive() throws Exception {
        MainActivity main = enterTwoCustomersAndASale(signIn());
        menu(main, R.id.backup_data);
        assertEquals("Backup saved to Google Drive.", ShadowToast.getTextOfLatestToast());
        File[] files = driveFiles();
        assertEquals(1, files.length);
        // The backup must match the database file byte for byte.
        assertArrayEquals(Files.readAllBytes(DbHelper.getInstance(main).DATA_DIRECTORY_DATABASE.toPath()), Files.readAllBytes(files[0].toPath()));
        Properties metadata = new Properties();
        metadata.load(new FileInputStream(new File(drive, files[0].getName() + ".properties")));
        assertEquals(DbHelper.DATABASE_NAME, metadata.getProperty("title"));
        assertEquals("application/x-sqlite-3", metadata.getProperty("mimeType"));
    }

    @Test
    public void restoreBringsBackThePickedBackup() throws Exception {
        MainActivity main = enterTwoCustomersAndASale(signIn());
        menu(main, R.id.backup_data);
        CustomersActivity customers = start(CustomersActivity.class, null);
        // Kiran is added after the backup, giving 3 customers; a good restore must bring the count
        // back to 2.
        addCustomer(customers, "Kiran", "9000000003");
        assertEquals(3, count(customers, R.id.customersRecycler));

        main = start(MainActivity.class, null);
        menu(main, R.id.restore_data);
        // Restore launches the Drive file picker through an IntentSender; sending it yields the
        // picker intent, whose MIME filter must include the SQLite type.
        ShadowActivity.IntentSenderRequest picker = shadowOf(main).getLastIntentSenderRequest();
        picker.send();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertTrue(Arrays.asList(pick.getStringArrayExtra(OpenFileActivityBuilder.EXTRA_MIME_TYPES)).contains("application/x-sqlite-3"));
        // a picked file that cannot be opened restores nothing and says so
        shadowOf(main).callOnActivityResult(picker.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID, DriveId.decodeFromString("DriveId:gone")));
        // Queued work is run before the toast is read, since the restore result is reported after
        // the activity result is handled.
        idle();
        assertEquals("Backup could not be restored.", ShadowToast.getTextOfLatestToast());
        // The failed restore left the database untouched, still with 3 customers.
        assertEquals(3, count(start(CustomersActivity.class, null), R.id.customersRecycler));
        // The Drive id is built from the backup file's name.
        DriveId picked = DriveId.decodeFromString("DriveId:" + driveFiles()[0].getName());
        shadowOf(main).callOnActivityResult(picker.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID, picked));
        idle();
        assertEquals("Backup is restored successfully.", ShadowToast.getTextOfLatestToast());
        // The restored database brings back the 500 sale, 2 customers and Asha as the only
        // customer with an amount due.
        assertEquals("500.0", text(main, R.id.txtTotalSales));
        assertEquals(2, count(start(CustomersActivity.class, null), R.id.customersRecycler));
        assertEquals(1, DbHelper.getInstance(main).getDueCustomersList().size());
    }

    @Test
    public void backupWithoutDriveScopeAsksForItAndWritesNothing() throws Exception {
        // Signing in with only the email scope makes backup ask for Drive permission instead of
        // writing a file.
        MainActivity main = enterTwoCustomersAndASale(signIn("email"));
        menu(main, R.id.backup_data);
        assertEquals(GoogleSignIn.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        assertEquals(0, driveFiles().length);
    }
}
