/*
 * Integer codes for a resource download state, held per type by ResourcesManager.
 */
package cz.obranix.embedded.core;

public abstract class ResourceState {
	public static final int INIT = 0;
	public static final int FAILED = 1;
	public static final int NOT_FOUND = 2;
	public static final int DOWNLOADED = 3;

	private ResourceState() {
		
	}
}
