/*
 * Base for each entry of the session menu tree. It holds the action, label, reference and style
 * read from an Item, plus an id, the hidden and disabled flags and an invalid flag, and it renders
 * itself to JSON and to log text. Subclasses extend isValid and invalidReason by calling the
 * parent version and adding device, property or policy conditions.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.Language;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Tree;
import cz.obranix.embedded.core.TreeNode;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.MenuAction;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MenuNode extends TreeNode {

   /**
    * Node with no session whose action stays 0. getName reads its anonymous class name, for
    * example "MenuNode$1".
    */
   public static final MenuNode INVALID_MENU_NODE = new MenuNode(null) { };
    
    private int action;
    private String id = "";
    private boolean disabled;
    private boolean hidden;
    /**
     * The flag is stored inverted: setValid(true) clears it, so a new node is not marked invalid.
     */
    private boolean invalid;
    private String name = "";
    private String reference = null;
    private String style;
    public static final String ROOT_ID = "M0";

    private final LoginSession session;

    public MenuNode(LoginSession session) {
    	this.session = session;
    }

	public StringBuffer appendToLog(StringBuffer sb) {
		sb.append(id).append(" ");
		sb.append(MenuAction.toString(getAction())).append(" ");
		sb.append(getLabel());
		// isValid is the subclass override, so this marker also reflects the device and policy
		// checks.
		if (!isValid()) { 
			sb.append(" (INVALID)"); 
		} 		
		return sb;
	}

	public StringBuffer appendTreeToLog(StringBuffer sb){
		LogAction logAction = new LogAction(sb);
		sb.append("[");
		// Utils.traverse calls back into LogAction, which writes the bracketed levels, each node's
		// log text and the separating commas. The level count starts at 1.
		Utils.traverse(logAction, this, 1);
		sb.append("]");
		return sb;
	}

	public int getAction() {
		return action;
	}

	public String getId() {
		return id;
	}

    public String getLabel() {
		return name;
	}

    public String getName() {
    	// Simple class name, e.g. "cz.obranix.embedded.core.session.nodes.AppScanNode" gives
    	// "AppScanNode".
    	String[] toks = Utils.split(getClass().getName(), ".");
    	return toks[toks.length-1];
    }

	public String getParentId() {
		// Example: "M0.2.5" gives "M0.2", while "M0" or an empty id gives "".
		if (Utils.isNullOrEmpty(id)) {
			return "";
		}
		int idx = id.lastIndexOf('.');
		if (-1 == idx) {
			return "";
		}
		return id.substring(0, idx);
	}

	public String getReference() {
		return reference;
	}

	public LoginSession getSession() {
		return session;
	}

	public String getStyle() {
		// Example: with no style and action 3 this gives "style3"; with style "dark" it gives
		// "styledark".
		return "style".concat(Utils.isNullOrEmpty(style) ? String.valueOf(action) : style);
	}

	public void initialize(Item item) {
        if (item == null) {
        	return;
        }
        action = item.getAction();
        name = Utils.trim(item.getName());
        reference = Utils.trim(item.getReference());
        // Each call clears hidden and disabled, so flags set earlier are lost; the id is left
        // unchanged.
        hidden = false;
        disabled = false;
        style = Utils.trim(item.getStyle());
	}

	public String invalidReason() {
		return "invalid: " + invalid + " action: " + MenuAction.toString(getAction()) 
				   + "(" + getAction() + ")" + " is " + (MenuAction.isValid(getAction()) ? "valid" : "invalid");
	}

	public boolean isDisabled() {
		return disabled;
	}

	public boolean isHidden() {
		return hidden;
	}

    public boolean isValid() {
    	return MenuAction.isValid(getAction()) 
    	    && !invalid;
    }

	public void setAction(int action) {
		this.action = action;
	}


   public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

    public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

    public void setId(String id) {
		this.id = id;
	}

    public void setLabel(String name) {
		this.name = name;
	}

    public void setReference(String reference) {
		this.reference = reference;
	}

    public void setValid(boolean valid) {
		this.invalid = !valid;
	}

	public JSONObject toJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", id);
			// A disabled node shows the localized BTN_DISABLED text instead of its name. The style
			// written here is the raw value, not getStyle().
			jo.put("name", isDisabled() ? Language.Gui.str("BTN_DISABLED") : name);
			jo.put("action", action);
			// org.json removes a key whose value is null, so an unset reference or style leaves
			// that key out.
			jo.put("reference", reference); 
			jo.put("disabled", isDisabled());
			jo.put("hidden", hidden);
			jo.put("style", style);			
		} catch (JSONException je) {
			// On a JSONException the error is logged, and the object holds only the keys put
			// before the failure.
			Logger.error("Error parsing menu.", je);
		}
		return jo;
	}

	public String toLog() {
		return appendToLog(new StringBuffer()).toString();
	}


	public class LogAction implements Utils.TreeAction {
		public StringBuffer sb;

		public LogAction(StringBuffer sb){
			this.sb = sb;
		}

		@Override
		public void enteringSubtree(Tree node, int level) {
			sb.append("[\"").append(level).append("\", ");
		}

		@Override
		public void leavingSubtree(Tree node, int level) {
			sb.append("]");
		}

		@Override
		public void enteringNode(Tree node, int level) {
			// Every traversed node must be a MenuNode, or this cast fails.
			MenuNode m = (MenuNode)node;
			m.appendToLog(sb);
		}

		@Override
		public void leavingNode(Tree node, int level) {
			// A comma follows a node only when it has a next node, so the last one in its list
			// gets none.
			if (null != node.getNext()) {
				sb.append(", ");
			}
		}


	}

	public MenuNode(LoginSession session, Item item) {
    	this.session = session;
		// This call runs a subclass override before that subclass's own field initializers. An
		// override must therefore not set a field that has an initializer, because the initializer
		// would overwrite it.
		initialize(item);
	}

}
