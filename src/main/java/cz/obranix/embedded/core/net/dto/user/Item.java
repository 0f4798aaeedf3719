/*
 * Menu node decoded by Jackson. Because items nests further Item objects, a whole menu tree is
 * read in one pass; the other fields hold what a node needs, such as a reference, URL, app
 * reference, scan profile or remote storages.
 */
package cz.obranix.embedded.core.net.dto.user;

import cz.obranix.embedded.core.net.dto.remotestorage.RemoteStorage;

/**
 * One terminal action of the menu tree; action 1 holds sub-items.
 */
public class Item {

    private int id;
    private int action;
    private String name;
    private String reference;
    private String style;
    /**
     * Null when the JSON has no items key, so code walking the tree must test for null; no empty
     * default is set here, as there is for storages.
     */
    private Item[] items;
    private ProfileInfo profileInfo;
    private String appReference;
    private String url;
    private String type;
    /**
     * Starts as an empty array so getStorages returns no null when the key is missing; an explicit
     * null in the JSON still reaches setStorages and replaces it.
     */
    private RemoteStorage[] storages = new RemoteStorage[0];

    public int getId() {
        return id;
    }

    public int getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public String getReference() {
        return reference;
    }

    public String getStyle() {
        return style;
    }

    public Item[] getItems() {
        return items;
    }

    public ProfileInfo getProfileInfo() {
        return profileInfo;
    }

    public String getAppReference() {
        return appReference;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public RemoteStorage[] getStorages() {
        return storages;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setItems(Item[] items) {
        this.items = items;
    }

    public void setProfileInfo(ProfileInfo profileInfo) {
        this.profileInfo = profileInfo;
    }

    public void setAppReference(String appReference) {
        this.appReference = appReference;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStorages(RemoteStorage[] storages) {
        this.storages = storages;
    }
}
