/*
 * Wraps an item for an expandable list, either as a parent element or as a single child value. A
 * parent node also holds child nodes built from the element's getChildList. The wrapped flag tells
 * the two kinds apart: getChildren and isInitiallyExpanded throw IllegalStateException on child
 * nodes. Equality and hashing use only the element and the value, so the expanded state and the
 * child list never affect them.
 */
package app.media;

import androidx.annotation.NonNull;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.ArrayList;
import java.util.List;

public class TreeNode<P extends Parent<C>, C> {
    private List<TreeNode<P, C>> children;
    private P element;
    private boolean expanded;
    private boolean wrapped;
    private C value;

    public TreeNode(@NonNull C c) {
        this.value = c;
        this.wrapped = false;
        // Expansion always starts false here; isInitiallyExpanded is only reported, never applied
        // by this class.
        this.expanded = false;
    }

    public TreeNode(@NonNull P p) {
        this.element = p;
        this.wrapped = true;
        this.expanded = false;
        this.children = wrapChildren(p);
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public boolean isWrapped() {
        return this.wrapped;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setElement(@NonNull P p) {
        this.element = p;
        // Replaces the child nodes with a fresh list built from the new element, so any child
        // nodes held by callers stop being part of this node.
        this.children = wrapChildren(p);
    }

    public List<TreeNode<P, C>> getChildren() {
        if (this.wrapped) {
            return this.children;
        }
        throw new IllegalStateException("Parent not wrapped");
    }

    private List<TreeNode<P, C>> wrapChildren(P p) {
        ArrayList nodes = new ArrayList();
        for (C child : p.getChildList()) {
            nodes.add(new TreeNode(child));
        }
        return nodes;
    }

    public boolean isInitiallyExpanded() {
        if (this.wrapped) {
            return this.element.isInitiallyExpanded();
        }
        throw new IllegalStateException("Parent not wrapped");
    }

    public P getElement() {
        return this.element;
    }

    public C getValue() {
        return this.value;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            // The exact-class check means an instance of a subclass is never equal to a TreeNode.
            if (TreeNode.class == obj.getClass()) {
                TreeNode treeNode = (TreeNode) obj;
                P p = this.element;
                if (p != null) {
                    if (!p.equals(treeNode.element)) {
                        return false;
                    }
                } else if (treeNode.element != null) {
                    return false;
                }
                C c = this.value;
                if (c != null) {
                    return c.equals(treeNode.value);
                }
                if (treeNode.value != null) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        P p = this.element;
        int valueHash = 0;
        // The result is 31 times the element hash plus the value hash. For example, an element
        // hashing to 2 with no value gives 62.
        int result = (p != null ? p.hashCode() : 0) * 31;
        C c = this.value;
        if (c != null) {
            valueHash = c.hashCode();
        }
        return result + valueHash;
    }
}
