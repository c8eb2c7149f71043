/*
 * Lists the calls a contact screen accepts: showing an error, closing, and blocking or unblocking
 * its UI.
 */
package app.ui.contact.detail;

import d.d.a.f;

public interface ContactView extends f {
    void showError(Throwable error);

    void close();

    void blockUi(boolean blocked);
}
