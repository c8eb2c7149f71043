/*
 * Fans each SessionView call out to every view held in b, and also wraps that call in a nested
 * command object whose a(d.d.a.f) method can issue it again on one view. Every interface method
 * follows the same steps. It builds one command holding its arguments and hands it to
 * a.a(command).a(a.a_4, command). It returns at once when b is null or empty; otherwise it calls
 * the same method with the same arguments on each view in b, then calls .b(a.a_4, command) on
 * a.a(command). Each command passes its constructor a tag string and one of two class literals,
 * d.d.a.l.d.a or d.d.a.l.d.b. Command class names do not always match the view method they call,
 * so go by each a method.
 */
package app.chat.ui;

import app.callback.MessageListener;
import app.crypto.state.SessionState;
import chat.message.model.ChatConversation;
import chat.message.model.ChatMessage;
import chat.message.model.Quotation;
import java.util.List;
import java.util.Map;

/*******************************************************
 * Passes view commands to the attached SessionView
 * instances through their state strategies
 ******************************************************/

public class ChatViewCommandQueue extends d.d.a.l.a<SessionView> implements SessionView{

    /**
     * Holds the conversation passed to showState so that call can be made again on a view through
     * a(d.d.a.f).
     */
    public class UpdateContactCommand extends d.d.a.l.b {
        public final ChatConversation contact;
        public UpdateContactCommand(ChatConversation contact) {
            // The tag "update" is the same string UpdateMessagesCommand passes, so the two
            // commands share a tag while carrying different payloads.
            super("update", d.d.a.l.d.a.class);

            this.contact = contact;
        }

        /**
         * The cast assumes the d.d.a.f given is a SessionView; any other implementation makes it
         * throw ClassCastException before any view method runs.
         */
        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).showState(contact);
        }
    }


    /**
     * Carries the string from setTitle; a null title is stored and later handed to setTitle
     * unchanged.
     */
    public class SetTitleCommand extends d.d.a.l.b {
        public final String title;
        public SetTitleCommand(String title) {
            super("setTitle", d.d.a.l.d.a.class);

            this.title = title;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).setTitle(title);
        }
    }


    /**
     * Built by showError, and its a method calls showError with the stored string, whatever the
     * subtitle wording in its names and tag suggests.
     */
    public class SetSubtitleCommand extends d.d.a.l.b {

        public final String subtitle;

        public SetSubtitleCommand(String subtitle) {
            super("setSubtitle", d.d.a.l.d.a.class);

            this.subtitle = subtitle;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).showError(subtitle);
        }
    }


    /**
     * Keeps the m.t.i reference given to showItem; the same reference reaches each view and this
     * command, with no copy made here.
     */
    public class UpdateMessagesCommand extends d.d.a.l.b {
        public final m.t.i<ChatMessage> messages;

        public UpdateMessagesCommand(m.t.i<ChatMessage> messages) {
            super("update", d.d.a.l.d.a.class);
            this.messages = messages;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).showItem(messages);
        }
    }


    /**
     * Built by setCancelable; isGroup carries that call's flag, so setCancelable(false) yields a
     * command that later calls setCancelable(false).
     */
    public class UpdateIsGroupChatCommand extends d.d.a.l.b {
        public final boolean isGroup;
        public UpdateIsGroupChatCommand(boolean isGroup) {
            super("updateIsGroupChat", d.d.a.l.d.a.class);
            this.isGroup = isGroup;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).setCancelable(isGroup);
        }
    }



    /**
     * Built by setClickable, and visible is passed straight back to setClickable when the command
     * runs.
     */
    public class ShowCreatingGroupProgressCommand extends d.d.a.l.b {
        public final boolean visible;

        public ShowCreatingGroupProgressCommand(boolean visible) {
            super("showCreatingGroupProgress", d.d.a.l.d.a.class);
            this.visible = visible;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).setClickable(visible);
        }
    }


    /**
     * Built by finishView rather than showLoading, and it calls finishView when run; showLoading
     * instead builds ShowRemovedFromChatDialogCommand.
     */
    public class ShowLoadingCommand extends d.d.a.l.b {

        public ShowLoadingCommand() {
            super("showLoading", d.d.a.l.d.a.class);
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).finishView();
        }
    }


    /**
     * Carries two values, contact then message, in the same order showStateEntry takes them.
     */
    public class ViewCsFileCommand extends d.d.a.l.b {
        public final ChatConversation contact;
        public final ChatMessage message;

        public ViewCsFileCommand(ChatConversation contact, ChatMessage message) {
            // Unlike the commands above it, this one passes d.d.a.l.d.b as its class literal.
            super("viewCsFile", d.d.a.l.d.b.class);
            this.contact = contact;
            this.message = message;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).showStateEntry(contact, message);
        }
    }


    /**
     * Built by showMessage; the draft string goes back to showMessage unchanged.
     */
    public class SetDraftCommand extends d.d.a.l.b {

        public final String draft;

        public SetDraftCommand(String draft) {
            super("setDraft", d.d.a.l.d.b.class);

            this.draft = draft;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).showMessage(draft);
        }
    }

    /**
     * Built by showHint, which takes a String, while ShowToastIdCommand below covers the int call
     * selectIndex.
     */
    public class ShowToastTextCommand extends d.d.a.l.b {

        public final String text;

        public ShowToastTextCommand(String text) {
            // Same tag "showToast" as ShowToastIdCommand; the two differ only in payload type and
            // in the view method they call.
            super("showToast", d.d.a.l.d.b.class);

            this.text = text;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).showHint(text);
        }
    }


    /**
     * Built by selectIndex; resId holds the int from that call, e.g. selectIndex(3) stores 3 and
     * later calls selectIndex(3).
     */
    public class ShowToastIdCommand extends d.d.a.l.b {

        public final int resId;

        public ShowToastIdCommand(int resId) {
            super("showToast", d.d.a.l.d.b.class);

            this.resId = resId;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).selectIndex(resId);
        }
    }

    /**
     * Built by setPosition; the int is stored under the name visibility and later passed to
     * setPosition unchanged.
     */
    public class SetProgressBarVisibilityCommand extends d.d.a.l.b {

        public final int visibility;

        public SetProgressBarVisibilityCommand(int visibility) {
            super("setProgressBarVisibility", d.d.a.l.d.b.class);

            this.visibility = visibility;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).setPosition(visibility);
        }
    }


    /**
     * Built by setLabel; the text goes back to setLabel when the command runs.
     */
    public class SetMessageFieldTextCommand extends d.d.a.l.b {

        public final String text;

        public SetMessageFieldTextCommand(String text) {
            super("setTextToTheMessageFiled", d.d.a.l.d.b.class);

            this.text = text;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).setLabel(text);
        }
    }

    /**
     * Takes no payload and calls showEmpty when run; showEmpty is also the method that builds it.
     */
    public class RequestFocusCommand extends d.d.a.l.b {

        public RequestFocusCommand() {
            super("requestFocusViewOfTheMessageField", d.d.a.l.d.b.class);

        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).showEmpty();
        }
    }

    /**
     * First of four commands sharing the tag "showErrorToast", each with a different payload and
     * view method; this one holds the String from selectName.
     */
    public class ShowErrorToastTextCommand extends d.d.a.l.b {

        public final String text;

        public ShowErrorToastTextCommand(String text) {
            super("showErrorToast", d.d.a.l.d.b.class);
            this.text = text;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).selectName(text);
        }
    }


    /**
     * Built by setLimit; code holds its int argument, which is passed back to setLimit.
     */
    public class ShowErrorToastCodeCommand extends d.d.a.l.b {

        public final int code;

        public ShowErrorToastCodeCommand(int code) {
            super("showErrorToast", d.d.a.l.d.b.class);

            this.code = code;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).setLimit(code);
        }
    }


    /**
     * Keeps the array reference from showFormatted's varargs, so changes made to that array after
     * the call are visible when the command runs.
     */
    public class ShowErrorToastArgsCommand extends d.d.a.l.b {

        public final int resId;
        public final Object[] args;

        public ShowErrorToastArgsCommand(int resId, Object[] args) {
            super("showErrorToast", d.d.a.l.d.b.class);
            this.resId = resId;
            this.args = args;
        }

        /**
         * The stored Object[] is passed as the varargs array itself rather than wrapped in a new
         * one, because its static type already matches; a null array is passed on as null.
         */
        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).showFormatted(resId, args);

        }
    }

    /**
     * Built by updateCounters; resId and duration hold its first and second ints, e.g.
     * updateCounters(5, 2) stores 5 and 2 and later calls updateCounters(5, 2).
     */
    public class ShowErrorToastResourceCommand extends d.d.a.l.b {
        public final int resId;
        public final int duration;
        public ShowErrorToastResourceCommand(
                int resId,
                int duration) {
            super("showErrorToast", d.d.a.l.d.b.class);
            this.resId = resId;
            this.duration = duration;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).updateCounters(resId, duration);
        }
    }

    /**
     * Takes no payload; built by hideLoading and calls hideLoading when run.
     */
    public class ShowNoInternetDialogCommand extends d.d.a.l.b {
        public ShowNoInternetDialogCommand() {
            super("showNoInternetConnectionDialog", d.d.a.l.d.b.class);
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).hideLoading();
        }
    }


    /**
     * Built by showLoading and calls showLoading when run; the similarly named ShowLoadingCommand
     * belongs to finishView instead.
     */
    public class ShowRemovedFromChatDialogCommand extends d.d.a.l.b {

        public ShowRemovedFromChatDialogCommand() {
            super("showYouWereRemovedFromChatDialog", d.d.a.l.d.b.class);
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).showLoading();
        }
    }


    /**
     * Built by setState; the conversation goes back to setState and the command passes
     * d.d.a.l.d.b.
     */
    public class NavigateToCommand extends d.d.a.l.b {
        public final ChatConversation contact;
        public NavigateToCommand(ChatConversation contact) {
            super("navigateTo", d.d.a.l.d.b.class);

            this.contact = contact;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).setState(contact);
        }
    }


    /**
     * Built by applyState; passes d.d.a.l.d.a like the first commands, unlike the dialog commands
     * around it.
     */
    public class ShareNewFileCommand extends d.d.a.l.b {
        public final ChatConversation contact;
        public ShareNewFileCommand(ChatConversation contact) {
            super("shareNewFile", d.d.a.l.d.a.class);

            this.contact = contact;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).applyState(contact);
        }
    }


    /**
     * Built by selectState; also passes d.d.a.l.d.a.
     */
    public class ShareExistingFileCommand extends d.d.a.l.b {
        public final ChatConversation contact;
        public ShareExistingFileCommand(ChatConversation contact) {
            super("shareExistingFile", d.d.a.l.d.a.class);

            this.contact = contact;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).selectState(contact);
        }
    }


    /**
     * Holds a MessageListener alongside the conversation; both references go back to
     * showStateWithMode in that order.
     */
    public class ShowUsersDialogCommand extends d.d.a.l.b {
        public final ChatConversation contact;
        public final MessageListener participants;
        public ShowUsersDialogCommand(ChatConversation contact, MessageListener participants) {
            super("showUsersDialog", d.d.a.l.d.b.class);

            this.contact = contact;
            this.participants = participants;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).showStateWithMode(contact, participants);
        }
    }


    /**
     * Built by setStateFlag with the conversation as its only payload.
     */
    public class ShowUserProfileDialogCommand extends d.d.a.l.b {
        public final ChatConversation contact;
        public ShowUserProfileDialogCommand(ChatConversation contact) {
            super("showUserProfileDialog", d.d.a.l.d.b.class);

            this.contact = contact;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).setStateFlag(contact);
        }
    }


    /**
     * Built by setMode; the conversation is passed back to setMode.
     */
    public class ShowAddUsersDialogCommand extends d.d.a.l.b {
        public final ChatConversation contact;
        public ShowAddUsersDialogCommand(ChatConversation contact) {
            super("showAddUsersDialog", d.d.a.l.d.b.class);

            this.contact = contact;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).setMode(contact);
        }
    }

    /**
     * Takes no payload; built by clearList and calls clearList when run.
     */
    public class UpdateOnlineStatusCommand extends d.d.a.l.b {

        public UpdateOnlineStatusCommand() {
            super("updateOnlineStatus", d.d.a.l.d.b.class);

        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).clearList();
        }
    }

    /**
     * Built by setCount; position holds its int, e.g. setCount(0) stores 0 and later calls
     * setCount(0).
     */
    public class ScrollToPositionCommand extends d.d.a.l.b {

        public final int position;

        public ScrollToPositionCommand(int position) {
            super("scrollToPosition", d.d.a.l.d.b.class);

            this.position = position;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).setCount(position);
        }
    }



    /**
     * Built by setEnabledText; the flag and the text are stored separately and passed back in the
     * same order.
     */
    public class ShowEditUiCommand extends d.d.a.l.b {

        public final boolean editable;
        public final String text;
        public ShowEditUiCommand(boolean editable, String text) {
            super("showEditUi", d.d.a.l.d.a.class);

            this.editable = editable;
            this.text =text;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).setEnabledText(editable, text);
        }
    }

    /**
     * Built by setEnabledWith; a null Quotation from the caller is stored as null and handed back
     * as is.
     */
    public class ShowQuoteUiCommand extends d.d.a.l.b {

        public final boolean visible;
        public final Quotation quote;

        public ShowQuoteUiCommand(boolean visible, Quotation quote) {
            super("showQuoteUi", d.d.a.l.d.a.class);

            this.visible = visible;
            this.quote =quote;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).setEnabledWith(visible, quote);
        }
    }

    /**
     * Built by setEncryptionState with the SessionState as its single payload, passing
     * d.d.a.l.d.a.
     */
    public class SetEncryptionStateCommand extends d.d.a.l.b {

        public final SessionState state;

        public SetEncryptionStateCommand(SessionState state) {
            super("setEncryptionState", d.d.a.l.d.a.class);


            this.state = state;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).setEncryptionState(state);
        }
    }


    /**
     * Stores contact, question and answer and passes them back to showStateText in that order; the
     * two strings have the same type, so swapping them at the constructor would swap them in the
     * view call without a compile error.
     */
    public class ShowSmpAnswerDialogCommand extends d.d.a.l.b {
        public final ChatConversation contact;
        public final String question;
        public final String answer;

        public ShowSmpAnswerDialogCommand(ChatConversation contact, String question, String answer) {
            super("showSmpAnswerDialog", d.d.a.l.d.b.class);
            this.contact = contact;
            this.question = question;
            this.answer = answer;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).showStateText(contact, question, answer);
        }
    }

    /**
     * Takes no payload; built by close and calls close when run.
     */
    public class HideSmpAnswerDialogCommand extends d.d.a.l.b {

        public HideSmpAnswerDialogCommand() {
            super("hideSmpAnswerDialog", d.d.a.l.d.b.class);
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).close();
        }
    }

    /**
     * Keeps the List reference from setNames, so later changes to that list show up when the
     * command runs.
     */
    public class ShowOtrDeviceChooserCommand extends d.d.a.l.b {
        public final List<String> deviceNames;
        public ShowOtrDeviceChooserCommand(List<String> deviceNames) {
            super("showOtrDeviceChooser", d.d.a.l.d.b.class);

            this.deviceNames = deviceNames;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).setNames(deviceNames);
        }
    }

    /**
     * Built by showStateItem; holds the conversation and SessionState in the order that method
     * takes them.
     */
    public class ShowUnverifiedSessionDialogCommand
            extends d.d.a.l.b {

        public final ChatConversation contact;
        public final SessionState state;

        public ShowUnverifiedSessionDialogCommand(
                ChatConversation contact,
                SessionState state
        ) {
            super("showUnverifiedSessionDialog", d.d.a.l.d.b.class);
            this.contact = contact;
            this.state = state;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).showStateItem(contact, state);
        }
    }


    /**
     * Built by setEnabled; visible is the flag passed back to setEnabled.
     */
    public class ShowGotoCallButtonCommand extends d.d.a.l.b {

        public final boolean visible;

        public ShowGotoCallButtonCommand(boolean visible) {
            super("showGotoCallButton", d.d.a.l.d.a.class);

            this.visible = visible;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).setEnabled(visible);
        }
    }


    /**
     * Holds all three arguments of setEnabledCode; timeout is an int passed through untouched,
     * with no range check here.
     */
    public class ShowTypingCommand extends d.d.a.l.b {

        public final boolean isTyping;
        public final String userName;
        public final int timeout;

        public ShowTypingCommand(boolean isTyping, String userName, int timeout) {
            super("showTyping", d.d.a.l.d.a.class);

            this.isTyping = isTyping;
            this.userName = userName;
            this.timeout = timeout;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).setEnabledCode(isTyping, userName, timeout);
        }
    }

    /**
     * Built by setVisible; the flag goes back to setVisible and the command passes d.d.a.l.d.a.
     */
    public class ShowVideoCommand extends d.d.a.l.b {

        public final boolean visible;

        public ShowVideoCommand(boolean visible) {
            super("showVideo", d.d.a.l.d.a.class);

            this.visible = visible;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).setVisible(visible);
        }
    }

    /**
     * Keeps the Map reference from setEnabledMap together with the flag; the map itself is not
     * copied.
     */
    public class StartSelectModeCommand extends d.d.a.l.b {

        public final boolean isGroup;
        public final Map<String, ChatMessage> participants;

        public StartSelectModeCommand(boolean isGroup, Map<String, ChatMessage> participants) {
            super("startSelectMode", d.d.a.l.d.a.class);

            this.isGroup = isGroup;
            this.participants = participants;
        }

        @Override
        public void a(d.d.a.f mvpView) {
            ((SessionView) mvpView).setEnabledMap(isGroup, participants);
        }
    }



    /**
     * Same steps as every method below: build the command, pass it through a before delivery,
     * deliver directly to each view in b, then make the closing .b call.
     */
    @Override
    public void showState(ChatConversation contact) {
        UpdateContactCommand command = new UpdateContactCommand(contact);

        // Runs before the null or empty check, so the command passes through this call even when
        // no view is present.
        a.a(command)
                .a(a.a_4, command);

        // Returning here skips the closing .b call below, so when b is null or empty only the
        // first call is made for this command.
        if (b == null || b.isEmpty()) {
            return;
        }

        // Views receive the original arguments directly, not through the command's a method; the
        // loop variable shares the interface's name and shadows it inside the loop.
        for (SessionView SessionView : b) {
            SessionView.showState(contact);
        }

        // Reached only after every view returned normally; if any view's showState throws, the
        // loop stops and this call is skipped.
        a.a(command)
                .b(a.a_4, command);


    }

    /**
     * Builds a ShowToastIdCommand from the int; e.g. selectIndex(2) delivers selectIndex(2) to
     * each view and stores 2 as resId.
     */
    @Override
    public void selectIndex(int badge) {
        ShowToastIdCommand command = new ShowToastIdCommand(badge);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.selectIndex(badge);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * Builds a NavigateToCommand, which passes d.d.a.l.d.b, and delivers setState to each view.
     */
    @Override
    public void setState(ChatConversation contact) {
        NavigateToCommand command = new NavigateToCommand(contact);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.setState(contact);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * Builds a SetTitleCommand, which passes d.d.a.l.d.a, and delivers setTitle with the same
     * string.
     */
    @Override
    public void setTitle(String title) {
        SetTitleCommand command = new SetTitleCommand(title);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.setTitle(title);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * The int is stored in SetProgressBarVisibilityCommand under the name visibility but reaches
     * views through setPosition.
     */
    @Override
    public void setPosition(int bar) {
        SetProgressBarVisibilityCommand command = new SetProgressBarVisibilityCommand(bar);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.setPosition(bar);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * Builds the payload-free RequestFocusCommand; with no arguments, only its tag and class
     * literal tell it apart.
     */
    @Override
    public void showEmpty() {
        RequestFocusCommand command = new RequestFocusCommand();

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.showEmpty();
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * Builds ShowRemovedFromChatDialogCommand, not ShowLoadingCommand; the latter is built by
     * finishView.
     */
    @Override
    public void showLoading() {
        ShowRemovedFromChatDialogCommand command = new ShowRemovedFromChatDialogCommand();

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.showLoading();
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * Wraps info in SetSubtitleCommand, which passes d.d.a.l.d.a, and delivers showError to each
     * view.
     */
    @Override
    public void showError(String info) {
        SetSubtitleCommand command = new SetSubtitleCommand(info);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.showError(info);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * Wraps counter in ShowToastTextCommand, which shares its tag with the command selectIndex
     * builds.
     */
    @Override
    public void showHint(String counter) {
        ShowToastTextCommand command = new ShowToastTextCommand(counter);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.showHint(counter);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * Wraps the flag in ShowCreatingGroupProgressCommand, which passes d.d.a.l.d.a.
     */
    @Override
    public void setClickable(boolean visible) {
        ShowCreatingGroupProgressCommand command =
                new ShowCreatingGroupProgressCommand(visible);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.setClickable(visible);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * The flag named seen here becomes isGroup inside UpdateIsGroupChatCommand; it is the same
     * boolean value.
     */
    @Override
    public void setCancelable(boolean seen) {
        UpdateIsGroupChatCommand command =
                new UpdateIsGroupChatCommand(seen);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.setCancelable(seen);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * Builds HideSmpAnswerDialogCommand, which carries no payload and passes d.d.a.l.d.b.
     */
    @Override
    public void close() {
        HideSmpAnswerDialogCommand command =
                new HideSmpAnswerDialogCommand();

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.close();
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * Builds UpdateMessagesCommand, which shares the "update" tag with the command showState
     * builds.
     */
    @Override
    public void showItem(m.t.i<ChatMessage> messages) {
        UpdateMessagesCommand command = new UpdateMessagesCommand(messages);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.showItem(messages);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * Wraps message in ShowErrorToastTextCommand, one of the four "showErrorToast" commands.
     */
    @Override
    public void selectName(String message) {
        ShowErrorToastTextCommand command = new ShowErrorToastTextCommand(message);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.selectName(message);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * Builds ScrollToPositionCommand; e.g. setCount(10) stores position 10 and delivers
     * setCount(10) to each view.
     */
    @Override
    public void setCount(int position) {
        ScrollToPositionCommand command =
                new ScrollToPositionCommand(position);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.setCount(position);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * The int named message here is stored as code in ShowErrorToastCodeCommand and delivered to
     * views as setLimit(message).
     */
    @Override
    public void setLimit(int message) {
        ShowErrorToastCodeCommand command = new ShowErrorToastCodeCommand(message);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.setLimit(message);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * Wraps content in SetMessageFieldTextCommand, which passes d.d.a.l.d.b.
     */
    @Override
    public void setLabel(String content) {
        SetMessageFieldTextCommand command = new SetMessageFieldTextCommand(content);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.setLabel(content);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * Builds ShareNewFileCommand, which passes d.d.a.l.d.a, around the conversation.
     */
    @Override
    public void applyState(ChatConversation contact) {
        ShareNewFileCommand command = new ShareNewFileCommand(contact);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.applyState(contact);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * Wraps contact in ShowUserProfileDialogCommand, which passes d.d.a.l.d.b.
     */
    @Override
    public void setStateFlag(ChatConversation contact) {
        ShowUserProfileDialogCommand command =
                new ShowUserProfileDialogCommand(contact);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.setStateFlag(contact);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * Builds ShowNoInternetDialogCommand, which carries no payload and calls hideLoading when run.
     */
    @Override
    public void hideLoading() {
        ShowNoInternetDialogCommand command = new ShowNoInternetDialogCommand();

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.hideLoading();
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * Builds UpdateOnlineStatusCommand, which carries no payload and calls clearList when run.
     */
    @Override
    public void clearList() {
        UpdateOnlineStatusCommand command = new UpdateOnlineStatusCommand();

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.clearList();
        }

        a.a(command)
                .b(a.a_4, command);
    }


    /**
     * Builds ShowLoadingCommand, which passes d.d.a.l.d.a and calls finishView when run.
     */
    @Override
    public void finishView() {
        ShowLoadingCommand command = new ShowLoadingCommand();

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.finishView();
        }

        a.a(command)
                .b(a.a_4, command);
    }


    /**
     * Builds ViewCsFileCommand with both arguments in declared order, contact first.
     */
    @Override
    public void showStateEntry(ChatConversation contact, ChatMessage message) {
        ViewCsFileCommand command =
                new ViewCsFileCommand(contact, message);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.showStateEntry(contact, message);
        }

        a.a(command)
                .b(a.a_4, command);
    }


    /**
     * Builds ShareExistingFileCommand, which passes d.d.a.l.d.a, around the conversation.
     */
    @Override
    public void selectState(ChatConversation contact) {
        ShareExistingFileCommand command =
                new ShareExistingFileCommand(contact);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.selectState(contact);
        }

        a.a(command)
                .b(a.a_4, command);
    }


    /**
     * The same list reference goes to the command and to every view, so a view that changes the
     * list also changes what the command holds.
     */
    @Override
    public void setNames(List<String> items) {
        ShowOtrDeviceChooserCommand command =
                new ShowOtrDeviceChooserCommand(items);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.setNames(items);
        }

        a.a(command)
                .b(a.a_4, command);
    }


    /**
     * Wraps contact in ShowAddUsersDialogCommand, which passes d.d.a.l.d.b.
     */
    @Override
    public void setMode(ChatConversation contact) {
        ShowAddUsersDialogCommand command =
                new ShowAddUsersDialogCommand(contact);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.setMode(contact);
        }

        a.a(command)
                .b(a.a_4, command);

    }


    /**
     * Wraps draft in SetDraftCommand and delivers showMessage with the same string.
     */
    @Override
    public void showMessage(String draft) {
        SetDraftCommand command = new SetDraftCommand(draft);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.showMessage(draft);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * Wraps the flag in ShowVideoCommand, which passes d.d.a.l.d.a.
     */
    @Override
    public void setVisible(boolean visible) {
        ShowVideoCommand command = new ShowVideoCommand(visible);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.setVisible(visible);
        }

        a.a(command)
                .b(a.a_4, command);
    }



    /**
     * formatArguments is the varargs array; a call with no extra arguments gives an empty array,
     * and that same array is stored and forwarded to each view.
     */
    @Override
    public void showFormatted(int format, Object... formatArguments) {
        ShowErrorToastArgsCommand command = new ShowErrorToastArgsCommand(format, formatArguments);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.showFormatted(format, formatArguments);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * unread and seen become resId and duration in the command; e.g. updateCounters(4, 1) stores
     * resId 4 and duration 1.
     */
    @Override
    public void updateCounters(int unread, int seen) {
        ShowErrorToastResourceCommand command =
                new ShowErrorToastResourceCommand(unread, seen);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.updateCounters(unread, seen);
        }

        a.a(command)
                .b(a.a_4, command);
    }


    /**
     * Builds ShowUsersDialogCommand; the MessageListener reference is given unchanged to the
     * command and to each view.
     */
    @Override
    public void showStateWithMode(ChatConversation contact, MessageListener participants) {
        ShowUsersDialogCommand command =
                new ShowUsersDialogCommand(contact, participants);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.showStateWithMode(contact, participants);
        }

        a.a(command)
                .b(a.a_4, command);
    }


    /**
     * Builds ShowEditUiCommand from the flag and text, which passes d.d.a.l.d.a.
     */
    @Override
    public void setEnabledText(boolean editable, String text) {
        ShowEditUiCommand command =
                new ShowEditUiCommand(editable, text);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.setEnabledText(editable, text);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * The Quotation named author here is stored as quote, and activatable becomes visible in
     * ShowQuoteUiCommand.
     */
    @Override
    public void setEnabledWith(boolean activatable, Quotation author) {
        ShowQuoteUiCommand command =
                new ShowQuoteUiCommand(activatable, author);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.setEnabledWith(activatable, author);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * Wraps state in SetEncryptionStateCommand and delivers the same SessionState reference to
     * each view.
     */
    @Override
    public void setEncryptionState(SessionState state) {
        SetEncryptionStateCommand command =
                new SetEncryptionStateCommand(state);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.setEncryptionState(state);
        }

        a.a(command)
                .b(a.a_4, command);
    }


    /**
     * Builds ShowSmpAnswerDialogCommand with contact, question and answer in declared order.
     */
    @Override
    public void showStateText(
            ChatConversation contact,
            String question,
            String answer
    ) {
        ShowSmpAnswerDialogCommand command =
                new ShowSmpAnswerDialogCommand(contact, question, answer);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.showStateText(contact, question, answer);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * Builds ShowUnverifiedSessionDialogCommand around the conversation and the SessionState.
     */
    @Override
    public void showStateItem(ChatConversation contact, SessionState state) {
        ShowUnverifiedSessionDialogCommand command =
                new ShowUnverifiedSessionDialogCommand(contact, state);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.showStateItem(contact, state);
        }

        a.a(command)
                .b(a.a_4, command);
    }


    /**
     * Wraps the flag in ShowGotoCallButtonCommand, which passes d.d.a.l.d.a.
     */
    @Override
    public void setEnabled(boolean visible) {
        ShowGotoCallButtonCommand command =
                new ShowGotoCallButtonCommand(visible);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.setEnabled(visible);
        }

        a.a(command)
                .b(a.a_4, command);

    }

    /**
     * Builds ShowTypingCommand; timeout is forwarded as given, including zero or negative values,
     * since nothing here checks it.
     */
    @Override
    public void setEnabledCode(boolean isTyping, String userName, int timeout) {
        ShowTypingCommand command =
                new ShowTypingCommand(isTyping, userName, timeout);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.setEnabledCode(isTyping, userName, timeout);
        }

        a.a(command)
                .b(a.a_4, command);
    }

    /**
     * enabled becomes isGroup in StartSelectModeCommand, and items becomes participants as the
     * same Map reference.
     */
    @Override
    public void setEnabledMap(boolean enabled, Map<String, ChatMessage> items) {
        StartSelectModeCommand command =
                new StartSelectModeCommand(enabled, items);

        a.a(command)
                .a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }

        for (SessionView SessionView : b) {
            SessionView.setEnabledMap(enabled, items);
        }

        a.a(command)
                .b(a.a_4, command);
    }
}
