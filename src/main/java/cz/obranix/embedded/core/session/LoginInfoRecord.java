/*
 * Keeps one user's login data in two files. An info file under /user/info holds the user, update
 * time, card and pin lists, and the size of a data file under /user/data. That data file holds the
 * serialized OfflineUser. storeData writes the data file, records its length and then saves the
 * info file. getData reloads the user only while isValid holds. Validity needs the stored size to
 * be positive and equal to the file's current length, on top of the base user and expiry checks.
 * Cards and pins sit in bounded first-in-first-out stores that can be copied into, or removed
 * from, a shared lookup map keyed by card or pin.
 */
package cz.obranix.embedded.core.session;

import cz.obranix.embedded.core.JsonConverter;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.HddStorageSecure;
import cz.obranix.embedded.core.net.dto.user.OfflineUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfoRecord extends LoginInfo {
	/**
	 * Removes each stored card from the lookup map and also from the card store of the record it
	 * was mapped to, so that record no longer lists it.
	 */
	public static class CardStore extends CardPinStore {
		@Override
		public void removeFrom(HashMap<String, LoginInfoRecord> loginInfos) {
			// Ids are copied first because the old owner's store can be this same store, and
			// removing from a list while iterating over it throws ConcurrentModificationException.
			final ArrayList<String> removeList = new ArrayList<String>(1);
			for(String id : store) {
				removeList.add(id);
			}
			for (String id : removeList) {
				final LoginInfoRecord oldUid = loginInfos.remove(id);
				if(oldUid != null) {
					Logger.debug(new StringBuffer(32).append("Removing card '").append(id).append("' from user '")
							.append(oldUid.getUser()).append("'.").toString());
					oldUid.getCards().remove(id);
				} else {
					Logger.debug("Card '"+id+"' was not assigned to any user previously.");
				}
			}
		}
	}

	/**
	 * Same removal as CardStore, applied to pins and the old owner's pin store.
	 */
	public static class PinStore extends CardPinStore {
		@Override
		public void removeFrom(HashMap<String, LoginInfoRecord> loginInfos) {
			final ArrayList<String> removeList = new ArrayList<String>(1);
			for(String id : store) {
				removeList.add(id);
			}
			for (String id : removeList) {
				final LoginInfoRecord oldUid = loginInfos.remove(id);
				if(oldUid != null) {
					Logger.debug(new StringBuffer(32).append("Removing pin '").append(id).append("' from user '")
							.append(oldUid.getUser()).append("'.").toString());
					oldUid.getPins().remove(id);
				} else {
					Logger.debug("Pin '"+id+"' was not assigned to any user previously.");
				}
			}
		}
	}

	public static abstract class CardPinStore  {
		/**
		 * Holds at most MAX_PINCARD_STORED values; add evicts the oldest entry once the store is
		 * full.
		 */
		public final ArrayList<String> store = new ArrayList<String>(LoginManager.MAX_PINCARD_STORED);

		public static boolean isNullOrEmpty(CardPinStore cardPinStore) {
			return cardPinStore == null || cardPinStore.store.isEmpty();
		}

		/**
		 * The private constructor means only the classes nested here can extend it.
		 */
		private CardPinStore() {}

		public synchronized void add(String value) {
			// Empty values and duplicates are ignored. With a limit of 3 and store [a,b,c], adding
			// d drops a and gives [b,c,d].
			if(Utils.isNullOrEmpty(value) || contains(value)) return;

			if(LoginManager.MAX_PINCARD_STORED <= store.size()) {
				store.remove(0);
			}

			store.add(value);
		}

		public synchronized boolean contains(String value) {
			return value != null && store.contains(value);
		}

		public void fromJson(JSONArray array) {
			if(array == null) return;

			int l = array.length();
			for (int i = 0; i < l; i++) {
				final String str = array.optString(i);
				// Entries go through add, so the rules on empties, duplicates and capacity apply
				// as they do for live additions.
				add(str);
			}
		}

		public ArrayList<String> getAll() {
			return new ArrayList<String>(store);
		}

		@Override
		public synchronized int hashCode() {
			int r = 1;
			for (int i = 0; i < store.size(); i++) {
				r += store.get(i).hashCode();
			}
			return r;
		}

		public synchronized void remove(String value) {
			if(value == null) return;

			store.remove(value);
		}

		public abstract void removeFrom(HashMap<String, LoginInfoRecord> loginInfos);

		/**
		 * Maps every stored value to info, replacing any earlier owner of the same key.
		 */
		public synchronized void toInfo(HashMap<String, LoginInfoRecord> loginInfos, LoginInfoRecord info) {
			for(int i = 0; i < store.size(); i++) {
				loginInfos.put(store.get(i), info);
			}
		}

		public synchronized JSONArray toJson() {
			final JSONArray array = new JSONArray();
			for(int i = 0, l = store.size(); i < l; i++) {
				array.put(store.get(i));
			}
			return array;
		}

		/**
		 * Wraps each value as {name: value} and appends it to the given array, or to a new one
		 * when the array is null.
		 */
		public synchronized JSONArray toObjectJson(String name, JSONArray array) throws JSONException {
			if(array == null) array = new JSONArray();
			for(int i = 0, l = store.size(); i < l; i++) {
				final String value = store.get(i);
				final JSONObject json = new JSONObject();
				json.put(name, value);
				array.put(json);
			}
			return array;
		}
	}

	public static String DATA_PATH = "/user/data";
	// Fields
	public static String INFO_PATH = "/user/info";
	/**
	 * Length of the data file as last written by storeData; deleteData sets it back to 0.
	 */
	private int storedDataSize;
	private CardStore cardStore = new CardStore();
	private PinStore pinStore = new PinStore();

	// Constructors
	public LoginInfoRecord() {}

	public LoginInfoRecord(String uid) {
		super(uid);
	}

	private String getDataPath() {
		return getFilePath(DATA_PATH, getId());
	}

	public static LoginInfoRecord load(String uid) throws IOException, JSONException {
		final LoginInfoRecord record = new LoginInfoRecord(uid);
		record.parseJson(Utils.loadJson(record.getInfoPath()));

		record.log.debug("loaded");

		return record;
	}

	public static LoginInfoRecord tryLoad(String uid) {
		try {
			return load(uid);
		} catch(Exception ex) {
			Logger.error("Error loading login info for ID " + uid + ".", ex);
			return null;
		}
	}

	@Override
	public void delete() throws IOException {
		super.delete();
		// The info file is removed first; if that throws, the data file is left in place.
		deleteData();
	}

	public void deleteData() throws IOException {
		HddStorageSecure.getInstance().delete(getDataPath());
		storedDataSize = 0;
	}

	public CardStore getCards() {
		return cardStore;
	}

	public OfflineUser getData() {
		try {
			// isValid(true) logs why the record fails; a null return covers both invalid records
			// and read or parse errors.
			if (!isValid(true)) {
				return null;
			}

			final JSONObject json = Utils.loadJson(getDataPath());
			final OfflineUser user = (OfflineUser) JsonConverter.fromJson(json.toString(),
					OfflineUser.class);

			log.finer("user data loaded from local storage");
			if (Logger.isDebug()) {
				log.debug(user.toString());
			}
			return user;
		} catch (Exception ex) {
			log.error("exception while accessing the user data file", ex);
			return null;
		}
	}

	/**
	 * Combines both stores' hashes: card hash 5 and pin hash 2 give 31*5+2 = 157. Int arithmetic
	 * may wrap.
	 */
	public int getHashV1() {
		return 31 * cardStore.hashCode() + pinStore.hashCode();    // v1
	}

	@Override
	public String getInfoPath() {
		return getFilePath(INFO_PATH, getId());
	}

	public PinStore getPins() {
		return pinStore;
	}

	public int getStoredDataSize() {
		return storedDataSize;
	}

	public boolean isDataSizeValid() {
		try {

			final long realDataSize = HddStorageSecure.getInstance().getFileLen(getDataPath());
			// A non-positive stored size and a length mismatch both count as invalid. A record
			// whose data was never written fails, as does one whose file length has changed on
			// disk.
			if (storedDataSize <= 0 || storedDataSize != realDataSize)
				return false;
		} catch (IOException ex) {
			log.error("exception while accessing the user data file", ex);
			return false;
		}
		return true;
	}

	@Override
	public boolean isValid(boolean printError) {
		try {
			// realDataSize is read only for the log message. If reading it throws, the catch below
			// returns invalid.
			long realDataSize = HddStorageSecure.getInstance().getFileLen(getDataPath());
			if (!isDataSizeValid()) {
				if (printError || Logger.isDebug()) {
					log.error("invalid - stored and real user data sizes differ (" + storedDataSize
							+ " vs " + realDataSize + ")");
				}
				return false;
			}
		} catch (Exception ex) {
			log.error("invalid - exception while accessing the user data file", ex);
			return false;
		}
		return super.isValid(printError);
	}

	@Override
	public void parseJson(JSONObject json) throws JSONException {
		super.parseJson(json);

		// Single pin and cardId keys are folded into the stores first, then the pins and cards
		// arrays are added.
		if(!Utils.isNullOrEmpty(json.optString("pin"))) {
			Logger.debug("Upgrading Data Store pin record");
			pinStore.add(json.optString("pin"));
		}
		if(!Utils.isNullOrEmpty(json.optString("cardId"))) {
			Logger.debug("Upgrading Data Store card record");
			cardStore.add(json.optString("cardId"));
		}

		pinStore.fromJson(json.optJSONArray("pins"));
		cardStore.fromJson(json.optJSONArray("cards"));

		// getInt throws when storedDataSize is missing, so load fails for info files that lack it.
		storedDataSize = json.getInt("storedDataSize");
	}

	/**
	 * Replaces the whole store and notifies LoginManager; add and remove on a store do not notify
	 * it.
	 */
	public void setCards(CardStore cards) {
		this.cardStore = cards;
		LoginManager.getInstance().markAsModified(this);
	}

	public void setPins(PinStore pins) {
		this.pinStore = pins;
		LoginManager.getInstance().markAsModified(this);
	}

	public void storeData(OfflineUser user, boolean markAsUpdated) {
		try {
			final String path = getDataPath();
			final String serialized = JsonConverter.toJson(user);
			final JSONObject json = new JSONObject(serialized);

			Utils.saveJson(json, path);
			// The recorded size is the length of the file just written, which is exactly what
			// isDataSizeValid compares against later; save then writes it into the info file.
			storedDataSize = (int) HddStorageSecure.getInstance().getFileLen(path);

			log.finer("user data saved to local storage");

			// When markAsUpdated is false the old timestamp stays, so this write does not reset
			// expiry or refresh timing.
			if (markAsUpdated) {
				markUpdated();
			}
			save();
		} catch (Exception ex) {
			log.error("exception while accessing the user data file", ex);
		}
	}

	@Override
	public void toJson(JSONObject json) throws JSONException {
		super.toJson(json);

		json.put("pins", pinStore.toJson());
		json.put("cards", cardStore.toJson());

		json.put("storedDataSize", storedDataSize);
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer(32);
		sb.append("Login Info ID ");
		appendFileName(sb, getId());
		sb.append(" user '");
		sb.append(getUser());
		sb.append("'");

		// Shows the padded hex id and the user only; card and pin values are left out.
		return sb.toString();
	}
}
