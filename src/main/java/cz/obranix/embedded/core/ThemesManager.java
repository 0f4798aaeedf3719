/*
 * Abstract module for theme files stored under /themes on HDD storage. Subclasses supply how a
 * theme is downloaded and how the UI is refreshed. reconfigure and onThemeVisualsChanged both run
 * those two steps asynchronously, downloading first so the UI update sees the new files.
 * downloadSprite and readSprite write and read the single sprite file.
 */
package cz.obranix.embedded.core;

import cz.obranix.embedded.core.device.HddStorage;
import cz.obranix.embedded.core.net.NetUtils;
import cz.obranix.embedded.core.net.serverlink.ServerLink;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public abstract class ThemesManager implements CoreModule {
	private static ThemesManager instance;

	public static final String STYLE_FILE_NAME = "style";
	public static final String THEME_FILE_NAME = "theme";
	public static final String THEMES_PATH = "/themes";
	public static final String SPRITE_FILE_NAME = "sprite";

	public static ThemesManager getInstance() {
		return instance;
	}

	public static void setInstance(ThemesManager instance) {
		if (ThemesManager.instance != null) {
			ThemesManager.instance.unplug();
		}

		ThemesManager.instance = instance;
		// The previous instance is unplugged first; the new one must be non-null since plug() is
		// called on it.
		ThemesManager.instance.plug();
	}

	@Override
	public void plug() {

	}

	@Override
	public void unplug() {

	}

	@Override
	public void start() {
		try {
			if (!HddStorage.getInstance().exists(THEMES_PATH)) {
				HddStorage.getInstance().mkDir(THEMES_PATH);
			}
		} catch (IOException e) {
			Terminal.getInstance().fail("Unable to create resources directory.", e);
		}
	}

	@Override
	public void stop() {

	}

	@Override
	public void suspend() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void restart() {

	}

	public abstract void download(String themeId);
	public abstract void updateUiAfterThemeChange();

	public void downloadSprite(String path, String name) throws IOException, URISyntaxException {		
		final URI serverUrl = new URI(ServerLink.getInstance().getServerUrl());
		final URL url = new URL(serverUrl.getScheme() + "://" + serverUrl.getAuthority() + "/api/v3" + path + name);

		Logger.debug("Downloading sprite from server url '" + url + "'.");

		final HttpURLConnection connection = NetUtils.openConnection(url);
		try {
			final InputStream in = connection.getInputStream();
			try {
				// Every download writes to the same /themes/sprite file.
				final OutputStream out = HddStorage.getInstance().openWrite(THEMES_PATH + '/'
						+ SPRITE_FILE_NAME);
				try {
					int transferred = Utils.copy(in, out);
					Logger.debug("Resource downloaded successfully, " + Utils.formatByteCount(transferred, false)
							+ " transferred.");
				} finally {
					Utils.close(out);
				}
			} finally {
				Utils.close(in);
			}
		} finally {
			// The nested finally blocks close the output, then the input, then disconnect, even
			// when the copy fails.
			connection.disconnect();
		}
	}

	@Override
	public void reconfigure(Properties oldProperties, Properties newProperties) {
		// Runs off the calling thread with the theme id read when the task executes, not when
		// reconfigure is called.
		Utils.runAsync(() -> {
			download(PropManager.getInstance().getThemeId());
			updateUiAfterThemeChange();
		});
	}

	public void onThemeVisualsChanged() {
		Utils.runAsync(new Utils.AsyncRunnable() {
			@Override
			public void payload() throws Exception {
				download(PropManager.getInstance().getThemeId());
				updateUiAfterThemeChange();
			}
		});

	}

	public byte[] readSprite() throws IOException {
		// The array is sized from the stored file length cast to int and then filled from the
		// file.
		int spriteLen = (int) HddStorage.getInstance().getFileLen(THEMES_PATH + '/' + SPRITE_FILE_NAME);
		byte[] data = new byte[spriteLen];
		Utils.readFile(THEMES_PATH + '/' + SPRITE_FILE_NAME, data);
		return data;
	}
}
