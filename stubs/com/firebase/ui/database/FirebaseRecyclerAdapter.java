// Stand-in for FirebaseUI's FirebaseRecyclerAdapter (firebase-ui-database is not served): lists the
// children of a query in its order, and turns each change of the query's value into child events
// (added, changed, removed, moved) and row notifications.
package com.firebase.ui.database;

import android.support.v7.widget.RecyclerView;

import com.firebase.ui.common.ChangeEventType;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private boolean listening;

    /**
     * Unlike FirebaseUI, which takes per-child events from a child listener, this stub diffs each
     * full value of the query by key: it handles removals first, from the end, then additions,
     * moves and value changes in the new order.
     */
    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            List<DataSnapshot> now = new ArrayList<>();
            for (DataSnapshot child : snapshot.getChildren()) {
                now.add(child);
            }
            for (int i = snapshots.size() - 1; i >= 0; i--) {
                if (indexOf(now, snapshots.get(i).getKey()) == -1) {
                    onChildChanged(ChangeEventType.REMOVED, snapshots.remove(i), -1, i);
                }
            }
            for (int i = 0; i < now.size(); i++) {
                DataSnapshot child = now.get(i);
                int old = indexOf(snapshots, child.getKey());
                if (old == -1) {
                    snapshots.add(i, child);
                    onChildChanged(ChangeEventType.ADDED, child, i, -1);
                    continue;
                }
                boolean changed = !Objects.equals(snapshots.get(old).getValue(), child.getValue());
                snapshots.remove(old);
                snapshots.add(i, child);
                if (old != i) {
                    onChildChanged(ChangeEventType.MOVED, child, i, old);
                }
                if (changed) {
                    onChildChanged(ChangeEventType.CHANGED, child, i, -1);
                }
            }
            onDataChanged();
        }

        // Errors are dropped here, while the real adapter passes them to its onError.
        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    private static int indexOf(List<DataSnapshot> list, String key) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    public void startListening() {
        if (!listening) {
            listening = true;
            options.query.addValueEventListener(listener);
        }
    }

    /** The rows are cleared, as the listening starts again from the query's current value. */
    public void stopListening() {
        if (listening) {
            listening = false;
            options.query.removeEventListener(listener);
            snapshots.clear();
            notifyDataSetChanged();
        }
    }

    public void onChildChanged(ChangeEventType type, DataSnapshot snapshot, int newIndex, int oldIndex) {
        switch (type) {
            case ADDED:
                notifyItemInserted(newIndex);
                break;
            case CHANGED:
                notifyItemChanged(newIndex);
                break;
            case REMOVED:
                notifyItemRemoved(oldIndex);
                break;
            case MOVED:
                notifyItemMoved(oldIndex, newIndex);
                break;
        }
    }

    public void onDataChanged() {
    }

    public T getItem(int position) {
        return snapshots.get(position).getValue(options.modelClass);
    }

    public DatabaseReference getRef(int position) {
        return snapshots.get(position).getRef();
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
