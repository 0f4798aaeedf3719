package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.MenuAction;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node representing a sub-menu with subtree.
 * Subtree is constructed from the {@link Item#getItems()} list using the {@link LoginSession#makeNode(Item)} method.  
 */
public class SubMenuNode extends MenuNode {
	
	public SubMenuNode(LoginSession session) {
		super(session);
	}
	
	public SubMenuNode(LoginSession session, Item menuItem) {
		super(session);
		initialize(menuItem);
    }
	
	/**
	 * Adds a node to the action tree.
	 * The node must be valid to be added to a tree.
	 * @param node node to be added
	 */
	public void addNode(MenuNode node) {
		// Null and invalid nodes are dropped silently, so callers can pass nodes without checking
		// them.
		if (node != null && node.isValid()) {
			addChild(node);
		}
	}
	
	/**
	 * Initialize subtree of the node from the item provided.
	 * Nodes with duplicate actions are removed, except for actions that may appear more than once.
	 * Invalid nodes are not added.
	 * If the <code>menuItem</code> is a group item, a child node with a single child is replaced by that child.
	 * The node is hidden (disabled) if all of its children are hidden (disabled).
	 * @param menuItem action item used to create the subtree
	 */
	@Override
	public void initialize(Item menuItem) {
    	if (menuItem == null) {
    		return;
    	}
        super.initialize(menuItem);
        final Item[] items = menuItem.getItems();
        if (items == null) {
        	return;
        }
        List<MenuNode> children = new ArrayList<>(items.length);
        for (int i = 0; i < items.length; i++) {
        	Item item = items[i];
        	if (item == null) {
				continue;
			}
        	MenuNode node = getSession().makeNode(item);
        	// Invalid children are only logged with their reason and never enter the subtree.
        	if (!node.isValid()) {
        		Logger.verbose("Menu node " + node.getName() + " is invalid, reason: " + node.invalidReason());
        	} else {
        		// Under a parent item with action 1, a child holding exactly one child is replaced
        		// by that child.
        		final boolean unwrapSingle = (MenuAction.SUBMENU == menuItem.getAction() && 1 == node.getChildCount()); 
    			children.add(unwrapSingle ? (MenuNode)node.getFstChild() : node);
        	}
        }
        int size = children.size(); 
        boolean[] removeMask = new boolean[size];
		// Action codes index this array, so non-repeatable actions must use codes 0 to 29. The
		// first occurrence is kept.
		boolean[] actionFlags = new boolean[30];
        for (int i = 0; i < size; i++) {
        	MenuNode child = children.get(i);
        	switch(child.getAction()) {
	        	// these actions may appear more than once
	        	case MenuAction.SUBMENU:
	        	case MenuAction.SCAN_TO_PRINT:
	        	case MenuAction.SCAN_TO_SEND:
	        	case MenuAction.SCAN_TO_FAX:
	        	case MenuAction.APPLICATION:
	        	case MenuAction.EASY_PRINT:
	        		break;
	        	default:
		        	if (!actionFlags[child.getAction()]) {
						actionFlags[child.getAction()] = true;
					} else {
						// Later duplicates are only marked, so indexes stay aligned between
						// children and the mask.
						removeMask[i] = true;
					}
        	}
        }
        for (int i = 0; i < children.size(); i++) {
        	if (!removeMask[i]) {
        		MenuNode child = children.get(i);
        		addChild(child);
        	}
        }
        // A submenu without children ends up disabled and hidden, because both flags start true.
        MenuNode child = (MenuNode)getFstChild();
        boolean allDisabled = true, allHidden = true;
        while (child != null && (allDisabled || allHidden)) {
        	if (allDisabled) {
        		allDisabled = child.isDisabled();
        	}
        	if (allHidden) {
        		allHidden = child.isHidden();
        	}
        	child = (MenuNode)child.getNext();
        }
        setDisabled(allDisabled);
        setHidden(allHidden);
    }
	
    @Override
    public boolean isValid() {
    	// A submenu stays valid only if at least one child survives the filtering.
    	return super.isValid() && getChildCount() > 0;
    }
	
}
