/*
 * Lists a chat room's details in a RecyclerView. Position 0 shows the room's custom name, and
 * tapping it opens a rename dialog. Position 1 is a "contacts" header. The remaining positions
 * hold either one "no contacts" placeholder or one row per contact. getItemViewType maps each
 * position to a view type, and both onCreateViewHolder and onBindViewHolder switch on that type,
 * reading contacts at an offset of 2 into items. When clickable is set, each contact row's action
 * view reports its contact to the MessageListener.
 */
package app.chat.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevia.swiss.securium.application.SecuriumApplication;

import java.util.List;

import app.callback.MessageListener;
import app.alerts.AvatarLoader;
import app.contacts.select.state.NameValidators;
import app.contacts.select.state.ProjectFragment;
import app.contacts.select.state.ProjectPresenter;
import app.contacts.select.state.RenameConfirmListener;
import chat.message.model.Contact;
import chat.message.model.Conversation;
import unnamed.DialogCallbacks;

public class SectionedItemAdapter extends RecyclerView.Adapter  {
    private Conversation project;
    private List<Contact> items;
    private LayoutInflater inflater;
    /**
     * When non-null, this must be a ProjectFragment, because the rename click casts it to one.
     */
    private SectionHost host;
    private boolean clickable;
    private MessageListener itemClickListener;

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View v) {
            super(v);
        }
    }

    public class ItemViewHolder extends BaseViewHolder {
        TextView titleView;
        ImageView imageView;
        View checkView;

        ItemViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.txt_title);
            imageView = (ImageView) v.findViewById(R.id.img_view);
            checkView = v.findViewById(R.id.action_view);
        }
    }

    public class HeaderViewHolder extends BaseViewHolder {
        HeaderViewHolder(View v) {
            super(v);
        }
    }

    public class EmptyViewHolder extends BaseViewHolder {
        EmptyViewHolder(View v) {
            super(v);
        }
    }

    public class AddViewHolder extends BaseViewHolder {
        TextView addView;

        AddViewHolder(View v) {
            super(v);
            addView = (TextView) v.findViewById(R.id.twt_title);

            // Places the delete icon at the right end of the name text, at its intrinsic size.
            addView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_delete_gray, 0);
        }
    }

    public interface SectionHost {
    }

    /**
     * Class constructor.
     *
     * @param context the associated application context.
     * @param items   a list of item rows.
     */
    public SectionedItemAdapter(Context context, Conversation project, List<Contact> items,boolean clickable, MessageListener itemClickListener, SectionHost host) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clickable = clickable;
        this.itemClickListener = itemClickListener;
        this.host = host;
        // Stable ids rely on getItemId giving each row a consistent id, which it builds from fixed
        // values and contact JIDs.
        setHasStableIds(true);
        this.project = project;
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // Fixed rows use ids 0 and 1 and the placeholder uses 2; contact ids are bare-JID hashes,
        // e.g. position 3 takes the hash of items.get(1)'s bare JID.
        if (i < 2)
            return i;

        if (this.items.isEmpty()) {
            return 2;
        }
        else {
            return ((Contact)items.get(i - 2)).jid.bareJid.hashCode();
        }
    }

    @Override
    public int getItemCount() {
        // The two fixed rows are always counted: no contacts gives 3 (name, header, placeholder),
        // and 5 contacts give 7.
        if (items.isEmpty())
            return 3;
        else
            return 2 + items.size();
    }

    /**
     * The constants are view types, not positions: TYPE_ADD belongs to position 0 and TYPE_HEADER
     * to position 1.
     */
    private final static int TYPE_HEADER = 0;
    private final static int TYPE_ADD = 1;
    private final static int TYPE_EMPTY = 2;
    private final static int TYPE_ITEM = 3;

    @Override
    public int getItemViewType(int position) {
        if (position == 1) {
            return TYPE_HEADER;
        }
        else if (position == 0) {
            return TYPE_ADD;
        }
        else if (this.items.isEmpty())
            return TYPE_EMPTY;
        else
            return TYPE_ITEM;
    }

    // Create new views
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder vh;
        TextView tvh;
        ItemViewHolder ivh;

        switch (viewType) {
            case TYPE_ADD:
                itemView = inflater.inflate(R.layout.single_checkmark_item, parent, false);
                vh = new AddViewHolder(itemView);
                break;

            case TYPE_HEADER:
                itemView = inflater.inflate(R.layout.simple_list_item_nodiv, parent, false);
                vh = new HeaderViewHolder(itemView);
                break;

            case TYPE_EMPTY:
                itemView = inflater.inflate(R.layout.simple_list_item_nodiv, parent, false);
                // The cast requires the layout's root view to be a TextView; the header binding
                // relies on the same layout.
                tvh = (TextView)itemView;
                tvh.setTextAppearance(SecuriumApplication.instance, android.R.style.TextAppearance_Medium);
                // The colour is set after the text appearance, so the appearance's own colour
                // cannot replace it.
                tvh.setTextColor(itemView.getResources().getColor(R.color.colorAccent));
                vh = new EmptyViewHolder(itemView);
                break;

            case TYPE_ITEM:
            default:
                itemView = inflater.inflate(R.layout.single_checkmark_item_dimmable, parent, false);
                ivh = new ItemViewHolder(itemView);
                vh = ivh;
                break;
        }

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder ivh;
        AddViewHolder dvh;
        EmptyViewHolder evh;
        HeaderViewHolder hvh;

        switch (getItemViewType(position)) {
            case TYPE_ADD:
                dvh = (AddViewHolder)holder;
                // The hint shows in place of the name when the room has no custom name text.
                dvh.addView.setText(project.customName);
                dvh.addView.setHint(R.string.name_chatroom);
                dvh.addView.setOnClickListener((View v) -> {
                    if (host != null) {
                        // Ask for a new chat room name in a dialog.
                        final ProjectFragment sectionedContactsFragment = (ProjectFragment)host;
                        ProjectPresenter presenter = sectionedContactsFragment.presenter;
                        Conversation conversation = presenter.conversation;
                        String name = conversation != null ? conversation.customName : null;
                        FragmentActivity activity = sectionedContactsFragment.getActivity();
                        d.b.a.b dialog = new d.b.a.b(activity);
                        d.b.a.b.a(dialog, Integer.valueOf(R.string.string_rename_chatroom), null, 2);
                        // NameValidators.INSTANCE is passed along with the prefilled name and the
                        // name_chatroom label.
                        m.a0.l_2.a(dialog, null, Integer.valueOf(R.string.name_chatroom), name, null, 1, null, false, NameValidators.INSTANCE);
                        // Confirmation goes to RenameConfirmListener, built with the same
                        // fragment, and cancel and dismiss go to the shared DialogCallbacks
                        // handlers.
                        dialog.b(Integer.valueOf(android.R.string.ok), null, new RenameConfirmListener(sectionedContactsFragment));
                        dialog.a(Integer.valueOf(android.R.string.cancel), null, DialogCallbacks.ON_CANCEL);
                        dialog.j.add(DialogCallbacks.ON_DISMISS);
                        dialog.setOnDismissListener(new d.b.a.e.b(dialog));
                        dialog.show();
                    }
                });
                break;

            case TYPE_HEADER:
                hvh = (HeaderViewHolder)holder;
                ((TextView) hvh.itemView).setText(R.string.contacts);
                break;

            case TYPE_EMPTY:
                evh = (EmptyViewHolder)holder;
                ((TextView) evh.itemView).setText(R.string.no_contacts_available);
                break;

            case TYPE_ITEM:
            default:
                ivh = (ItemViewHolder)holder;
                // Subtracting 2 skips the name and header rows, e.g. position 2 binds
                // items.get(0).
                final Contact p = (Contact)this.items.get(position - 2);
                ivh.titleView.setText(p.getName());
                AvatarLoader.instance.loadContactAvatar(p, ivh.imageView);

                if (this.clickable) {
                    // The contact is stored as the view's tag; the listener fires only when that
                    // tag is non-null and a listener was supplied.
                    ivh.checkView.setTag(p);
                    ivh.checkView.setVisibility(View.VISIBLE);
                    ivh.checkView.setOnClickListener(view -> {
                        Object tag = view.getTag();
                        final Contact person = (Contact)tag;
                        if (person != null && itemClickListener != null)
                            itemClickListener.onMessage(p);
                    });
                }
                else
                    ivh.checkView.setVisibility(View.GONE);

                break;
        }
    }
}
