package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dordavia.sling.model.catalogue.DeviceProgressTrackerResponse;
import com.dordavia.sling.util.Preferences;

import java.util.ArrayList;

/**
 * Data access layer of {@link DeviceProgressTrackerResponse} database table.
 */
public class DeviceProgressTrackerDao extends DbAccess {

	private static final String TAG = DeviceProgressTrackerDao.class.getSimpleName();

	/**
	 * Saves a {@link DeviceProgressTrackerResponse} to the database.
	 * 
	 * @param deviceProgressTrackerResponse
	 *            The progress response log.
	 * @return the row id returned by the database.
     */
	public long saveProgress(DeviceProgressTrackerResponse deviceProgressTrackerResponse) {
		ContentValues values = new ContentValues();
		values.put("userName", deviceProgressTrackerResponse.getUserName());
		values.put("topicId", deviceProgressTrackerResponse.getTopicId());
		values.put("progressStatus", deviceProgressTrackerResponse.getProgressStatus());
		values.put("topicCount", deviceProgressTrackerResponse.getTopicCount());
		values.put("catalogueId", deviceProgressTrackerResponse.getCatalogueId());
		values.put("categoryId", deviceProgressTrackerResponse.getCategoryId());
		values.put("productId", deviceProgressTrackerResponse.getProductId());
		values.put("sessionId", deviceProgressTrackerResponse.getSessionId());
		return db.replaceRow("device_progress_tracker_response", null, values);
	}

	/**
	 * Get all DeviceProgressTrackerResponses saved to the database matching the current user and the stored
	 * product, catalogue and category ids.
	 * 
	 * @return An {@link ArrayList<DeviceProgressTrackerResponse>} response objects.
	 */
	public ArrayList<DeviceProgressTrackerResponse> getProgressResponses() {
		ArrayList<DeviceProgressTrackerResponse> deviceProgressTrackerResponseList = new ArrayList<>();

		// Current user and stored product, catalogue and category ids
		String username = UtterUserStore.getInstance().getSelfUserName();
		// A preference that was never set becomes "-1", which matches no real id, so the result is
		// then empty.
		String productId = "" + Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1);
		String catalogueId = "" + Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1);
		String categoryId = "" + Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1);

		final String DATABASE_TABLE_DEVICE_PROGRESS_TRACKER = "device_progress_tracker_response";
		final String SELECTION_STRING = "? = userName AND ? = productId AND ? = catalogueId AND ? = categoryId";
		// The values are bound as strings and compared against integer columns, relying on
		// SQLite's column type affinity.
		final String[] SELECTION_STRING_ARGS = { username, productId, catalogueId, categoryId };

		Cursor cursor = db.queryRows(true, DATABASE_TABLE_DEVICE_PROGRESS_TRACKER, null, SELECTION_STRING,
				SELECTION_STRING_ARGS, null, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					deviceProgressTrackerResponseList.add(toProgressResponse(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return deviceProgressTrackerResponseList;
	}

	/**
	 * Counts entries with progressStatus 3 for the current user and the stored product, catalogue
	 * and category.
	 */
	public int countCompletedTopics() {
		int cnt = 0;

		String selection = " WHERE userName = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(UtterUserStore.getInstance().getSelfUserName()))
				+ " AND productId = "
				+ Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1) + " AND catalogueId = "
				+ Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1) + " AND categoryId = "
				+ Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1) + " AND progressStatus = 3";

		String selectQuery = "SELECT COUNT(productId) FROM device_progress_tracker_response" + selection;

		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					cnt = cursor.getInt(0);
				}
			}
			cursor.close();
		}

		return cnt;
	}

	/**
	 * Convert a {@link Cursor} instance to {@link DeviceProgressTrackerResponse} equivalent.
	 * 
	 * @param cursor
	 *            The instance of {@link Cursor} to be converted.
	 * @return An equivalent {@link DeviceProgressTrackerResponse} with all data matching {@link Cursor}.
	 */
	private static DeviceProgressTrackerResponse toProgressResponse(Cursor cursor) {
		DeviceProgressTrackerResponse deviceProgressTrackerResponse = new DeviceProgressTrackerResponse(
				cursor.getString(cursor.getColumnIndex("userName")),
				cursor.getInt(cursor.getColumnIndex("topicId")), cursor.getInt(cursor
						.getColumnIndex("progressStatus")), cursor.getInt(cursor
						.getColumnIndex("topicCount")), cursor.getInt(cursor
						.getColumnIndex("catalogueId")), cursor.getInt(cursor
						.getColumnIndex("categoryId")), cursor.getInt(cursor
						.getColumnIndex("productId")), cursor.getInt(cursor
						.getColumnIndex("sessionId")));
		return deviceProgressTrackerResponse;
	}

}
