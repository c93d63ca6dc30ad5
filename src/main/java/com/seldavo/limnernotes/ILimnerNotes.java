/*
 * Host callbacks for opening and closing text entry and setting the info text.
 */
package com.seldavo.limnernotes;

public interface ILimnerNotes {

    public void openEditTextView();
    public void closeEditTextView();

    public void setInfoText(String text);

}
