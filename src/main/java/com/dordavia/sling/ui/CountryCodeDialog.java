/*
 * Lets the user pick a calling-code country from a single-choice list and stores the pick in
 * LoginController. onCreate fills the item labels, preselects the saved index and then builds the
 * list. Only the positive button writes the selection, and both buttons close the dialog.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.model.Country;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;

public class CountryCodeDialog extends SingleChoiceDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    public CountryCodeDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // items and selectedIndex must both be set before buildItems runs, so these three steps
        // keep this order after the base onCreate.
        loadCountries();
        selectedIndex = LoginController.getInstance().getSelectedCountryIndex();
        buildItems();
    }

    private void loadCountries() {
        LoginController loginController = LoginController.getInstance();
        ArrayList<Country> countries = loginController.getCountries();
        // A null country list yields an empty items array rather than an exception.
        int count = countries == null ? 0 : countries.size();
        items = new String[count];

        for (int i = 0; i < count; i++) {
            Country country = countries.get(i);
            // A country named Chile with calling code 56 becomes "Chile (56)".
            items[i] = (country.getName() + " (" + country.getCallingCode() + ")");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        Button negativeButton = (Button) findViewById(R.id.btnNegative);
        negativeButton.setOnClickListener(this);
        Button positiveButton = (Button) findViewById(R.id.btnPositive);
        positiveButton.setOnClickListener(this);
        setDialogTitle(getContext().getString(R.string.title_country_code));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnPositive:
                LoginController.getInstance().setSelectedCountryIndex(selectedIndex);
                break;
        }
        // Runs for every click that reaches this listener, so the negative button just closes the
        // dialog without saving.
        dismiss();
    }
}
