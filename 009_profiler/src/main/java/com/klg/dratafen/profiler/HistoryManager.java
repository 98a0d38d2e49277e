package com.klg.dratafen.profiler;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which handles tracking of current item and
 * management of ArrayLists for back/forward history.
 */
public class HistoryManager {
    /**
     * Both lists keep the nearest item at index 0, so every single step back or forward takes
     * element 0.
     */
    private final List backList;
    private final List forwardList;
    private Object currentItem;
    /**
     * Creates a new History Object by initializing
     * the current item
     */
    public HistoryManager(Object initialItem) {
        // Null is refused because goBack and goForward return null to mean that no move was
        // possible.
        if (initialItem == null) {
            throw new IllegalArgumentException("initialItem may not be null");
        }
        this.backList = new ArrayList();
        this.forwardList = new ArrayList();
        this.currentItem = initialItem;
    }

    /**
     * Gets the current item
     *
     * @return		the item that is currently shown
     */
    protected Object getCurrent() {
        return currentItem;
    }

    /**Test to see if the history has any items in the back list
     * (ie, can the user use the back button)
     *
     * @return		true if there are items in the back list
     */
    public boolean canGoBack() {
        return (backList.size() > 0);
    }

    /**
     * Gets the previous item in the back list, and moves that
     * to the forward list, and sets that as the current item.
     *
     * @return		the current item after moving back one
     */
    public Object goBack() {
        if (canGoBack() == false) {
            return null;
        }
        forwardList.add(0, currentItem);
        currentItem = backList.remove(0);
        return currentItem;
    }

    /**
     * Sets the current item to the specified one if that is available.
     * This can be used to go directly to a specific item in the back list.
     * The specified item is allowed to be any Object that equals() one of
     * the back list items.
     *
     * @return		true if the item was found and set as the current one
     */
    public boolean goBackTo(Object item) {
        if (canGoBack() == false) {
            return false;
        }

        // Nothing moves unless the item is present, so a miss leaves the history unchanged.
        boolean itemFound = backList.contains(item);
        if (itemFound) {
            forwardList.add(0, currentItem);
            int n = backList.size();
            // Items passed over go to the front of the forward list one at a time, keeping it
            // nearest-first. With back [B, C, D] and current A, goBackTo(C) gives forward [B, A],
            // current C and back [D].
            for (int i = 0; i < n; i++) {
                Object itemFromList = backList.remove(0);
                if (itemFromList.equals(item)) {
                    currentItem = itemFromList;
                    return true;
                }
                forwardList.add(0, itemFromList);
            }
            assert (false) : new StringBuffer().append("unexpectedly failed to find: ").append(item).append(" in back list even though list supposedly ").append("contains it").toString();
        }
        return false;
    }

    /**
     * Gets the current list of items in the back list
     *
     * @return		a List of items in the back list
     */
    public List getBackList() {
        // A shallow copy, so callers cannot change the history through the returned list.
        return (List) ((ArrayList) backList).clone();
    }

    /**Test to see if the history has any items in the forward list
     * (ie, can the user use the forward button)
     *
     * @return		true if there are items in the forward list
     */
    public boolean canGoForward() {
        return (forwardList.size() > 0);
    }

    /**
     * Gets the item on the top of the forward list,
     * sets it as the current item, and moves the
     * current item to the back list
     *
     * @return		the current item after moving forward one
     */
    public Object goForward() {
        if (canGoForward()) {
            backList.add(0, currentItem);
            currentItem = forwardList.remove(0);
            return currentItem;
        }
        return null;
    }

    /**
     * Sets the current item to the specified one if that is available.
     * This can be used to go directly to a specific item in the forward list.
     * The specified item is allowed to be any Object that equals() one of
     * the forward list items.
     */
    public void goForwardTo(Object item) {
        // The current item is pushed onto the back list on both paths below.
        backList.add(0, currentItem);
        boolean itemFound = forwardList.contains(item);
        if (itemFound) {
            int n = forwardList.size();
            for (int i = 0; i < n; i++) {
                Object itemFromList = forwardList.remove(0);
                if (itemFromList.equals(item)) {
                    currentItem = itemFromList;
                    return;
                }
                backList.add(0, itemFromList);
            }
            assert (false) : new StringBuffer().append("unexpectedly failed to find: ").append(item).append(" in forward list even though list supposedly contains it").toString();
        } else {
            // An item not in the forward list is a new visit: forward history is dropped and the
            // item becomes current.
            forwardList.clear();
            currentItem = item;
        }
    }

    /**
     * Gets the current list of items in the forward list
     *
     * @return		a List of items in the forward list
     */
    public List getForwardList() {
        return (List) ((ArrayList) forwardList).clone();
    }
}
