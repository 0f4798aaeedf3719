/*
 * Navigation and editing operations for an ordered tree whose nodes link to a parent, a first
 * child and neighbouring siblings, each carrying one item object.
 */
package cz.obranix.embedded.core;

public interface Tree {
    Tree addChild(Tree newNode);
    Tree addNext(Tree newNode);
    Tree addPrev(Tree newNode);
    int getChildCount();
    Tree[] getChildren();
    Tree getFstChild();
    Tree getFstPeer();
    Object getItem();
    Tree getNext();
    Tree getParent();
    Tree getPrev();
    Tree getRoot();
    boolean hasParent();
    Tree remove();
    Tree removeAllChildren();
    void setItem(Object v);
    Tree setParent(Tree newParent);
    Tree setParentFirstChild(Tree newParent);
}
