package com.gallelix.ocr;

import android.text.Editable;
import android.text.Html;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import java.util.Vector;

import org.xml.sax.XMLReader;

/**
 * Handles <ul>, <ol> and <li> tags when parsing an HTML string.
 */
public class ListTagHandler implements Html.TagHandler
{
    /**
     * Restarts at 0 whenever a list tag opens, so each list numbers from 1; a closing tag gives
     * back the outer list's count, kept in indexStack, so the outer list goes on after a nested one.
     */
    private int orderedIndex = 0;
    private Vector<String> tagStack = new Vector<String>();
    private Vector<Integer> indexStack = new Vector<Integer>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader)
    {
        // Any "dd" entry on top of the stack makes closing li tags do nothing.
        if (tag.equals("ul") || tag.equals("ol") || tag.equals("dd"))
        {
            if (opening)
            {
                tagStack.add(tag);
                indexStack.add(orderedIndex);
                orderedIndex = 0;
            }
            else
            {
                // The innermost open tag of this name is the one that closes.
                int top = tagStack.lastIndexOf(tag);
                tagStack.remove(top);
                orderedIndex = indexStack.remove(top);
            }
        }
        else if (tag.equals("li") && !opening)
        {
            appendListItem(output);
        }
    }

    /**
     * Example: "Intro\nApple" plus "\n" splits into {"Intro", "Apple"} because trailing empty
     * strings are dropped; length 12 minus 5 minus 1 gives 6, where "Apple" starts.
     */
    private void appendListItem(Editable output)
    {
        Object listMarkerSpan;
        int listItemStartIndex;

        if (tagStack.lastElement().equals("ul"))
        {
            output.append("\n");
            String[] lines = output.toString().split("\n");
            int lastIndex = lines.length - 1;
            listItemStartIndex = output.length() - lines[lastIndex].length() - 1;
            // Indent grows 15 per open list tag, so a bullet two levels deep gets 30.
            listMarkerSpan = new BulletSpan(tagStack.size()*15);
        }
        else if (tagStack.lastElement().equals("ol"))
        {
            orderedIndex++;
            output.append("\n");
            String[] lines = output.toString().split("\n");
            int lastIndex = lines.length - 1;
            listItemStartIndex = output.length() - lines[lastIndex].length() - 1;
            // The number goes at the item's start, so the span below also covers the "1. " text.
            output.insert(listItemStartIndex, orderedIndex + ". ");
            listMarkerSpan = new LeadingMarginSpan.Standard(tagStack.size()*15);
        }
        else
            return;

        // Spans from the item start to the end of output, including the newline just added.
        output.setSpan(listMarkerSpan, listItemStartIndex, output.length(), 0);
    }
}
