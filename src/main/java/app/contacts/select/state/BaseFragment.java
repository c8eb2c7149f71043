package app.contacts.select.state;

import app.base.PresenterFragment;

/**
 * The members screen as SelectContactsPresenterBinder binds it: its presenter, made from the
 * "conversation_id" argument, drives the screen through ContactsView.
 */
public abstract class BaseFragment extends PresenterFragment implements ContactsView {

    /**
     * A public field, so the binder sets it from outside.
     */
    public ConversationPresenter presenter;
}
