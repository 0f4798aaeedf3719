/*
 * Tracks mount paths for two removable media slots, SD card and USB flash, and forwards every
 * UsbStorage file operation to an internal RicohStorage. updatePath records a slot's new path and
 * notifies the registered HasBeenMounted listeners with the old and new Media. selectDrive hands a
 * mounted slot's directory to the delegate. Readiness needs both a selected drive and a non-null
 * path for that slot. Clearing the selected slot with updatePath(type, null) therefore makes the
 * storage not ready without resetting the selection.
 */
package cz.obranix.embedded.ricoh.core;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.device.UsbStorage;
import cz.obranix.embedded.ricoh.listener.GenericState;
import cz.obranix.embedded.ricoh.listener.GenericStateManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RicohUsbStorage extends UsbStorage {
  public static final int NUMBER_OF_SLOTS = 2;
  public static final int SD_CARD_SLOT = 0;
  public static final int USB_FLASH_MEMORY = 1;

  private final String[] mountPath = new String[NUMBER_OF_SLOTS];
  private RicohStorage storage;
  /**
   * -1 means no drive has been selected yet.
   */
  private int selectedDrive = -1;

  public static RicohUsbStorage getInstance() {
    return (RicohUsbStorage) UsbStorage.instance;
  }

  public RicohUsbStorage() {
    // Anonymous subclass whose readiness depends on this object's selection and mount table rather
    // than on the delegate alone.
    storage = new RicohStorage() {
      @Override
      public boolean isReady() {
        // no drive selected yet
        return selectedDrive >= 0 && mountPath[selectedDrive] != null;
      }
    };
  }

  @Override
  public boolean isReady() {
    return storage.isReady();
  }

  public boolean isReady(int type) {
    // No bounds check: a type outside 0..1 throws ArrayIndexOutOfBoundsException.
    return mountPath[type] != null;
  }

  public interface HasBeenMounted extends GenericState<Media> {
  }

  /**
   * Static, so listeners are shared by every instance and get events from any of them.
   */
  private static final GenericStateManager<HasBeenMounted, Media> lManager = new GenericStateManager<>();

  public static void registerListener(HasBeenMounted listener) {
    lManager.registerListener(listener);
  }

  public static void removeListener(HasBeenMounted listener) {
    lManager.removeListener(listener);
  }

  public static class Media {
    public Media(int type, String path) {
      this.type = type;
      this.path = path;
    }

    public int type;
    public String path;
  }

  /**
   * eject carries the slot's previous path (null if it was empty) and mount carries the new one.
   */
  public static void invokeListeners(Media eject, Media mount) {
    lManager.invokeListeners(eject, mount);
  }

  public void updatePath(int type, String path) {
    // Only slots 0 and 1 are accepted. For example, type 2 is logged and ignored, and no listeners
    // fire.
    if(type < 0 || type > 1) {
      Logger.error("Unknown mediaType: " + type + ", " + path);
      return;
    }
    // The old path is captured before it is overwritten, so listeners see both. For example,
    // moving the USB slot from a path to null yields eject with that path and mount with null.
    final Media eject = new Media(type, this.mountPath[type]);
    mountPath[type] = path;
    final Media mount = new Media(type, path);
    invokeListeners(eject, mount);
  }

  public void selectDrive(int type) {
    // Selecting an empty slot throws, and an out-of-range type fails even earlier, on the array
    // index.
    if (mountPath[type] == null) {
      throw new RuntimeException("Invalid media type!");
    }
    selectedDrive = type;
    storage.setFilesDir(new File(mountPath[type]));
  }

  /**
   * This and the remaining overrides delegate unchanged with no readiness check of their own.
   * Behaviour before selectDrive is whatever RicohStorage does without a files directory.
   */
  @Override
  public boolean exists(String path) throws IOException {
    return storage.exists(path);
  }

  @Override
  public boolean isDir(String path) throws IOException {
    return storage.isDir(path);
  }

  @Override
  public String[] listDir(String path) throws IOException {
    return storage.listDir(path);
  }

  @Override
  public void deleteFile(String path) throws IOException {
    storage.deleteFile(path);
  }

  @Override
  public InputStream openRead(String path) throws IOException {
    return storage.openRead(path);
  }

  @Override
  public OutputStream openWrite(String path, boolean append) throws IOException {
    return storage.openWrite(path, append);
  }

  @Override
  public void rename(String pathFrom, String pathTo) throws IOException {
    storage.rename(pathFrom, pathTo);
  }

  @Override
  public long getFileLen(String path) throws IOException {
    return storage.getFileLen(path);
  }

  @Override
  public long getFreeSpace() throws IOException {
    return storage.getFreeSpace();
  }

  @Override
  public File getFile(String path) {
    return storage.getFile(path);
  }

  @Override
  public long getLastModified(String entry) throws IOException {
    return storage.getLastModified(entry);
  }

  @Override
  public void setLastModified(String entry, long lastModified) throws IOException {
    storage.setLastModified(entry, lastModified);
  }

  @Override
  public void mkDir(String path) throws IOException {
    storage.mkDir(path);
  }
}
