/*
 * Callback told that a frequent contact was removed.
 */
package co.fendavio.ui.dialog;

public interface FrequentContactDialog$FrequentContact {
    void removed();
}
