/*
 * Defines integer page-format codes 0 to 12, with -1 for unknown, and converts them to and from
 * the other forms jobs use: scan-parameter codes, text names, sheet sizes in millimetres and
 * server counter indexes. Each converter is a static switch or if-chain with no shared state. Most
 * return -1 for unmatched input, while toServerIndex and toString fall back to OTHER1's index and
 * name. The boolean helpers sort formats into size groups for the rotation, two-click and
 * big-sheet rules.
 */
package cz.obranix.embedded.core.session.job;

import cz.obranix.embedded.core.Utils;

import java.util.Locale;

public class PageFormat
{

  /**
   * The private constructor keeps callers on the static members; no instance is ever created.
   */
  private PageFormat()
  {
  }
  /**
   * The codes run consecutively from 0, and isValid depends on that by checking a range instead of
   * each value.
   */
  public static final int A3 = 0;
  public static final int A4 = 1;
  public static final int A5 = 2;
  public static final int B4 = 3;
  public static final int B5 = 4;
  public static final int FOLIO = 5;
  public static final int LEDGER = 6;
  public static final int LEGAL = 7;
  public static final int LETTER = 8;
  public static final int STATEMENT = 9;
  public static final int OTHER1 = 10;
  public static final int OTHER2 = 11;
  public static final int OFICIO_II = 12;
  /**
   * FORMATS_END is one past the last real code, so a new format must take its place and this bound
   * must move up.
   */
  public static final int FORMATS_END = 13;
  /**
   * OTHER1 and OTHER2 appear in both regional lists, while OFICIO_II appears only in the US list.
   */
  public static final int[] euro =
  {
    A3, A4, A5, B4, B5, OTHER1, OTHER2
  };
  public static final int[] us =
  {
    FOLIO, LEDGER, LEGAL, LETTER, STATEMENT, OTHER1, OTHER2, OFICIO_II
  };
  /**
   * UNKNOWN lies below the 0-based range, so isValid rejects it; the bare -1 results elsewhere in
   * this class are this same value.
   */
  public static final int UNKNOWN = -1;

  public static boolean canBeTwoClicks(int pageFormat)
  {
    // This is the same set as shouldForceRotation without LEGAL.
    return PageFormat.A3 == pageFormat || 
           PageFormat.LEDGER == pageFormat || 
           PageFormat.B4 == pageFormat || 
           PageFormat.OFICIO_II == pageFormat || 
           PageFormat.FOLIO == pageFormat;
  }

  /**
   * Converts the format as represented by scan <code>param_name</code> (for
   * paper size) value to PageFormat
   * 
   * @param scanParam value of the param_name parameter in jobdone scan
   * @return the matching PageFormat, or -1 for an unknown value
   */
  public static int fromIntScanParam(int scanParam)
  {
    switch (scanParam)
    {
      // Each format has two accepted codes that end in the same two digits, e.g. 1303 and 1903
      // both give A4.
      case 1302:
      case 1902:
        return A3;
      case 1303:
      case 1903:
        return A4;
      case 1304:
      case 1904:
        return A5;
      case 1306:
      case 1906:
        return B4;
      case 1307:
      case 1907:
        return B5;
      case 1309:
      case 1909:
        return FOLIO;
      case 1310:
      case 1910:
        return LEDGER;
      case 1311:
      case 1911:
        return LETTER;
      case 1312:
      case 1912:
        return LEGAL;
      case 1313:
      case 1913:
        return STATEMENT;
      // OFICIO_II has only one code, and no code yields OTHER1 or OTHER2.
      case 1314:
        return OFICIO_II;
      default:
      return -1;
    }
  }

  public static int parse(String pageFormat)
  {
    if (Utils.isNullOrEmpty(pageFormat))
    {
      return UNKNOWN;
    }

    // Matching ignores case and surrounding spaces, with a fixed English locale so the
    // upper-casing does not depend on the device locale, e.g. " letter " becomes LETTER.
    pageFormat = Utils.trim(pageFormat).toUpperCase(Locale.ENGLISH);

    // EURO
    if ("A3".equals(pageFormat))
    {
      return PageFormat.A3;
    }
    else if ("A4".equals(pageFormat))
    {
      return PageFormat.A4;
    }
    else if ("A5".equals(pageFormat))
    {
      return PageFormat.A5;
    }
    else if ("B4".equals(pageFormat))
    {
      return PageFormat.B4;
    }
    else if ("B5".equals(pageFormat))
    {
      return PageFormat.B5;
    }
    // US
    else if ("FOLIO".equals(pageFormat))
    {
      return PageFormat.FOLIO;
    }
    else if ("LEDGER".equals(pageFormat))
    {
      return PageFormat.LEDGER;
    }
    else if ("LEGAL".equals(pageFormat))
    {
      return PageFormat.LEGAL;
    }
    else if ("LETTER".equals(pageFormat))
    {
      return PageFormat.LETTER;
    }
    else if ("STATEMENT".equals(pageFormat))
    {
      return PageFormat.STATEMENT;
    }
    // OTHERS
    else if ("OTHER".equals(pageFormat))
    {
      // Bare OTHER is accepted as another name for OTHER1.
      return PageFormat.OTHER1;
    }
    else if ("OTHER1".equals(pageFormat))
    {
      return PageFormat.OTHER1;
    }
    else if ("OTHER2".equals(pageFormat))
    {
      return PageFormat.OTHER2;
    }
    else if ("OFICIO_II".equals(pageFormat))
    {
      return PageFormat.OFICIO_II;
    }
    else
    {
      return PageFormat.UNKNOWN;
    }
  }

  /**
   * Gets the page format matching the exact dimensions of a sheet, in either
   * orientation
   *
   * @param widthMilimeters one dimension of a sheet
   * @param heightMilimeters the other dimension of a sheet
   * @return the matching format, or -1 if the dimensions match no known format
   */
  public static int fromDimensions(int widthMilimeters, int heightMilimeters)
  {
    // Switching on the first value and testing the second covers both orientations, so 216x279 and
    // 279x216 both give LETTER. Only exact millimetre values match, e.g. 211x297 gives -1.
    switch (widthMilimeters)
    {
      case 148:
        return 210 == heightMilimeters ? A5 : -1;
      case 210:
        {
          if (297 == heightMilimeters)
          {
            return A4;
          }
          else if (330 == heightMilimeters)
          {
            return FOLIO;
          }
          else if (148 == heightMilimeters)
          {
            return A5;
          }
          return -1;
        }
      case 297:
        return 420 == heightMilimeters ? A3 : 210 == heightMilimeters ? A4 : -1;
      case 420:
        return 297 == heightMilimeters ? A3 : -1;
      case 250:
        return 353 == heightMilimeters ? B4 : 176 == heightMilimeters ? B5 : -1;
      case 364:
        return 257 == heightMilimeters ? B4 : -1;
      case 257:
        return 364 == heightMilimeters ? B4 : 182 == heightMilimeters ? B5 : -1;
      case 353:
        return 250 == heightMilimeters ? B4 : -1;
      case 176:
        return 250 == heightMilimeters ? B5 : -1;
      case 182:
        return 257 == heightMilimeters ? B5 : -1;
      case 330:
        // FOLIO accepts a 216 or a 210 short side here, matching the 210 and 216 cases that test
        // for 330.
        return 216 == heightMilimeters || 210 == heightMilimeters ? FOLIO : -1;
      case 432:
        return 279 == heightMilimeters ? LEDGER : -1;
      case 216:
        {
          if (279 == heightMilimeters)
          {
            return LETTER;
          }
          if (330 == heightMilimeters)
          {
            return FOLIO;
          }
          else if (356 == heightMilimeters)
          {
            return LEGAL;
          }
          else if (140 == heightMilimeters)
          {
            return STATEMENT;
          }
          return -1;
        }
      case 140:
      {
        if (216 == heightMilimeters)
        {
          return STATEMENT;
        }
        return -1;
      }
      case 279:
        return 216 == heightMilimeters ? LETTER : 432 == heightMilimeters ? LEDGER : -1;
      case 356:
        return 216 == heightMilimeters ? LEGAL : -1;
      default:
      {
        return -1;
      }
    }
  }

  public static boolean isBig(int pageFormat)
  {
    // This is narrower than the rotation and two-click sets, because FOLIO, LEGAL and OFICIO_II do
    // not count as big.
    return A3 == pageFormat || LEDGER == pageFormat || B4 == pageFormat;
  }

  public static boolean isValid(int pageFormat)
  {
    // Accepts 0 through 12; UNKNOWN and FORMATS_END both fail.
    return pageFormat >= A3 && pageFormat < FORMATS_END;
  }

  public static boolean shouldForceRotation(int pageFormat)
  {
    return PageFormat.A3 == pageFormat || 
           PageFormat.LEDGER == pageFormat || 
           PageFormat.B4 == pageFormat || 
           PageFormat.OFICIO_II == pageFormat || 
           PageFormat.LEGAL == pageFormat || 
           PageFormat.FOLIO == pageFormat;
  }

  public static int fromServerIndex(int typeIndex)
  {
    // This inverts toServerIndex for the eleven formats that have their own index. Index 7 comes
    // back as OTHER1, and OTHER2 and OFICIO_II have no index of their own.
    switch (typeIndex)
    {
      case 5:
        return PageFormat.A4;
      case 6:
        return PageFormat.A3;
      case 7:
        return PageFormat.OTHER1;
      case 14:
        return PageFormat.A5;
      case 15:
        return PageFormat.B4;
      case 16:
        return PageFormat.B5;
      case 17:
        return PageFormat.FOLIO;
      case 18:
        return PageFormat.LEDGER;
      case 19:
        return PageFormat.LEGAL;
      case 20:
        return PageFormat.LETTER;
      case 21:
        return PageFormat.STATEMENT;
      default:
        return PageFormat.UNKNOWN;
    }
  }

  public static int toServerIndex(int format)
  {
    switch (format)
    {
      case A3:
        return 6;
      case A4:
        return 5;
      case A5:
        return 14;
      case B4:
        return 15;
      case B5:
        return 16;
      case FOLIO:
        return 17;
      case LEDGER:
        return 18;
      case LEGAL:
        return 19;
      case LETTER:
        return 20;
      case STATEMENT:
        return 21;
      case OTHER1:
        return 7;
      // OTHER2, OFICIO_II, UNKNOWN and any other value share OTHER1's index 7, so the result is
      // always one of the indexes listed in this switch.
      default:
        return 7;
    }
  }
  
  public static String toString(int pageFormat)
  {
    switch (pageFormat)
    {
      case PageFormat.A3:
        return "A3";
      case PageFormat.A4:
        return "A4";
      case PageFormat.A5:
        return "A5";
      case PageFormat.B4:
        return "B4";
      case PageFormat.B5:
        return "B5";
      case PageFormat.FOLIO:
        return "Folio";
      case PageFormat.LEDGER:
        return "Ledger";
      case PageFormat.LEGAL:
        return "Legal";
      case PageFormat.LETTER:
        return "Letter";
      case PageFormat.STATEMENT:
        return "Statement";
      case PageFormat.OTHER1:
        return "Other1";
      case PageFormat.OTHER2:
        return "Other2";
      case PageFormat.OFICIO_II:
        return "Officio II";
      // UNKNOWN prints as a dash, while any other unlisted value prints as Other1.
      case PageFormat.UNKNOWN:
        return "-";
      default:
      {
        return "Other1";
      }
    }
  }
}
