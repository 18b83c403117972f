package com.tellalin.app.pokktsdk.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tellalin.app.pokktsdk.enums.DownloadType;
import com.tellalin.app.pokktsdk.enums.TaskResultType;
import com.tellalin.app.pokktsdk.util.DbAdapter;
import com.tellalin.app.pokktsdk.util.FileUtils;
import com.tellalin.app.pokktsdk.util.OfferIdStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RemoveExpiredOffersTaskTest {

    @Test
    public void expiredOfferGoesWithItsFilesAndFreshOneStays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(FileUtils.getDirectoryPath(context, FileUtils.getVideoDirectory("app1")));
        File oldVideo = new File(dir, "TELLALIN_old.mp4");
        File oldImage = new File(dir, "TELLALIN_old.png");
        File freshVideo = new File(dir, "TELLALIN_fresh.mp4");
        for (File file : new File[]{oldVideo, oldImage, freshVideo}) {
            assertTrue(file.createNewFile());
        }
        OfferIdStore.updateOfferFile(context, "old", "1", "http://ads.example/old.mp4", oldVideo.getPath(),
                DownloadType.VIDEO_DOWNLOAD);
        OfferIdStore.updateOfferFile(context, "old", "1", "http://ads.example/old.mp4", oldImage.getPath(),
                DownloadType.IMAGE_DOWNLOAD);
        OfferIdStore.updateOfferFile(context, "fresh", "1", "http://ads.example/fresh.mp4", freshVideo.getPath(),
                DownloadType.VIDEO_DOWNLOAD);
        // "old" was last used two days ago and expires after one day
        DbAdapter db = new DbAdapter(context).open();
        db.update("tbl_offer", new String[]{"use_date"},
                new String[]{Long.toString(System.currentTimeMillis() - 2 * 86400000L - 1000)}, "offer_id=?",
                new String[]{"old"});
        db.close();
        assertEquals("old,fresh", OfferIdStore.getOfferIds(context));

        assertEquals(TaskResultType.TASK_RESULT_SUCCESS,
                new RemoveExpiredOffersTask(context, null).runInBackground().getResultType());

        assertFalse(oldVideo.exists());
        assertFalse(oldImage.exists());
        assertTrue(freshVideo.exists());
        assertEquals("fresh", OfferIdStore.getOfferIds(context));
    }
}
