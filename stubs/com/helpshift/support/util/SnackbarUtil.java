// Stands in for the support SDK's snackbar helper (the SDK is not served): messages are shown in a
// design-library Snackbar; the duration is a Toast one, short or long.
package com.helpshift.support.util;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import com.dordavia.utter.mm.R;
import com.helpshift.common.exception.ExceptionType;
import com.helpshift.common.exception.PlatformExceptionType;

public class SnackbarUtil {

    public static void showErrorSnackbar(ExceptionType exceptionType, View view) {
        int message = exceptionType == PlatformExceptionType.NO_APPS_FOR_OPENING_ATTACHMENT
                ? R.string.hs__could_not_open_attachment_msg : R.string.hs__file_not_found_msg;
        showSnackbar(view, view.getContext().getString(message), Toast.LENGTH_LONG);
    }

    public static void showSnackbar(View view, String message, int duration) {
        Snackbar.make(view, message, duration == Toast.LENGTH_LONG ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }
}
