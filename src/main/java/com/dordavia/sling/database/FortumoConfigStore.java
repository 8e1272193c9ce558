/*
 * Singleton front for payment configuration rows that holds one DAO and forwards saves and id
 * lookups to it unchanged, so a lookup with no matching row yields null.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.model.payment.FortumoConfig;

public class FortumoConfigStore {

    private static final FortumoConfigStore instance = new FortumoConfigStore();

    private FortumoConfigDao dao = new FortumoConfigDao();

    private FortumoConfigStore() {
    }

    public static FortumoConfigStore getInstance() {
        return instance;
    }

    public void saveFortumoConfig(FortumoConfig config) {
        dao.saveFortumoConfig(config);
    }

    public FortumoConfig getFortumoConfig(int id) {
        return dao.getFortumoConfig(id);
    }
}
