/*
 * Deletes offers whose age has passed their expiry and, when no offers are stored, clears marked
 * media files from the video and playable directories. It opens a DbAdapter, reads tbl_offer rows,
 * and for each row compares the days elapsed since use_date with expiry_days, handing expired ids
 * to StringUtils.deleteOffer. Any exception ends the scan with a failure result; the cursor and
 * database are closed in every case.
 */
package com.tellalin.app.pokktsdk.tasks;

import android.content.Context;
import android.database.Cursor;

import com.tellalin.app.pokktsdk.callbacks.TaskCallback;
import com.tellalin.app.pokktsdk.enums.TaskResultType;
import com.tellalin.app.pokktsdk.model.TaskResult;
import com.tellalin.app.pokktsdk.util.DbAdapter;
import com.tellalin.app.pokktsdk.util.FileUtils;
import com.tellalin.app.pokktsdk.util.StringUtils;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;

import java.io.File;
import java.util.List;

public class RemoveExpiredOffersTask extends BaseTask<AdConfig> {

    public RemoveExpiredOffersTask(Context context, TaskCallback callback) {
        super(context, callback);
    }

    @Override
    protected TaskResult runInBackground(AdConfig... taskParams) {
        // The adapter is opened inside the try, so the finally block below closes it on success
        // and failure alike.
        DbAdapter offerDatabaseHelper = new DbAdapter(context);
        Cursor cursorTrack = null;
        try {
            offerDatabaseHelper.open();

            cursorTrack = offerDatabaseHelper.query(
                    "tbl_offer", 1,
                    null, null);

            // A null cursor or zero rows both take the else branch, which removes cached media
            // files.
            if (cursorTrack != null && cursorTrack.getCount() > 0) {
                cursorTrack.moveToFirst();
                do {
                    String usedDate = cursorTrack.getString(cursorTrack.getColumnIndex("use_date"));
                    Logger.i("Used date: " + usedDate);

                    String expiryDays = cursorTrack.getString(cursorTrack.getColumnIndex("expiry_days"));

                    // use_date is read as epoch milliseconds; a null or non-numeric value throws,
                    // ends the loop and returns failure, leaving later rows unchecked.
                    Long setExpiryDateAsLong = Long.parseLong(usedDate);
                    long currentTimeMillis = System.currentTimeMillis();

                    long difference = currentTimeMillis - setExpiryDateAsLong;

                    Logger.i("Used date difference: " + difference);

                    // Float division keeps fractions: a difference of 129,600,000 ms gives 1.5
                    // days.
                    float usedDays = difference / (1000f * 60 * 60 * 24);

                    Logger.i("Used days: " + usedDays);

                    // An offer is deleted only when strictly past expiry: with expiry_days "2",
                    // 2.0 used days keeps the offer and 2.01 removes it.
                    if (usedDays > Float.parseFloat(expiryDays)) {
                        String offerId = cursorTrack.getString(cursorTrack.getColumnIndex("offer_id"));
                        Logger.i("Expired offer : deleting: " + offerId);

                        StringUtils.deleteOffer(context, null, offerId, null);
                    }

                } while (cursorTrack.moveToNext());
            } else {
                Logger.i("Offer Table Empty !");

                // With no offers stored, files in both media directories whose names contain the
                // fixed marker are deleted; other files stay.
                String applicationId = AdManager.getInstance().getApplicationId();

                String videoDirectory = FileUtils.getVideoDirectory(applicationId);
                String playableDirectory = FileUtils.getPlayableDirectory(applicationId);
                List<String> videoFiles = FileUtils.getFileNames(context,
                        videoDirectory);
                List<String> playableFiles = FileUtils.getFileNames(context,
                        playableDirectory);

                if (!videoFiles.isEmpty()) {
                    for (String videoFile : videoFiles) {
                        if (videoFile.contains("TELLALIN")) {
                            FileUtils.deleteFile(new File(FileUtils
                                    .getDirectoryPath(context,
                                            videoDirectory)
                                    + "/" + videoFile));
                        }
                    }
                }
                if (!playableFiles.isEmpty()) {
                    for (String playableFile : playableFiles) {
                        if (playableFile.contains("TELLALIN")) {
                            FileUtils.deleteFile(new File(FileUtils
                                    .getDirectoryPath(context,
                                            playableDirectory)
                                    + "/" + playableFile));
                        }
                    }
                }
            }
            return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS,
                    new String[]{"Removed expired campaign if any"});
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // This failure result reaches the callback's onFailure through BaseTask.
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE,
                    new String[]{"Removing expired campaign failed : "});
        } finally {
            // Runs after either return, so the cursor and database close whether the scan
            // succeeded or threw.
            if (cursorTrack != null) {
                cursorTrack.close();
            }
            offerDatabaseHelper.close();
        }
    }

}
