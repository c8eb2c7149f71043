package app.chat.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter base of the app's item lists: a tap on a row hands the row's view, its item (getItem)
 * and its position to the click listener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Called for a tap on a row; its return value is not used. */
    public interface ItemClickListener<T> {
        Object onItemClick(View view, T item, int position);
    }

    /**
     * Null means taps are ignored.
     */
    public ItemClickListener<T> onItemClick;

    public void setClickListener(ItemClickListener<T> listener) {
        onItemClick = listener;
    }

    /** The item shown at this position. */
    public abstract T d(int position);

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, because the bound one goes stale after inserts or
            // moves. NO_POSITION means the row is leaving.
            int current = holder.getAdapterPosition();
            if (onItemClick != null && current != RecyclerView.NO_POSITION) {
                onItemClick.onItemClick(v, d(current), current);
            }
        });
    }
}
