/*
 * Keeps a salary adjustment field as a sign followed by a grouped number, such as +1,234 or -50.5,
 * and notifies the owning dialog on every change. The mode given at construction forces a plus or
 * a minus, or, in the mixed mode, keeps the sign the text starts with. afterTextChanged reformats
 * the digits after the sign, shifts the cursor, and falls back to a bare sign or a sign with 0
 * when the text is too short to format. onTextChanged sets the fraction flag that the next
 * afterTextChanged reads.
 */
package in.zalrabex.app.textwatcher;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import in.zalrabex.app.dialog.SalaryDialog;
import in.zalrabex.app.util.Constants;

import java.text.DecimalFormat;
import java.text.ParseException;

public class SalaryDialogTextWatcher implements TextWatcher {

    private static final String TAG = "NumberTextWatcher";
    private EditText et;
    /**
     * These hold the field lengths at the last two afterTextChanged calls. They differ only after
     * a length change, and that difference gates clearing a bare +0 or -0.
     */
    private int previousCount = 0;
    private int currentCount = 0;
    private boolean hasFractionalPart;
    private DecimalFormat df = new DecimalFormat("#,##,###.##");
    private DecimalFormat dfnd = new DecimalFormat("#,##,###");
    /**
     * Holds one of Constants.ADD_SALARY, SUB_SALARY or ADD_OR_SUB_SALARY; any other value skips
     * every reformatting branch.
     */
    private int addSubSalary;
    private OnSalaryTextChengeListener onSalaryTextChengeListener;
    private SalaryDialog salaryDialog;

    public SalaryDialogTextWatcher(SalaryDialog salaryDialog, EditText et, int addSubSalary) {
        this.salaryDialog = salaryDialog;
        this.et = et;
        // The dialog doubles as the change listener, so SalaryDialog must implement
        // OnSalaryTextChengeListener.
        this.onSalaryTextChengeListener = salaryDialog;
        hasFractionalPart = false;
        this.addSubSalary = addSubSalary;
    }

    @Override
    public void afterTextChanged(Editable s) {
        et.removeTextChangedListener(this);
        previousCount = currentCount;
        currentCount = et.length();
        try {
            // Lengths here and below leave out the leading sign. An empty field throws
            // StringIndexOutOfBoundsException, which is caught below, so formatting is skipped and
            // only the fallbacks run.
            int cur = et.getText().toString().substring(1).length();
            String v = "";
            try {
                // If the field is empty, substring throws, v stays empty and parse then fails with
                // ParseException.
                v = s.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "").substring(1);
            } catch (StringIndexOutOfBoundsException ignored) {
            }

            Number n = df.parse(v);
            int cp = et.getSelectionStart();
            if (addSubSalary == Constants.ADD_SALARY) {
                if (hasFractionalPart) {
                    et.setText("+" + df.format(n));
                } else {
                    et.setText("+" + dfnd.format(n));
                }
            }

            if (addSubSalary == Constants.SUB_SALARY) {
                if (hasFractionalPart) {
                    et.setText("-" + df.format(n));
                } else {
                    et.setText("-" + dfnd.format(n));
                }
            }

            if (addSubSalary == Constants.ADD_OR_SUB_SALARY) {
                // Mixed mode reads the sign from the current text, and anything other than a
                // leading minus is treated as plus.
                if (et.getText().toString().charAt(0) == '-') {
                    if (hasFractionalPart) {
                        et.setText("-" + df.format(n));
                    } else {
                        et.setText("-" + dfnd.format(n));
                    }
                } else {
                    if (hasFractionalPart) {
                        et.setText("+" + df.format(n));
                    } else {
                        et.setText("+" + dfnd.format(n));
                    }
                }
            }

            int currentcurlen = et.getText().toString().substring(1).length();

            // Example: typing 4 into +123 gives +1234 with the cursor at 5 and an unsigned length
            // of 4. The rewrite to +1,234 makes that length 5, so the index is 6. That exceeds the
            // bound below, so the cursor goes to the end, which is also 6.
            int selectionEndIndex = cp + (currentcurlen - cur);
            if (selectionEndIndex > 0 && selectionEndIndex <= et.getText().toString().substring(1).length()) {
                et.setSelection(selectionEndIndex);
            } else {
                // prevents crash  java.lang.IndexOutOfBoundsException: setSpan (x ... x) starts before 0
                et.setSelection(et.getText().length());
            }
        } catch (NumberFormatException | ParseException | StringIndexOutOfBoundsException nfe) {
        }

        if (addSubSalary == Constants.ADD_SALARY) {
            // This tests s, the Editable handed to this call. With no plus, the field is reset to
            // a bare plus, and a one-character s becomes +0 with the cursor at the end.
            if (!s.toString().contains("+")) {
                et.setText("+");
                Selection.setSelection(et.getText(), et.getText().length());
            }

            if (s.length() == 1) {
                et.setText("+0");
                Selection.setSelection(et.getText(), et.getText().length());
            }

        }

        if (addSubSalary == Constants.SUB_SALARY) {
            if (!s.toString().contains("-")) {
                et.setText("-");
                Selection.setSelection(et.getText(), et.getText().length());
            }

            if (s.length() == 1) {
                et.setText("-0");
                Selection.setSelection(et.getText(), et.getText().length());
            }

        }

        if (addSubSalary == Constants.ADD_OR_SUB_SALARY) {
            if (et.length() == 1 && et.getText().toString().equals("-")) {
                et.setText("-0");
                Selection.setSelection(et.getText(), et.getText().length());
            } else if (et.length() == 1 && et.getText().toString().equals("+")) {
                et.setText("+0");
                Selection.setSelection(et.getText(), et.getText().length());
            }

            // A bare +0 or -0 is emptied only when the length changed since the previous
            // afterTextChanged call.
            if (et.length() == 2 && (et.getText().toString().equals("+0") || et.getText().toString().equals("-0")) && previousCount != currentCount) {
                et.setText("");
            }
        }

        et.addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Mixed mode also rewrites the text here while this watcher is still attached, so these
        // setText calls run the callbacks again.
        if (addSubSalary == Constants.ADD_OR_SUB_SALARY) {
            if (et.length() == 2 && (et.getText().toString().equals("+0") || et.getText().toString().equals("-0"))) {
                et.setText("");
            } else {
                try {
                    String str = "";
                    try {
                        str = s.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
                    } catch (StringIndexOutOfBoundsException ignored) {
                    }

                    // An empty s makes parse throw ParseException first, so charAt(0) below only
                    // sees non-empty text.
                    Number n = df.parse(str);
                    if (et.getText().toString().charAt(0) == '-'){
                        if (et.length() == 1){
                            et.setText("-0");
                        }
                    }else if (hasFractionalPart) {
                        et.setText("+" + df.format(n));
                    } else {
                        et.setText("+" + dfnd.format(n));
                    }
                } catch (ParseException ignored) {
                }
            }
        }
        // The dialog is notified on every change in every mode, before hasFractionalPart is
        // updated.
        onSalaryTextChengeListener.onSalaryTextChanged();

        // The next afterTextChanged reads this flag; for the same edit, that call runs after this
        // method.
        if (s.toString().contains(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()))) {
            hasFractionalPart = true;
        } else {
            hasFractionalPart = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * The constructor sets this listener only from the dialog it is given.
     */
    public interface OnSalaryTextChengeListener {
        public void onSalaryTextChanged();
    }
}
