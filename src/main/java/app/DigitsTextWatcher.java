/*
 * Rebuilds the pana chips after every edit of the digits field. Each pass first drops all chips
 * and the whole selection, so picks made for the previous digits never survive. It then adds one
 * checkable chip per matching pana, and checking or unchecking a chip toggles that pana in
 * selectedPanas. The no-panas message and the generated label are always shown opposite each
 * other, and the add button is refreshed at the end and on every chip toggle.
 */
package app;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.evremex.xsi.ui.MotorActivity;
import com.google.android.material.chip.Chip;

/**
 * SP/DP Motor digits field: for 4 to 6 digits it lists, as checkable chips, every pana of the
 * screen's set whose digits are all among those entered.
 */
public final class DigitsTextWatcher implements TextWatcher {
    public final MotorActivity activity;

    public DigitsTextWatcher(MotorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        activity.chipGroupPanas.removeAllViews();
        activity.selectedPanas.clear();
        String digits = s.toString().trim();
        int found = 0;
        if (digits.length() >= 4 && digits.length() <= 6) {
            for (String pana : activity.pannaSet) {
                boolean fits = true;
                for (int i = 0; i < pana.length(); i++) {
                    // Only presence is tested, so repeated digits need one copy: with "1234"
                    // entered, a pana such as "112" fits and "125" does not.
                    if (digits.indexOf(pana.charAt(i)) < 0) fits = false;
                }
                if (!fits) continue;
                Chip chip = new Chip(activity);
                chip.setText(pana);
                chip.setCheckable(true);
                chip.setOnCheckedChangeListener((button, checked) -> {
                    if (checked) activity.selectedPanas.add(pana);
                    else activity.selectedPanas.remove(pana);
                    activity.updateAddButton();
                });
                activity.chipGroupPanas.addView(chip);
                found++;
            }
        }
        activity.tvNoPanas.setVisibility(found == 0 ? View.VISIBLE : View.GONE);
        activity.tvGeneratedLabel.setVisibility(found == 0 ? View.GONE : View.VISIBLE);
        activity.updateAddButton();
    }
}
