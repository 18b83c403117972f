/*
 * Keeps cached offer records and notification records in the SDK's SQLite tables by way of
 * DbAdapter. Each public method builds and opens its own DbAdapter and closes it in finally, so no
 * connection is shared between calls. updateOfferFile looks an offer up by id, then either
 * rewrites its file columns, first deleting the old file when the URL changed, or falls back to
 * insertOffer. saveNotification uses the same lookup-then-update-or-insert path for notifications.
 * Some methods turn failures into TellalinException and others only log them.
 */
package com.tellalin.app.pokktsdk.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.tellalin.app.pokktsdk.enums.DownloadType;
import com.tellalin.app.pokktsdk.enums.ErrorCode;
import com.tellalin.app.pokktsdk.exceptions.TellalinException;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.notification.TellalinNotification;

import java.io.File;

@SuppressWarnings("all")
public class OfferIdStore {

	/**
	 * Returns the number of rows updated when the offer id already exists, or the new row id from
	 * insertOffer when it does not. url must be non-null because equalsIgnoreCase is called on it.
	 */
	public static long updateOfferFile(Context context, String offerId,
			String expiryDays, String url, String filePath,DownloadType type) throws TellalinException {

		long offerInsertId = 0;

		DbAdapter dbAdapter = new DbAdapter(context);
		Cursor cursorAddOffer = null;
		int offerRowAffected = 1;
		try {
			dbAdapter.open();
			
				// Index 1 selects the tbl_offer column list from DbAdapter.COLUMN_NAMES, and
				// offerId is bound as a query argument.
				cursorAddOffer = dbAdapter.query("tbl_offer", 1,
						"offer_id=?", new String[] { offerId }, null, null, null);

				if (cursorAddOffer != null && cursorAddOffer.getCount() > 0) {
					Logger.e("Offers count: " + cursorAddOffer.getCount());
					cursorAddOffer.moveToFirst();
					String videoFilePath = "";
					// Old files are only checked when the stored url differs from the new one,
					// ignoring case. A null stored url also counts as different, because
					// equalsIgnoreCase(null) is false.
					if(!url.equalsIgnoreCase(cursorAddOffer.getString(cursorAddOffer
							.getColumnIndex("url")))){
						videoFilePath = cursorAddOffer.getString(cursorAddOffer
								.getColumnIndex("video_file_name"));
						String imageFilePath = cursorAddOffer.getString(cursorAddOffer
								.getColumnIndex("image_file_name"));
						// A video download only removes the old video file, and any other type
						// only removes the old image file. The equals check keeps the file that
						// was just downloaded from being deleted when it has the same path.
						if (type == DownloadType.VIDEO_DOWNLOAD && StringUtils.isNotEmpty(videoFilePath) && !videoFilePath.equals(filePath)) {
							File file = new File(videoFilePath);
							FileUtils.deleteFile(file);
							Logger.e("Deleted file: " + videoFilePath
									+ "for offer id: " + offerId);
						}
						if (type != DownloadType.VIDEO_DOWNLOAD && StringUtils.isNotEmpty(imageFilePath) && !imageFilePath.equals(filePath)) {
							File file = new File(imageFilePath);
							FileUtils.deleteFile(file);
							Logger.e("Deleted file: " + imageFilePath);
						}
					}
				
					// Only the file column for this download type is rewritten, together with
					// use_date (current epoch millis), url and expiry_days. The other file column
					// keeps its stored path.
					if(type == DownloadType.VIDEO_DOWNLOAD){
						offerRowAffected = dbAdapter.update(
								"tbl_offer", new String[] {
										"use_date",
										"video_file_name", "url","expiry_days" },
								new String[] { Long.toString(System.currentTimeMillis()),
										filePath, url, expiryDays },
								"offer_id=?",
								new String[] { offerId });
						// The int row count from update is stored here, so for an existing offer
						// the caller receives a count such as 1, not a row id.
						offerInsertId = offerRowAffected;
					}else{
						offerRowAffected = dbAdapter.update(
								"tbl_offer", new String[] {
										"use_date",
										"image_file_name", "url","expiry_days" },
								new String[] { Long.toString(System.currentTimeMillis()),
										filePath, url, expiryDays },
								"offer_id=?",
								new String[] { offerId });
						offerInsertId = offerRowAffected;
					}
								
				} else {
					
					// The new path goes into the video slot or the image slot, and the other slot
					// is null. insertOffer opens a second adapter while this one is still open.
					if(type == DownloadType.VIDEO_DOWNLOAD){
						offerInsertId = insertOffer(context, offerId, expiryDays, url, filePath, (String) null);
					}else{
						offerInsertId = insertOffer(context, offerId, expiryDays, url, (String) null, filePath);
					}
					
				}
		} catch (SQLException e) {
			Logger.printStackTrace(e);
			// android.database.SQLException is a RuntimeException, so this branch catches SQL
			// failures from query and update as well as from open, and all of them get the
			// database-open description.
			throw new TellalinException(
					ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new TellalinException(
					ErrorCode.ERROR_OFFER_TABLE_UPDATE.getErrorDescription());
		} finally {
			// The cursor is closed before the adapter whose database produced it.
			if (cursorAddOffer != null) {
				cursorAddOffer.close();
			}
			dbAdapter.close();
		}
		return offerInsertId;
	}

	/**
	 * Inserts offer into the DB against offer id.
	 * 
	 * @param context
	 * @param offerId
	 * @param expiryDays
	 * @param url
	 * @param videoFilPath
	 * @param imageFilePath
	 * @return insert id
	 * @throws TellalinException
	 */
	private static long insertOffer(Context context, String offerId,
			String expiryDays, String url, String videoFilPath, String imageFilePath) throws TellalinException {
		long insertId = 0;
		DbAdapter dbAdapter = new DbAdapter(context);
		try {
			dbAdapter.open();
			// The order must match COLUMN_NAMES[1] from its second entry, because insert maps
			// values[i] to COLUMN_NAMES[1][i+1]. That gives offer_id, use_date, expiry_days, url,
			// video_file_name and image_file_name. The six values leave event_uri to its column
			// default.
			String[] values = new String[] { offerId,
					Long.toString(System.currentTimeMillis()), expiryDays, url,
					videoFilPath, imageFilePath };
			for (int i = 0; i < values.length; i++) {
				Logger.e("add To Offer Table : values[" + i + "] : "
						+ values[i]);
			}
			// SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
			insertId = dbAdapter.insert("tbl_offer", 1, values);
		} catch (SQLException e) {
			Logger.printStackTrace(e);
			throw new TellalinException(
					ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new TellalinException(
					ErrorCode.ERROR_OFFER_TABLE_INSERT.getErrorDescription());
		} finally {
			dbAdapter.close();
		}
		return insertId;
	}

	/**
	 * Updates expiry days of cached offers from the stored settings.
	 * 
	 * @param context
	 */
	public static void updateExpiryDays(Context context) {
		try {
			DbAdapter dbAdapter = new DbAdapter(context);
			try {
				dbAdapter.open();
				// A null where clause applies the cache TTL from TellalinStorage to every offer
				// row.
				dbAdapter.update("tbl_offer",
						new String[] { "expiry_days" },
						new String[] { Integer.toString(TellalinStorage.getStore(
								context).getVideoCacheTtl()) }, null, null);
			} catch (Exception e) {
				Logger.printStackTrace("failed to update offer table", e);
			} finally {
				dbAdapter.close();
			}
		} catch (Exception e) {
			Logger.printStackTrace("failed to update offer table", e);
		}
	}

	public static void updateUseDate(Context context, AdCampaign offer) {
		DbAdapter dbAdapter = new DbAdapter(context);
		try {
			dbAdapter.open();
			// Every row whose url equals the campaign form URL, after trimming, gets the current
			// millis as use_date. Failures are only logged.
			dbAdapter.update("tbl_offer",
					new String[] { "use_date" },
					new String[] { Long.toString(System.currentTimeMillis()) },
					"url=?",
					new String[] { offer.getCampaignFormUrl().trim() });
		} catch (Exception e) {
			Logger.printStackTrace("failed to update offer table", e);
		} finally {
			dbAdapter.close();
		}
	}

	/**
	 * Adds the notification to the db, or updates it if already present.
	 * 
	 * @param context
	 * @param tellalinNotification
	 * @throws TellalinException
	 */
	public static void saveNotification(Context context, TellalinNotification tellalinNotification) throws TellalinException {
		DbAdapter dbAdapter = new DbAdapter(context);
		Cursor notificationCursor = null;
		try {
			dbAdapter.open();
			// The 14 values follow COLUMN_NAMES[2] after sr_no, so the same array works for insert
			// and for the update below. The update passes DbAdapter's check that column and value
			// lengths match (14 = 14).
			String[] values = new String[] {
					tellalinNotification.getNotificationId(),
					tellalinNotification.getAppId(),
					tellalinNotification.getHeader(),
					tellalinNotification.getBody(),
					tellalinNotification.getImageUrl(),
					tellalinNotification.getImageLocalPath(),
					tellalinNotification.getUuid(),
					tellalinNotification.getTimestamp(),
					tellalinNotification.getUpdateTime(),
					tellalinNotification.getRepeatBy(),
					tellalinNotification.getFrequency(),
					tellalinNotification.getDates(),
					tellalinNotification.getHour(),
					tellalinNotification.getDays()
			};

			for (int i = 0; i < values.length; i++) {
				Logger.i("add To Notification Table : values[" + i + "] : " + values[i]);
			}
			
			notificationCursor = dbAdapter.query("tbl_notification", 2, "notification_id=?", new String[] {tellalinNotification.getNotificationId()}, null, null, null);
			// An existing row is overwritten in full, including notification_id with its own
			// value, so there is one row per id only when saves go through this path.
			if (notificationCursor != null && notificationCursor.getCount() > 0) {
				Logger.i("Updating Transaction Table All values for "+tellalinNotification.getNotificationId());
				dbAdapter.update("tbl_notification",
						new String[] {
								"notification_id",
								"app_id",
								"header",
								"body",
								"image_url",
								"image_local_path",
								"uuid",
								"timestamp",
								"update_time",
								"repeat_by",
								"frequency",
								"dates",
								"hour",
								"days",
						}, values, "notification_id=?",
						new String[] { tellalinNotification.getNotificationId() });
			}else{
				dbAdapter.insert("tbl_notification", 2, values);			
			}
		} catch (SQLException e) {
			Logger.printStackTrace(e);
			throw new TellalinException(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new TellalinException(ErrorCode.ERROR_NOTIFICATION_TABLE_INSERT.getErrorDescription());
		} finally {
			if (notificationCursor != null) {
				notificationCursor.close();
			}
			dbAdapter.close();
		}
	}
	
	public static void updateImageLocalPath(Context context, TellalinNotification tellalinNotification, String imageLocalPath){
		DbAdapter dbAdapter = new DbAdapter(context);
		try{
			// The in-memory object is changed before the database is opened, so it keeps the new
			// path even when the write fails, which is only logged.
			tellalinNotification.setImageLocalPath(imageLocalPath);
			dbAdapter.open();
			dbAdapter.update("tbl_notification",
					new String[] {
							"image_local_path",
					}, new String[]{imageLocalPath},
					"notification_id=?",
					new String[] { tellalinNotification.getNotificationId() });
			
		}catch (SQLException e) {
			Logger.printStackTrace(e);
			Logger.e(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			dbAdapter.close();
		}
	}

	public static String getOfferIds(Context context) {
		Cursor cursor = null;
		StringBuilder offerIds = new StringBuilder(0);
		DbAdapter dbAdapter = new DbAdapter(context);
		try {
			dbAdapter.open();
			// Rows are ordered by use_date, which holds epoch millis as text.
			cursor = dbAdapter.query("tbl_offer", 1, null,
					"use_date");

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					offerIds.append(cursor.getString(cursor
							.getColumnIndex("offer_id")));
					offerIds.append(",");

				} while (cursor.moveToNext());
				// Drops the trailing comma, so ids "a" and "b" give "a,b".
				offerIds.deleteCharAt(offerIds.length() - 1);
			}
		} catch (SQLException e) {
			Logger.printStackTrace(e);
			Logger.e(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbAdapter.close();
		}
		// An empty table or a failed read returns "0" rather than an empty string.
		if (!StringUtils.isNotEmpty(offerIds.toString())) {
			offerIds.append("0");
		}
		return offerIds.toString();
	}
}
