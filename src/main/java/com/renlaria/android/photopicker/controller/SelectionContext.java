/*
 * A process-wide singleton holding the current picker selection and its options. init resets it
 * for each launch. addToSelection and removeFromSelection change the list and notify listeners
 * through NotificationCenter. Which completion options apply depends on how many images are
 * selected.
 */
package com.renlaria.android.photopicker.controller;

import com.renlaria.android.photopicker.events.NotificationCenter;
import com.renlaria.android.photopicker.model.ImageEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The images chosen in this launch of the picker. Fires event 1 on a selection, 2 on a removal
 * and 6 when the limit refuses an image.
 */
public class SelectionContext {
    private static SelectionContext instance;

    private final ArrayList<ImageEntry> selection = new ArrayList<ImageEntry>();
    /**
     * Zero or less means no limit, because addToSelection checks only positive limits.
     */
    private int selectionLimit = -1;
    private boolean singleMode;
    private boolean preventStyling;
    private ArrayList<String> completeOptions;
    private ArrayList<String> completeSingleOptions;

    public static synchronized SelectionContext getInstance() {
        if (instance == null) {
            instance = new SelectionContext();
        }
        return instance;
    }

    /**
     * Must be called at the start of each launch. It empties the existing list object, so a list
     * obtained earlier from getSelection sees the reset.
     */
    public void init(int selectionLimit, boolean singleMode, boolean preventStyling, ArrayList<String> completeOptions, ArrayList<String> completeSingleOptions) {
        this.selection.clear();
        this.selectionLimit = selectionLimit;
        this.singleMode = singleMode;
        this.preventStyling = preventStyling;
        this.completeOptions = completeOptions;
        this.completeSingleOptions = completeSingleOptions;
    }

    /**
     * The live list, not a copy; changes made through it fire no events.
     */
    public List<ImageEntry> getSelection() {
        return selection;
    }

    public boolean isSingleMode() {
        return singleMode;
    }

    public boolean isPreventStyling() {
        return preventStyling;
    }

    /**
     * The single-image options when one image is chosen and the caller gave them, else the
     * general ones.
     */
    private ArrayList<String> currentOptions() {
        // Example: with one image selected and non-empty single options, those are used; with two
        // images selected, the general options apply.
        if (selection.size() == 1 && completeSingleOptions != null && completeSingleOptions.size() > 0) {
            return completeSingleOptions;
        }
        return completeOptions;
    }

    public int getCompleteOptionsSize() {
        ArrayList<String> options = currentOptions();
        return options == null ? 0 : options.size();
    }

    public CharSequence[] getCompleteOptions() {
        ArrayList<String> options = currentOptions();
        // Never returns null; the array is empty when no options apply.
        return options == null ? new CharSequence[0] : options.toArray(new CharSequence[options.size()]);
    }

    public int positionInSelection(ImageEntry image) {
        // Returns -1 when the image is not selected; the match uses equals.
        return selection.indexOf(image);
    }

    public boolean addToSelection(ImageEntry image) {
        // A duplicate is refused with no event.
        if (selection.contains(image)) {
            return false;
        }
        if (singleMode) {
            // Single mode replaces the previous image without firing event 2 for it.
            selection.clear();
        } else if (selectionLimit > 0 && selection.size() >= selectionLimit) {
            // Example: with a limit of 3 and three images already selected, a fourth fires event
            // 6, is not added and returns false.
            NotificationCenter.getInstance().fireEvent(6, new Object[]{image});
            return false;
        }
        selection.add(image);
        NotificationCenter.getInstance().fireEvent(1, new Object[]{image});
        return true;
    }

    public void removeFromSelection(ImageEntry image) {
        // Fires the event only when the image was actually in the selection.
        if (selection.remove(image)) {
            NotificationCenter.getInstance().fireEvent(2, new Object[]{image});
        }
    }
}
