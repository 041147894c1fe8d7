/*
 * Turns a Spinner into a multi-choice picker: a tap opens a dialog over the items, and ticks are
 * written into a boolean array kept parallel to them. Pressing OK rebuilds the single shown label
 * and reports the ticked items to the listener in item order. Setting new items clears every tick.
 */
package in.zalrabex.app.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner whose tap opens a multi-choice dialog. The choice is shown joined by ", " and reported
 * to the listener as indices and as strings.
 */
public class MultiSelectionSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

    public interface OnMultipleItemsSelectedListener {
        void selectedIndices(List<Integer> indices);

        void selectedStrings(List<String> strings);
    }

    private String[] items = new String[0];
    /**
     * Always the same length as items; setItems replaces both together.
     */
    private boolean[] selection = new boolean[0];
    private ArrayAdapter<String> adapter;
    private OnMultipleItemsSelectedListener listener;

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter only ever holds one entry, the joined label, so the spinner's closed view
        // shows the current choice.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(adapter);
    }

    public void setItems(String[] items) {
        this.items = items;
        selection = new boolean[items.length];
        showSelection();
    }

    public void setListener(OnMultipleItemsSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // The dialog was given this same array, so ticks take effect at once; closing without OK
        // keeps them but leaves the label and listener unchanged.
        selection[which] = isChecked;
    }

    @Override
    public boolean performClick() {
        // super.performClick is not called, so the spinner's own dropdown of the single label
        // never opens; returning true marks the click handled.
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, selection, this)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSelection();
                        List<Integer> indices = new ArrayList<>();
                        List<String> strings = new ArrayList<>();
                        for (int i = 0; i < items.length; i++) {
                            if (selection[i]) {
                                indices.add(i);
                                strings.add(items[i]);
                            }
                        }
                        if (listener != null) {
                            listener.selectedIndices(indices);
                            listener.selectedStrings(strings);
                        }
                    }
                })
                .show();
        return true;
    }

    private void showSelection() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (selection[i]) {
                // Ticks on B and C of A, B, C give "B, C"; no ticks give an empty label.
                text.append(text.length() == 0 ? "" : ", ").append(items[i]);
            }
        }
        adapter.clear();
        adapter.add(text.toString());
    }
}
