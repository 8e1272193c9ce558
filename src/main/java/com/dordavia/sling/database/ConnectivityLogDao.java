package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dordavia.sling.model.ConnectivityLog;

import java.util.ArrayList;

public class ConnectivityLogDao extends DbAccess {
	/**
	 * Counts logs strictly between ts1 and ts2, excluding reconnected entries and keeping only the
	 * internet medium, the one AppConfig logs; returns -1 if no cursor comes back.
	 */
	public int countLogsBetween(long ts1, long ts2) {
		int cnt = 0;

		// Conditions
		String selection = "conn_status != ? and conn_medium = ? and ? < ts and ts < ?";
		// The enum ordinals have to match the integers stored in conn_status and conn_medium, so
		// reordering either enum changes what gets matched.
		String[] selectionArgs = { "" + ConnectivityLog.ConnectionStatus.CONN_STATUS_RECONNECTED.ordinal(),
				"" + ConnectivityLog.ConnectionMedium.CONN_MEDIUM_INTERNET.ordinal(), "" + ts1, "" + ts2 };

		Cursor cursor = db.queryRows(false, "connectivity_log", null, selection, selectionArgs, null,
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The row count is read with getCount instead of COUNT(*), because the query
				// selects the full rows.
				cnt = cursor.getCount();
			}
			cursor.close();
		} else {
			cnt = -1;
		}
		return cnt;
	}

	public ArrayList<ConnectivityLog> getLogsBetween(long ts1, long ts2) {
		ArrayList<ConnectivityLog> connectivityLogs = new ArrayList<>();

		// Conditions
		String selection = "? < ts and ts < ?";
		String[] selectionArgs = { "" + ts1, "" + ts2 };

		Cursor cursor = db.queryRows(false, "connectivity_log", null, selection, selectionArgs, null,
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					// Each row is also dumped to the log before it is converted.
					DatabaseUtils.dumpCurrentRow(cursor);
					connectivityLogs.add(toConnectivityLog(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return connectivityLogs;
	}

	/**
	 * Inserts a new log into the database.
	 * 
	 * @param log
	 *            A {@link ConnectivityLog} object representing the connection log entry.
	 * @return true if the insert was successful, false otherwise.
	 */
	public boolean insertLog(ConnectivityLog log) {
		// This uses replace, so a row that clashes on a unique key overwrites the existing one; -1
		// means failure.
		long rowId = db.replaceRow("connectivity_log", null, toContentValues(log));
		return rowId != -1;
	}

	/**
	 * Converts a {@link ConnectivityLog} instance into its {@link ContentValues} equivalent.
	 * 
	 * @param connectivityLog
	 *            An instance of {@link ConnectivityLog}.
	 * @return A {@link ContentValues} instance containing the entire contents of the connectivity log.
	 */
	public static ContentValues toContentValues(ConnectivityLog connectivityLog) {
		ContentValues values = new ContentValues();

		values.put("ts", connectivityLog.getTs());
		values.put("conn_medium", connectivityLog.getConnMedium());
		values.put("conn_type", connectivityLog.getConnType());
		values.put("conn_status", connectivityLog.getConnStatus());

		return values;
	}

	/**
	 * Converts a {@link Cursor} object into its {@link ConnectivityLog} equivalent.
	 * 
	 * @param cursor
	 *            An instance of {@link Cursor}.
	 * @return A {@link ConnectivityLog} instance containing all the data from the current row of <code>cursor</code>.
	 */
	public static ConnectivityLog toConnectivityLog(Cursor cursor) {
		ConnectivityLog connectivityLog = new ConnectivityLog(cursor.getLong(cursor
				.getColumnIndex("ts")), cursor.getInt(cursor
				.getColumnIndex("conn_medium")), cursor.getInt(cursor
				.getColumnIndex("conn_type")), cursor.getInt(cursor
				.getColumnIndex("conn_status")));
		return connectivityLog;
	}
}
