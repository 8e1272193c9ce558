/*
 * Singleton that puts two report DAOs behind one entry point: device progress saves, lists and
 * completed-topic counts go to DeviceProgressTrackerDao, while user report saves and the
 * topic-keyed report map go to UserReportsDao.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.model.UserReports;
import com.dordavia.sling.model.catalogue.DeviceProgressTrackerResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportStore {

    private static final ReportStore instance = new ReportStore();

    private UserReportsDao userReportsDao = new UserReportsDao();
    private DeviceProgressTrackerDao progressDao = new DeviceProgressTrackerDao();

    private ReportStore() {

    }

    public static ReportStore getInstance() {
        return instance;
    }

    public long saveProgress(DeviceProgressTrackerResponse trackerResponse) {
        return progressDao.saveProgress(trackerResponse);
    }

    public ArrayList<DeviceProgressTrackerResponse> getProgressList() {
        return progressDao.getProgressResponses();
    }

    public int getProgressCount() {
        // The count comes from countCompletedTopics, so it reflects completed topics rather than
        // the number of saved progress entries.
        return progressDao.countCompletedTopics();
    }

    public boolean saveUserReports(UserReports userReports) {
        return userReportsDao.saveReports(userReports);
    }

    public HashMap<Integer, UserReports> getUserReportsMap() {
        return userReportsDao.getTopicReports();
    }
}
