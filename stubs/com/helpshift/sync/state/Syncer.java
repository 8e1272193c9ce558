// Stands in for the support SDK's syncer (the SDK is not served): the sync work a SyncTask runs.
package com.helpshift.sync.state;

public interface Syncer {
    void sync();
}
