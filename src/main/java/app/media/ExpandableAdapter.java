package app.media;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over groups and their children, flattened into one list: each group's
 * row, followed by its children's rows while the group is expanded (groups whose Parent is
 * initially expanded start so). Child rows are GenericViewHolders, told their adapter and item on
 * bind.
 */
public abstract class ExpandableAdapter<P extends Parent<C>, C> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_CHILD = 1;

    /** The rows as shown: group nodes and, after an expanded group, its child nodes. */
    final List<TreeNode<P, C>> flatItems = new ArrayList<>();

    /**
     * Children go right after their own group, since the position maths counts back to the nearest
     * group row.
     */
    public ExpandableAdapter(@NonNull List<P> groups) {
        for (P group : groups) {
            TreeNode<P, C> node = new TreeNode<P, C>(group);
            flatItems.add(node);
            if (node.isInitiallyExpanded()) {
                node.setExpanded(true);
                flatItems.addAll(node.getChildren());
            }
        }
    }

    public abstract RecyclerView.ViewHolder onCreateGroupViewHolder(@NonNull ViewGroup parent);

    public abstract GenericViewHolder<C> onCreateChildViewHolder(@NonNull ViewGroup parent);

    public abstract void onBindGroupViewHolder(@NonNull RecyclerView.ViewHolder holder, int groupPosition, @NonNull P group);

    public abstract void onBindChildViewHolder(@NonNull GenericViewHolder<C> holder, int groupPosition, int childPosition, @NonNull C child);

    @Override
    public int getItemCount() {
        return flatItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A wrapped node is a group; every other node is a child.
        return flatItems.get(position).isWrapped() ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every type other than TYPE_GROUP gets a child holder.
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent) : onCreateChildViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TreeNode<P, C> node = flatItems.get(position);
        if (node.isWrapped()) {
            onBindGroupViewHolder(holder, groupPositionOf(position), node.getElement());
        } else {
            // The cast holds because child rows only ever get holders from
            // onCreateChildViewHolder.
            GenericViewHolder<C> childHolder = (GenericViewHolder<C>) holder;
            // adapter and item are set before onBindChildViewHolder, so that method can read them.
            childHolder.adapter = this;
            childHolder.item = node.getValue();
            onBindChildViewHolder(childHolder, groupPositionOf(position), childPositionOf(position), node.getValue());
        }
    }

    /** Returns the index of the group that the row at flatPosition is, or belongs to. */
    int groupPositionOf(int flatPosition) {
        // Counts the group rows up to and including flatPosition; e.g. for rows G,c,c,G,c,
        // position 4 gives 1. This costs one pass per bind.
        int groupIndex = -1;
        for (int i = 0; i <= flatPosition; i++) {
            if (flatItems.get(i).isWrapped()) {
                groupIndex++;
            }
        }
        return groupIndex;
    }

    /** Returns the index of the child row at flatPosition within its group, or -1 for a group row. */
    int childPositionOf(int flatPosition) {
        int childIndex = -1;
        // Walks back to the nearest group row; e.g. for rows G,c,c, position 2 gives 1 and
        // position 0 gives -1.
        for (int i = flatPosition; i >= 0 && !flatItems.get(i).isWrapped(); i--) {
            childIndex++;
        }
        return childIndex;
    }
}
