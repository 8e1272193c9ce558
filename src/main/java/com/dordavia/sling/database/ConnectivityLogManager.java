package com.dordavia.sling.database;

import com.dordavia.sling.model.ConnectivityLog;

import java.util.ArrayList;

/**
 * Process-wide singleton, created eagerly, that passes every call through to one
 * ConnectivityLogDao.
 */
public class ConnectivityLogManager {
	private static final ConnectivityLogManager instance = new ConnectivityLogManager();

	private ConnectivityLogDao connectivityLogDao;

	private ConnectivityLogManager() {
		connectivityLogDao = new ConnectivityLogDao();
	}

	/**
	 * Returns a reference to the single instance of {@link ConnectivityLogManager}.
	 * 
	 * @return a reference to the single instance of {@link ConnectivityLogManager}.
	 */
	public static ConnectivityLogManager getInstance() {
		return instance;
	}

	public boolean insertLog(ConnectivityLog log) {
		return connectivityLogDao.insertLog(log);
	}

	public int countLogsBetween(long ts1, long ts2) {
		return connectivityLogDao.countLogsBetween(ts1, ts2);
	}

	public ArrayList<ConnectivityLog> getLogsBetween(long ts1, long ts2) {
		return connectivityLogDao.getLogsBetween(ts1, ts2);
	}

}
