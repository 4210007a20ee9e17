/*
 * Holds the row data and one click listener. Subclasses create the view holders and fill each row
 * in bind, while onBindViewHolder wires up the tap.
 */
package free.vpn.unlimited.proxy.vivivpn.ui.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list of items; a tap on a row hands its item to the listener.
 */
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    /**
     * Must be non-null, because getItemCount calls size on it.
     */
    protected List<T> data;
    private OnItemClickListener<T> itemClickListener;

    public BaseAdapter(List<T> data) {
        this.data = data;
    }

    public void setItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the list and redraws every row, not only the rows that changed.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        T item = data.get(position);
        // The listener is looked up at tap time, so one set after binding still receives taps. The
        // item captured is the one bound at this position.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(item);
            }
        });
        bind(holder, item);
    }

    protected abstract void bind(VH holder, T item);
}
