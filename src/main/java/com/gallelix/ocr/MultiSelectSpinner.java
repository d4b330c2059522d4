package com.gallelix.ocr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.gallelix.ocrlibrary.language.LanguageManager;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * A Spinner implementation that allows multiple-selection of items using a dialog popup.
 */
public class MultiSelectSpinner extends Spinner implements OnMultiChoiceClickListener
{
    /**
     * Holds exactly one string, the comma-joined summary of the checked items, so the closed
     * spinner shows that summary instead of a single choice.
     */
    ArrayAdapter<String> adapter;
    Context context;

    /**
     * items and selected are always replaced together by setItems and have the same length; every
     * loop below indexes selected by the index into items.
     */
    String[] items = null;
    boolean[] selected = null;

    /**
     * Both constructors install the summary adapter through super.setAdapter, because this class's
     * own setAdapter always throws.
     */
    public MultiSelectSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        // Use the parent adapter to display the user's selected text summary
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item  );
        super.setAdapter(adapter);
    }

    public MultiSelectSpinner(Context context)
    {
        super(context);
        this.context = context;

        // Use the parent adapter to display the user's selected text summary
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item  );
        super.setAdapter(adapter);
    }

    /** Joins the user's selected items into a single string for display. */
    private String getSelectedText()
    {
        StringBuilder sb = new StringBuilder();

        // Puts the separator before every item except the first one appended, so there is no
        // leading or trailing comma.
        boolean someSelected = false;
        if(items != null)
        {
            for(int i=0; i<items.length; ++i)
            {
                if(selected[i])
                {
                    if(someSelected)
                        sb.append(", ");
                    sb.append(items[i]);
                    someSelected = true;
                }
            }
        }

        return sb.toString();
    }

    /** Called cause the user's selected items text summary to update. */
    private void updateDisplay()
    {
        // Use the parent adapter to display the user's selected text summary
        adapter.clear();
        adapter.add(getSelectedText());
        setSelection(0);
    }

    /**
     * Returns the indicies of all items that were selected.
     * @return  A list of indices of related to the selections.
     */
    public List<Integer> getSelectedIndicies()
    {
        List<Integer> selectedIndicies = new LinkedList<Integer>();

        if(items != null)
        {
            for(int i=0; i<items.length; ++i)
            {
                if(selected[i])
                    selectedIndicies.add(i);
            }
        }

        return selectedIndicies;
    }

    /**
     * Returns the values of all items that were selected.
     * @return  A list of values related to the user's selection.
     */
    public List<String> getSelectedStrings()
    {
        List<String> selectedStrings = new LinkedList<String>();

        if(items != null)
        {
            for(int i=0; i<items.length; ++i)
            {
                if(selected[i])
                    selectedStrings.add(items[i]);
            }
        }

        return selectedStrings;
    }

    /**
     * Called cause the user has selected or un-selected one item.
     * The dialog is given the same selected array, so this only has to mirror the checkbox state
     * and store it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        // A which at or past selected.length, or a call before setItems, throws instead of being
        // ignored.
        if(items != null && selected != null && which < selected.length)
        {
            selected[which] = isChecked;

            // Save the modified user preference
            SharedPreferences prefs = context.getSharedPreferences("com.gallelix.ocrlibrary.language.selected", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(LanguageManager.getSelectionKey(items[which]), isChecked);
            editor.apply();

            updateDisplay();
        }
        else
        {
            throw new IllegalArgumentException("Argument 'which' is out of bounds.");
        }
    }

    /**
     * Dialog generated when the user taps this spinner.
     * With no items (or an empty list) no dialog opens, and false is returned to show the click
     * was not handled.
     */
    @Override
    public boolean performClick()
    {
        if(items != null && items.length>0 )
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            // Passing selected makes the dialog open with the current checks already ticked.
            builder.setMultiChoiceItems(items, selected, this);

            AlertDialog dlg = builder.create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();

            return true;
        }
        else
            return false;
    }

    /**
     * Any outside adapter would replace the one-line summary adapter, so replacing it is refused.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter)
    {
        throw new RuntimeException("setAdapter is not supported by MultiSelectSpinner.");
    }

    /**
     * Sets the options for each possible choice.
     * @param items  A list that defines the possible choices.
     */
    public void setItems(List<String> items)
    {
        this.items = items.toArray(new String[items.size()]);
        selected = new boolean[this.items.length];
        Arrays.fill(selected, false);
    }

    /**
     * Sets the options for each possible choice.
     * @param items  An array of strings to set as the choices.
     */
    public void setItems(String[] items)
    {
        this.items = items;
        selected = new boolean[this.items.length];
        Arrays.fill(selected, false);
    }

    /**
     * Programmatically set the current selections.
     * @param selection  A list of strings that define the selected items.
     */
    public void setSelection(List<String> selection)
    {
        for(String sel : selection)
        {
            for(int j=0; j<items.length; ++j)
            {
                if(items[j].equals(sel))
                    selected[j] = true;
            }
        }

        updateDisplay();
    }

    /**
     * Programmatically set the current selections.
     * @param selectedIndicies  An array of ints that define the selected items.
     */
    public void setSelection(int[] selectedIndicies)
    {
        for(int index : selectedIndicies)
        {
            if(index >= 0 && index < selected.length)
                selected[index] = true;
            else
                throw new IllegalArgumentException("Index " + index + " is out of bounds.");
        }

        updateDisplay();
    }

    /**
     * Programmatically set the current selections.
     * @param selection  An array of strings that define the selected items.
     */
    public void setSelection(String[] selection)
    {
        for(String sel : selection)
        {
            for(int j=0; j<items.length; ++j)
            {
                if(items[j].equals(sel))
                    selected[j] = true;
            }
        }

        updateDisplay();
    }
}
