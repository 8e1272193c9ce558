/*
 * Base class that gives each store the shared MasterDatabase instance through the db field.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.database2.MasterDatabase;

public class DbAccess
{
    protected MasterDatabase db;

    protected MasterDatabase database = MasterDatabase.getInstance();

    public DbAccess(){
        db = MasterDatabase.getInstance();
    }
}
