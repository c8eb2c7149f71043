package app.settings;

import android.net.Uri;

import com.tordevia.swiss.securium.model.room.Account;

/**
 * The avatar/profile settings screen as its presenter sees it.
 */
public interface AvatarView extends d.d.a.f {

    /** Shows the account: name, presence and avatar. */
    void update(Account account);

    /** Shows or hides the upload progress. */
    void showAvatarProgress(boolean inProgress);

    /** The new avatar (from the cropped image at uri) was stored by the avatar service. */
    void showAvatarUploaded(Account account, Uri uri);

    /**
     * Shows a failure passed on by the presenter.
     */
    void showError(Throwable throwable);
}
