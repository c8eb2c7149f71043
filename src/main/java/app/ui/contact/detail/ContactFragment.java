/*
 * Builds the contact screen in code as a vertical column of views, with no layout file, and fills
 * it from the contact row the session database emits for the presenter's account id and jid. Each
 * emission refreshes the name and the detail text. The server-name field is filled only while it
 * is empty, so text the user typed survives later emissions. Save and refresh clicks go to the
 * presenter, which drives the view back through showError, blockUi and close. The database
 * subscription starts in onViewCreated and is disposed in onDestroyView, so it lasts exactly as
 * long as the view.
 */
package app.ui.contact.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.database.AppDatabase;

import app.base.PresenterFragment;
import app.otr.OtrFingerprint;
import chat.message.model.Contact;
import chat.message.model.Conversation;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The contact of a one-to-one chat, shown over the chat (arguments "account_id" and "contact", the
 * bare jid): name, address, state and OTR fingerprints; the name the roster keeps on the server and
 * the name the chat shows here are edited and saved, or the roster read again, by ContactPresenter.
 */
public class ContactFragment extends PresenterFragment implements ContactView {

    /**
     * Its accountId and jid select the contact that is observed. It must be set before
     * onViewCreated, which reads them.
     */
    public ContactPresenter presenter;
    /**
     * When set, its customName prefills the chat-side name field; when null, that field starts
     * empty.
     */
    public Conversation conversation;
    public TextView nameView;
    public TextView detailsView;
    public EditText globalNameInput;
    public EditText contactNameInput;
    public Button saveButton;
    public Button refreshButton;
    /**
     * The database subscription, created in onViewCreated.
     */
    Disposable loading;

    /**
     * Builds the bundle a caller gives this fragment, with the contact passed as bare jid text.
     */
    public static Bundle arguments(String accountId, String contact) {
        Bundle args = new Bundle();
        args.putString("account_id", accountId);
        args.putString("contact", contact);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Converts 16dp to pixels for this display, for example 32 px at density 2.0. The value is
        // used on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);
        // Being white and clickable, the screen hides the chat it is shown over and takes the
        // touches meant for it.
        root.setClickable(true);
        nameView = new TextView(inflater.getContext());
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        detailsView = new TextView(inflater.getContext());
        globalNameInput = new EditText(inflater.getContext());
        globalNameInput.setHint(R.string.contact_global_name);
        contactNameInput = new EditText(inflater.getContext());
        contactNameInput.setHint(R.string.contact_local_name);
        saveButton = new Button(inflater.getContext());
        saveButton.setText(R.string.save);
        // Both fields are read at click time, so save sends whatever is typed, including empty
        // strings.
        saveButton.setOnClickListener(v -> presenter.saveContact(globalNameInput.getText().toString(),
                contactNameInput.getText().toString()));
        refreshButton = new Button(inflater.getContext());
        refreshButton.setText(R.string.refresh);
        refreshButton.setOnClickListener(v -> presenter.refresh());
        // The order of this array is the order of the views on screen, from top to bottom.
        for (View view : new View[]{nameView, detailsView, globalNameInput, contactNameInput, saveButton, refreshButton}) {
            root.addView(view);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (conversation != null) {
            // Set before the first database emission, so the chat-side name starts from the
            // conversation.
            contactNameInput.setText(conversation.customName);
        }
        // The query runs on an io thread and results arrive on the main thread, where the views
        // can be touched. An error is only printed, and the screen keeps the values it last
        // showed.
        loading = AppDatabase.Companion.getSessionDao().observeContact(presenter.accountId, presenter.jid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, Throwable::printStackTrace);
    }

    public void show(Contact contact) {
        nameView.setText(contact.getName());
        // Filled only while empty, so a later emission does not overwrite typing. Clearing the
        // field lets the next emission refill it.
        if (globalNameInput.getText().length() == 0) {
            globalNameInput.setText(contact.serverName);
        }
        // For example, "alice@host" then "ONLINE" on its own line, followed by one "device: value"
        // line per fingerprint.
        StringBuilder details = new StringBuilder(contact.jid.bare).append('\n').append(contact.status.name());
        for (OtrFingerprint fingerprint : contact.getFingerprints()) {
            details.append('\n').append(fingerprint.getDevice()).append(": ").append(fingerprint.getValue());
        }
        detailsView.setText(details);
    }

    @Override
    public void showError(Throwable error) {
        Toast.makeText(requireContext(), error.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void close() {
        closeScreen();
    }

    @Override
    public void blockUi(boolean blocked) {
        // Only the inputs and the buttons are disabled; the name and the details stay as they are.
        for (View view : new View[]{globalNameInput, contactNameInput, saveButton, refreshButton}) {
            view.setEnabled(!blocked);
        }
    }

    public void closeScreen() {
        // Guards against a call arriving after detach, because getParentFragmentManager throws
        // when the fragment is not attached.
        if (isAdded()) {
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        // Disposed before super, so no further emission touches views that are being destroyed.
        loading.dispose();
        super.onDestroyView();
    }
}
