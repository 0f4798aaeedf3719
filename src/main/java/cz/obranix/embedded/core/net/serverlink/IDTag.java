/*
 * Holds one identification read: the id bytes, the read time, a sequence number, a bit set of FLG_
 * values and the extended id bytes.
 */
package cz.obranix.embedded.core.net.serverlink;

import cz.obranix.embedded.core.Utils;

public class IDTag {

  public static final int FLG_PIN = 0x01;
  public static final int FLG_DEV_1 = 0x02;
  public static final int FLG_EXTENDED = 0x04;
  public static final int FLG_TEXT = 0x08;

  public static final int FLG_NAME_PASSWD = 0x80;
  public static final int FLG_CARD_PIN = 0x200;
  public static final int FLG_CARD_PASSWD = 0x400;

  public byte[] id;
  public int readTime;
  public int seqNum;
  public int flags;
  public byte[] extId;
  
  /**
   * Starts with an eight-byte id and an empty extended id, so neither array is null.
   */
  public IDTag() {
    id = new byte[8];
    extId = new byte[0];
  }
  
  public IDTag(IDTag o) {
    id = Utils.duplicate(o.id);
    readTime = o.readTime;
    seqNum = o.seqNum;
    flags = o.flags;
    extId = Utils.duplicate(o.extId);
  }
  
}
