/*
 * A spinner whose display is one joined line of the chosen items. items and selected are parallel
 * arrays that setItems replaces together. A tap opens a dialog on a copy of the ticks, which
 * becomes the selection only when OK is pressed; OK then refreshes the text and calls both
 * listener methods.
 */
package com.calraro.cgptia.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A spinner that picks several items: a tap opens a multi-choice dialog, and OK reports the
 * chosen items to the listener. The spinner shows them joined by ", ".
 */
public class MultiSelectSpinner extends AppCompatSpinner {

    public interface OnMultipleItemsSelectedListener {
        void selectedIndices(List<Integer> indices);

        void selectedStrings(List<String> strings);
    }

    /**
     * items and selected always have the same length; they start empty so a tap before setItems
     * shows an empty dialog.
     */
    private String[] items = new String[0];
    private boolean[] selected = new boolean[0];
    private OnMultipleItemsSelectedListener listener;
    /**
     * The adapter only ever holds one entry, the joined text, so the spinner shows the summary
     * instead of a list.
     */
    private final ArrayAdapter<String> shown;

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        shown = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        // super.setAdapter attaches this summary adapter directly to the spinner.
        super.setAdapter(shown);
    }

    public void setListener(OnMultipleItemsSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(String[] items) {
        this.items = items;
        // New items clear every tick, so setSelection must come after setItems.
        selected = new boolean[items.length];
        refresh();
    }

    /**
     * Ticks the given items; names that are not among the items are left out.
     */
    public void setSelection(String[] selection) {
        // Earlier ticks are cleared first, so the given names replace the selection instead of
        // adding to it.
        Arrays.fill(selected, false);
        for (String name : selection) {
            // Names are trimmed, so parts split from "A, B" still match; a name listed twice
            // simply ticks the same item again.
            int index = Arrays.asList(items).indexOf(name.trim());
            if (index >= 0) {
                selected[index] = true;
            }
        }
        refresh();
    }

    @Override
    public boolean performClick() {
        // The dialog works on a copy, so Cancel or dismissing it leaves the selection unchanged.
        final boolean[] ticks = selected.clone();
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, ticks, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        ticks[which] = isChecked;
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The copy becomes the selection only on OK, before the summary and the
                        // listener read it.
                        selected = ticks;
                        refresh();
                        if (listener != null) {
                            // Indices are reported first, then strings; both come from the same
                            // new ticks.
                            listener.selectedIndices(selectedIndices());
                            listener.selectedStrings(selectedStrings());
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
        // Returns without calling super, so the normal spinner dropdown never opens.
        return true;
    }

    public List<Integer> selectedIndices() {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                indices.add(i);
            }
        }
        return indices;
    }

    public List<String> selectedStrings() {
        List<String> strings = new ArrayList<>();
        for (int i : selectedIndices()) {
            strings.add(items[i]);
        }
        return strings;
    }

    private void refresh() {
        shown.clear();
        // With nothing ticked the joined text is empty, so the spinner shows a blank line.
        shown.add(TextUtils.join(", ", selectedStrings()));
    }
}
