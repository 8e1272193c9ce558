// Stands in for the support SDK's user account (the SDK is not served).
package com.helpshift.account.domain;

public class UserAccount {
    private final Long localId;

    public UserAccount(Long localId) {
        this.localId = localId;
    }

    public Long getLocalId() {
        return localId;
    }
}
