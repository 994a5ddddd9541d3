/*
 * Callback with one method and no arguments, run when its dialog button is tapped.
 */
package listener;

/**
 * Click on one button of an AlertDialogBuilder dialog. The dialog does not close itself: the
 * listener calls dismiss().
 */
public interface DialogClickListener {

    void onClick();
}
