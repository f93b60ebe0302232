/*
 * Downloads the PDF of one magazine into the app's external downloads folder, picking it from the
 * shared in-memory list by a position passed as an intent extra. Progress goes out as broadcasts
 * carrying that position and a percentage, and is also mirrored into the magazine's local PDF
 * field. On success the local path is saved to the database and a final 100 is broadcast. On any
 * failure the field is cleared and 0 is broadcast.
 */
package com.ixrelin.motherchildguide.Services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import com.ixrelin.motherchildguide.Data.DBContract;
import com.ixrelin.motherchildguide.Models.Magazine;
import com.ixrelin.motherchildguide.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService
{
    public static final String NOTIFICATION = "service receiver";
    public static final String PROGRESS = "progress";
    public static final String ARRAY_POSITION = "position";
    public static final int KB = 1024 * 500;

    public DownloadService()
    {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        InputStream input = null;
        FileOutputStream fos = null;
        // A missing extra yields -1, and then the intent is ignored with no broadcast.
        int arrayPos = intent.getIntExtra(ARRAY_POSITION, -1);

        if (arrayPos != -1)
        {
            // The position must still index the same list the caller saw; the magazine object is
            // shared, so the changes below are visible to the rest of the app.
            Magazine magazine = MyApplication.getInstance().getMagazines().get(arrayPos);
            File dir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "magazines");

            if (!dir.isDirectory())
            {
                dir.mkdirs();
            }

            // Files are named by magazine id, so a repeat download of the same magazine replaces
            // the earlier copy, which is deleted first.
            File file = new File(dir, magazine.getId() + ".pdf");

            if( file.exists() )
                file.delete();

            try
            {
                // Only spaces are escaped before the URL is built.
                URL url = new URL(magazine.getPdf_path().replace(" ", "%20"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();

                input = connection.getInputStream();
                int totalSize = connection.getContentLength();
                long total = 0;
                int count = 0;
                int percentage = 0;
                byte data[] = new byte[1024];
                String fileURL = file.getAbsolutePath();
                fos = new FileOutputStream(fileURL);

                while ((count = input.read(data)) != -1)
                {
                    total += count;
                    // Example: 51,200 of 1,024,000 bytes gives 5.
                    int value = (int) ((total * 100.0) / totalSize);

                    fos.write(data, 0, count);

                    // Broadcasts only when the whole percent rises, so a download sends at most
                    // about a hundred progress updates rather than one per 1 KB read.
                    if (value > percentage)
                    {
                        percentage = value;
                        magazine.setPdf_path_local(Integer.toString(percentage));
                        publishResults(arrayPos, percentage);
                    }
                }

                fos.flush();

                // Persisted only after the whole body was read and flushed, so the catch path
                // never records a partial file as the local path.
                MyApplication.getInstance().getDatabaseAdapter().updateFieldForMagazine(magazine.getId(), DBContract.magazines_table_pdf_path_local, file.getAbsolutePath());
                magazine.setPdf_path_local(file.getAbsolutePath());
                publishResults(arrayPos, 100);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Clearing the field drops any percentage string left in it by the loop above.
                MyApplication.getInstance().getMagazines().get(arrayPos).setPdf_path_local(null);
                publishResults(arrayPos, 0);
            }
            finally
            {
                if (input != null)
                {
                    try
                    {
                        input.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Receivers filter on the NOTIFICATION action and read ARRAY_POSITION and PROGRESS from the
     * extras.
     */
    private void publishResults(int arrayPosition, int progress)
    {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(ARRAY_POSITION, arrayPosition);
        intent.putExtra(PROGRESS, progress);
        sendBroadcast(intent);
    }
}
