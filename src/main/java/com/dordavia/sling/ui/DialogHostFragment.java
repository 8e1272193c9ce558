/*
 * Fragment base that forwards dialog and soft-keyboard calls to its host BaseActivity and does
 * nothing while getActivity returns null.
 */
package com.dordavia.sling.ui;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

public class DialogHostFragment extends Fragment implements View.OnClickListener {
    /**
     * The host must be a BaseActivity; otherwise the cast throws ClassCastException, whereas the
     * keyboard helpers below check the type first.
     */
    public void showHostedDialog(Dialog dialog) {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            baseActivity.showDialog(dialog);
        }
    }

    public void dismissHostedDialog(Dialog dialog) {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            baseActivity.dismissDialog(dialog);
        }
    }

    /**
     * Does nothing; subclasses override it to handle clicks.
     */
    public void onClick(View v) {

    }

    public void hideKeyboard() {
        if (this.getActivity() != null && this.getActivity() instanceof BaseActivity) {
            ((BaseActivity) this.getActivity()).hideKeyboard();
        }
    }

    public void showKeyboard() {
        if (this.getActivity() != null && this.getActivity() instanceof BaseActivity) {
            ((BaseActivity) this.getActivity()).showKeyboard();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // The hide itself runs 100 ms later through BaseActivity.hideKeyboard.
        hideKeyboard();
    }
}
