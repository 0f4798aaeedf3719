/*
 * Defines the source and destination type codes 0 to 7 and maps each one to its constant's name
 * for output.
 */
package cz.obranix.embedded.core.session.job;

/**
 * Entry types for Print job source/destination.
 */
public class SrcDst
{

  public static final int OTHER = 0;
  public static final int SCANNER = 1;
  public static final int PRINTER = 2;
  public static final int FAX = 3;
  public static final int REPORT = 4;
  public static final int HOST = 5;
  public static final int BOX = 6;
  public static final int FAX_BOX = 7;

  public static String toString(int srcDstType)
  {
    switch (srcDstType)
    {
      case SrcDst.OTHER :
        return "OTHER";
      case SrcDst.SCANNER :
        return "SCANNER";
      case SrcDst.PRINTER :
        return "PRINTER";
      case SrcDst.FAX :
        return "FAX";
      case SrcDst.REPORT :
        return "REPORT";
      case SrcDst.HOST :
        return "HOST";
      case SrcDst.BOX :
        return "BOX";
      case SrcDst.FAX_BOX :
        return "FAX_BOX";
      // Codes outside 0 to 7 print as OTHER, the same text as code 0, so the output cannot tell
      // them apart.
      default:
        return "OTHER";
    }
  }

}
