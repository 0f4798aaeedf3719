/*
 * Downloads the QR code and logo images over HTTP into files under /resources on HDD storage. It
 * tracks a per-type ResourceState in stateResources and serves file bytes only for types marked
 * DOWNLOADED. start() creates the directory, resets all states and marks already stored files as
 * DOWNLOADED. tryDownload and reconfigure index stateResources, so start() must run before them.
 * reconfigure resets states and retries downloads, and any failed or missing download deletes the
 * stored file.
 */
package cz.obranix.embedded.core;

import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.device.HddStorage;
import cz.obranix.embedded.core.net.NetUtils;
import cz.obranix.embedded.core.net.serverlink.ServerLink;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResourcesManager implements CoreModule {
	private static final String RESOURCES_PATH = "/resources";
	private static ResourcesManager instance;
	/**
	 * Indexed by ResourceType and holding ResourceState codes; null until init() runs from start()
	 * or stop().
	 */
	private int[] stateResources;

	private void deleteResource(int type) {
		try {
			HddStorage.getInstance().delete(getResourcePath(type));
		} catch (IOException e) {
			Logger.error("Resource file deletion failed.", e);
		}
	}

	/**
	 * Fetches one resource into its file under /resources. An HTTP 404 gives NOT_FOUND, a copied
	 * body gives DOWNLOADED and any IOException gives FAILED; both streams are closed in finally.
	 */
	private int download(String baseUrl, ResourceInfo info) {
		InputStream in = null;
		OutputStream out = null;

		try {
			// E.g. height 100, width 200 and format png give h=100&w=200&f=png.
			String qs = "h=" + info.getHeight() + "&w=" + info.getWidth() + "&f=" + info.getFormat();
			URL url = Utils.buildUrl(baseUrl, info.getUrl(), qs);
			if (Logger.isDebug()) {
				Logger.debug("Downloading resource from server url '" + url + "'.");
			}

			final HttpURLConnection connection = NetUtils.openConnection(url);
			// checkHeaders returns true in this class, so this branch only matters when a subclass
			// overrides it.
			if (!checkHeaders(connection)) {
				return ResourceState.FAILED;
			}

			if (connection.getResponseCode() == 404) {
				Logger.finer("Resource " + ResourceType.toString(info.getType()) + " is not available.");
				return ResourceState.NOT_FOUND;
			}

			in = connection.getInputStream();
			out = HddStorage.getInstance().openWrite(getResourcePath(info.getType()));
			int transferred = Utils.copy(in, out);
			if (Logger.isDebug()) {
				Logger.debug("Resource downloaded successfully, " + Utils.formatByteCount(transferred, false) + " transferred.");
			}
			return ResourceState.DOWNLOADED;
		} catch (IOException e) {
			Logger.error("Resource downloading failed.", e);
		} finally {
			Utils.close(out);
			Utils.close(in);
		}
		return ResourceState.FAILED;
	}

	/**
	 * Only QR_CODE and LOGO have a base URL; any other type gets null, which intDownload reports
	 * as NOT_FOUND.
	 */
	private String getBaseUrl(int type) {
		switch (type) {
		case ResourceType.QR_CODE:
			return PropManager.getInstance().getPackageUrl();
		case ResourceType.LOGO:
			return ServerLink.getInstance().getServerUrl();
		default:
			return null;
		}
	}
	
	public boolean checkHeaders(HttpURLConnection connection) {
		return true;
	}

	public static ResourcesManager getInstance() {
		return instance;
	}

	private String getPath(int type) {
		switch (type) {
		// /<profile_id> where profile_id = device.SN
		case ResourceType.QR_CODE:
			return "/api/v2/qr/" + Device.getInstance().getSN() + "?";
		case ResourceType.LOGO:
			return PropManager.getInstance().getLogoUrl();
		default:
			return null;
		}
	}

	private String getResourcePath(int type) {
		return RESOURCES_PATH + '/' + ResourceType.getKey(type);
	}

	private void init() {
		// A new int array is zero-filled, and 0 is ResourceState.INIT, so every type restarts in
		// the INIT state.
		stateResources = new int[3];
	}

	/**
	 * Returns the stored file bytes and marks the type DOWNLOADED; a file length of 0 returns an
	 * empty array and leaves the state unchanged.
	 */
	private byte[] initFromHdd(int type) throws IOException {
		int logoLen = (int) HddStorage.getInstance().getFileLen(getResourcePath(type));
		if (logoLen == 0)
			return new byte[0];

		byte[] data = new byte[logoLen];
		InputStream is = null;
		try {
			is = HddStorage.getInstance().openRead(getResourcePath(type));
			Utils.readBuff(is, data);
		} finally {
			Utils.close(is);
		}
		stateResources[type] = ResourceState.DOWNLOADED;
		return data;
	}

	private int intDownload(final int type) {
		// A missing base URL, path or device size parameters ends with NOT_FOUND without any
		// network request.
		final String baseUrl = getBaseUrl(type);
		if (Utils.isNullOrEmpty(baseUrl)) {
			return ResourceState.NOT_FOUND;
		}

		final String path = getPath(type);
		if (Utils.isNullOrEmpty(path)) {
			return ResourceState.NOT_FOUND;
		}

		Device.ResourceParams resourceParams = Device.getInstance().getResourceParams(type);
		if (resourceParams == null) {
			return ResourceState.NOT_FOUND;
		}

		return download(baseUrl, new ResourceInfo(type, resourceParams.getHeight(), resourceParams.getWidth(), path, resourceParams.getFormat()));
	}

	/**
	 * The previous instance is unplugged before the new one is plugged; value must be non-null
	 * since plug() is called on it.
	 */
	public static void setInstance(ResourcesManager value) {
		if (instance != null) {
			instance.unplug();
		}

		instance = value;
		value.plug();
	}

	public String getResourcePathFor(int resType) {
		String path;
		try {
			path = getResourcePath(resType);
			if (HddStorage.getInstance().exists(path)) {
				return path;
			}
		} catch (IOException e) {
			Logger.error("Resource file could not be read.", e);
		}
		return null;
	}

	public byte[] read(int type) throws IOException {
		// While offline the QR code is not served even when a file is stored.
		if (type == ResourceType.QR_CODE && Terminal.getInstance().isOffline()){
			return new byte[0];
		}
		
		// Before start() the array is null, and types in any state but DOWNLOADED get an empty
		// array.
		if (stateResources != null && ResourceState.DOWNLOADED == stateResources[type]) {
			return initFromHdd(type);
		}

		return new byte[0];
	}

	@Override
	public void plug() {
		
	}

	@Override
	public void reconfigure(Properties oldProperties, Properties newProperties) {
		// The logo is reset only when its URL changed, so an unchanged logo in DOWNLOADED or
		// NOT_FOUND state is not requested again, while QR_CODE is always reset and requested.
		if (!Utils.compare(oldProperties.logoUrl, newProperties.logoUrl)) {
			stateResources[ResourceType.LOGO] = ResourceState.INIT;
		}
		
		stateResources[ResourceType.QR_CODE] = ResourceState.INIT;
		stateResources[ResourceType.LOGO_BG] = ResourceState.INIT;
		tryDownload(ResourceType.QR_CODE);
		tryDownload(ResourceType.LOGO);
	}

	@Override
	public void restart() {
		
	}

	@Override
	public void resume() {
	}

	@Override
	public void start() {
		try {
			if (!HddStorage.getInstance().exists(RESOURCES_PATH)) {
				HddStorage.getInstance().mkDir(RESOURCES_PATH);
			}
		} catch (IOException e) {
			Terminal.getInstance().fail("Unable to create resources directory.", e);
		}

		init();
		try {
			// Both reads share one try block, so an IOException on the logo skips the QR code
			// read.
			initFromHdd(ResourceType.LOGO);
			initFromHdd(ResourceType.QR_CODE);
		} catch (IOException e) {
			Logger.finer("Error reading data for qrCode or logo", e);
		}
	}

	@Override
	public void stop() {
		init();
	}
	
	@Override
	public void suspend() {
		
	}

	@Override
	public void unplug() {
		
	}

	public int tryDownload(int type) {
		// Only INIT and FAILED trigger a request; DOWNLOADED and NOT_FOUND stay until reconfigure
		// or stop resets them. Any outcome other than DOWNLOADED deletes the file, so read() finds
		// no file left from an earlier or partial write.
		if (ResourceState.FAILED == stateResources[type] || stateResources[type] == ResourceState.INIT) {
			stateResources[type] = intDownload(type);
			if (ResourceState.DOWNLOADED != stateResources[type]) {
				deleteResource(type);
			}
		}
		return stateResources[type];
	}


	/**
	 * Resource kinds; each also indexes stateResources and names the file under /resources.
	 */
	public static abstract class ResourceType {
		public static final int QR_CODE = 0;
		public static final int LOGO = 1;
		public static final int LOGO_BG = 2;

		public static String getKey(int type) {
			switch (type) {
			case QR_CODE:
				return "qrcode";
			case LOGO:
				return "logo";
			case LOGO_BG:
				return "logobg";
			default:
				// Unknown types still get a distinct file name, e.g. 5 gives unknown5.
				return "unknown" + type;
			}
		}

		public static String toString(int type) {
			switch (type) {
			case QR_CODE:
				return "QR_CODE";
			case LOGO:
				return "LOGO";
			case LOGO_BG:
				return "LOGO_BG";
			default:
				return "UNKNOWN(" + type + ")";
			}
		}
	}

	/**
	 * What to download for one resource: its type, the wanted size and format, and the URL path.
	 */
	public static class ResourceInfo {
		private final int type;
		private final int height;
		private final int width;
		private final String url;
		private final String format;

		public ResourceInfo(int type, int height, int width, String url, String format) {
			this.type = type;
			this.height = height;
			this.width = width;
			this.url = url;
			this.format = format;
		}

		public String getFormat() {
			return format;
		}

		public int getHeight() {
			return height;
		}

		public int getType() {
			return type;
		}

		public String getUrl() {
			return url;
		}

		public int getWidth() {
			return width;
		}
	}
}
