// Stands in for the support SDK's parent of the support screens (the SDK is not served): the fragment
// that holds the SupportController its child screens report to.
package com.helpshift.support.fragments;

import com.helpshift.support.controllers.SupportController;

public interface SupportParentFragment {
    SupportController getSupportController();
}
