/*
 * Reformats a numeric EditText on each edit, adding grouping separators, capping the fraction at
 * two digits and shifting the cursor by the change in length. onTextChanged records whether a
 * decimal separator is present, and afterTextChanged, which runs next for the same edit, picks the
 * pattern from that flag while the watcher is detached from the field.
 */
package in.zalrabex.app.textwatcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import in.zalrabex.app.util.Constants;
import in.zalrabex.app.util.Util;

import java.text.DecimalFormat;
import java.text.ParseException;

public class NumberTextWatcher implements TextWatcher {

    private static final String TAG = "NumberTextWatcher";
    /**
     * DecimalFormat uses only the last grouping interval, so both patterns group by three: 1234567
     * becomes 1,234,567 in a locale that groups with commas.
     */
    private DecimalFormat df = new DecimalFormat("#,##,###.##");
    private DecimalFormat dfnd = new DecimalFormat("#,##,###");
    private EditText et;
    private boolean hasFractionalPart;

    public NumberTextWatcher(EditText et) {
        this.et = et;
        hasFractionalPart = false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        et.removeTextChangedListener(this);
        try {
            int inilen;
            int currentcurlen;
            inilen = et.getText().length();

            // An empty field makes parse throw ParseException, which leaves the text unchanged.
            String v = s.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
            Number n = df.parse(v);
            int cp = et.getSelectionStart();
            Util.println("MUSTUFA -- HASFRACTIONALPART BEFORE:" + et.getText(),Constants.DEBUG_INFO);
            Util.println("MUSTUFA -- HASFRACTIONALPART:" + hasFractionalPart,Constants.DEBUG_INFO);
            if (hasFractionalPart) {
                // the fraction keeps the digits typed (two at most), or the separator alone
                int typed = v.length() - v.indexOf(df.getDecimalFormatSymbols().getDecimalSeparator()) - 1;
                // The minimum stays set on df for later calls. Example: 1234.5 gives typed 1 and
                // shows 1,234.5, while 1234. gives typed 0, formats as 1,234 and gets the
                // separator appended back.
                df.setMinimumFractionDigits(Math.min(typed, 2));
                et.setText(df.format(n) + (typed == 0 ? String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()) : ""));
            } else {
                et.setText(dfnd.format(n));

            }
            Util.println("MUSTUFA -- HASFRACTIONALPART AFTER:" + et.getText(),Constants.DEBUG_INFO);
            currentcurlen = et.getText().length();

            // Example: typing 4 after 123 with the cursor at 4 yields 1,234, which moves the
            // cursor to 5.
            int selectionEndIndex = cp + (currentcurlen - inilen);
            if (selectionEndIndex > 0 && selectionEndIndex <= et.getText().length()) {
                et.setSelection(selectionEndIndex);
            } else {
                // prevents crash  java.lang.IndexOutOfBoundsException: setSpan (x ... x) starts before 0
                et.setSelection(et.getText().length());
            }
        } catch (NumberFormatException | ParseException nfe) {
        }

        // Reattached outside the try, so the watcher stays active after a parse failure.
        et.addTextChangedListener(this);
    }


    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (s.toString().contains(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()))) {
            hasFractionalPart = true;
        } else {
            hasFractionalPart = false;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

}
