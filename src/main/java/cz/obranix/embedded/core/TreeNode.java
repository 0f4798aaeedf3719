/*
 * Implements Tree with links to the parent, the previous and next sibling, and the first and last
 * child, plus a child count. Every insertion first calls remove(), so a node is unlinked from its
 * old place before it is linked in. The parent's fstChild, lstChild and childCount are patched at
 * each end. Arguments are cast to TreeNode, so other Tree implementations cannot be mixed in.
 */
package cz.obranix.embedded.core;

public class TreeNode implements Tree {
    /**
     * Must equal the length of the next chain from fstChild, because getChildren() follows exactly
     * this many links.
     */
    private int childCount;
    private TreeNode fstChild;
    private TreeNode lstChild;
    private TreeNode next;
    private TreeNode parent;
    private TreeNode prev;
    private Object item;

    public TreeNode() {}
    public TreeNode(Object item) {
        this.item = item;
    }
    public Tree addChild(Tree child) {
        return child.setParent(this);
    }
    public Tree addNext(Tree newNode) {
        TreeNode node = (TreeNode) newNode;
        // Unlinks node first, so moving a node within or between trees leaves no stale links.
        node.remove();
        node.prev = this;
        if (this.next != null) {
            node.next = this.next;
            this.next.prev = node;
        }
        this.next = node;
        // Without a parent, node becomes a sibling that also has no parent.
        if (this.parent != null) {
            node.parent = this.parent;
            if (this.parent.lstChild == this) {
                this.parent.lstChild = node;
            }
            // Example: a parent with children A and B; A.addNext(C) gives A, C, B with childCount
            // 3, and lstChild stays B.
            this.parent.childCount++;
        }
        return newNode;
    }
    public Tree addPrev(Tree newNode) {
        TreeNode node = (TreeNode) newNode;
        node.remove();
        node.next = this;
        if (this.prev != null) {
            node.prev = this.prev;
            this.prev.next = node;
        }
        this.prev = node;
        if (this.parent != null) {
            node.parent = this.parent;
            if (this.parent.fstChild == this) {
                this.parent.fstChild = node;
            }
            this.parent.childCount++;
        }
        return node;
    }
    public int getChildCount() {
        return this.childCount;
    }
    public Tree[] getChildren() {
        Tree[] ret = new Tree[this.childCount];
        TreeNode node = this.fstChild;
        for (int i=0; i<this.childCount; i++) {
            ret[i] = node;
            node = node.next;
        }
        return ret;
    }
    public Tree getFstChild() {
        return this.fstChild;
    }
    public Tree getFstPeer() {
        // Follows prev links only, so it also works for sibling chains that have no parent.
        TreeNode node = this;
        while (node.prev != null) {
            node = node.prev;
        }
        return node;
    }
    public Object getItem() {
        return this.item;
    }
    public Tree getNext() {
        return this.next;
    }
    public Tree getParent() {
        return this.parent;
    }
    public Tree getPrev() {
        return this.prev;
    }
    public Tree getRoot() {
        TreeNode node = this;
        while (node.parent != null) {
            node = node.parent;
        }
        return node;
    }
    public boolean hasParent() {
        return this.parent != null;
    }
    public Tree remove() {
        // The parent's ends are patched before the sibling links are cut, while this.next and
        // this.prev still point to the neighbours.
        if (this.parent != null) {
            if (this.parent.fstChild == this) {
                this.parent.fstChild = this.next;
            }
            if (this.parent.lstChild == this) {
                this.parent.lstChild = this.prev;
            }
            this.parent.childCount--;
            this.parent = null;
        }
        // oldNext is saved because this.next is cleared before prev is relinked.
        TreeNode oldNext = this.next;
        if (this.next != null) {
            this.next.prev = this.prev;
            this.next = null;
        }
        if (this.prev != null) {
            this.prev.next = oldNext;
            this.prev = null;
        }
        return this;
    }
    public Tree removeAllChildren() {
        TreeNode node = this.fstChild;
        while (node != null) {
            // remove() clears next, so the following node is read first.
            TreeNode nextNode = node.next;
            node.remove();
            node = nextNode;
        }
        return this;
    }
    public void setItem(Object v) {
        this.item = v;
    }
    public Tree setParent(Tree newParent) {
        TreeNode node = (TreeNode) newParent;
        if (node == null) {
            remove();
        } else {
            TreeNode lstChild = node.lstChild;
            // This node is already the last child of this parent, so there is nothing to move.
            if (lstChild == this) {
                return this;
            } else if (lstChild != null) {
                // addNext() removes this node from any old place and appends it after the current
                // last child.
                lstChild.addNext(this);
            } else {
                remove();
                this.parent = node;
                node.lstChild = node.fstChild = this;
                node.childCount++;
            }
        }
        return this;
    }
    public Tree setParentFirstChild(Tree newParent) {
        TreeNode fstChild;
        TreeNode node = (TreeNode) newParent;
        // A null or childless parent falls back to setParent(), which detaches this node or makes
        // it the only child.
        if (node == null 
            || (fstChild = node.fstChild) == null)
        {
            setParent(node);
        } else if (fstChild != this) {
            fstChild.addPrev(this);
        }
        return this;
    }
}
