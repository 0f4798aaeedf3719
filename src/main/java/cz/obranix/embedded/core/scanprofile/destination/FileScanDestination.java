/*
 * Scan target that saves output to a file named by a directory and a file name, with an optional
 * listener to be told the saved file names.
 */
package cz.obranix.embedded.core.scanprofile.destination;

import cz.obranix.embedded.core.Utils;

public class FileScanDestination extends ScanDestination {
	
	/**
	 * Defines a listener for scan files postprocessing.
	 */
	public interface FileDestinationListener {
		public void onFilesSaved(String[] fileNames);
	}
	
	private final String fileName;
	private final String pathDir;
	private final FileDestinationListener callback;
	
	public FileScanDestination(String pathDir, String fileName) {
		this(pathDir, fileName, null);
	}
	
	public FileScanDestination(String pathDir, String fileName, FileDestinationListener callback) {
		// The target is always empty, so equality by type and target treats every file destination
		// as equal regardless of path.
		super(DstType.FILE, "");
		this.fileName = fileName;
		this.pathDir = pathDir;
		this.callback = callback;
	}

	public FileDestinationListener getCallback() {
		return callback;		
	}
	
	public String getFileName() {
		return fileName;
	}	
	
	public String getFullPath() {
		return Utils.combinePaths(pathDir, fileName);
	}	

	@Override
	public boolean isTargetValid() {
		/* Always taken as valid. */
		return true;
	}

}
