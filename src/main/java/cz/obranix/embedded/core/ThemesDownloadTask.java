/*
 * Asynchronous task whose payload makes the given ThemesManager download the theme id that
 * PropManager's singleton reports when the payload runs, not when the task is built.
 */
package cz.obranix.embedded.core;

public final class ThemesDownloadTask implements Utils.AsyncRunnable
{
	public final ThemesManager themesManager;

	public ThemesDownloadTask (ThemesManager newThemesManager)
		{ themesManager = newThemesManager; }
	
	@Override
	public final void payload ()
		{ themesManager.download (PropManager.getInstance ().getThemeId ()); }
}
