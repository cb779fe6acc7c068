/*
 * Page range record ordered by ZIP alone: compareTo returns 1 when this ZIP is larger and -1 when
 * smaller, so sorting puts ascending ZIP values first. ZS1 to ZS4 start at 0.
 */
package cz.aldano.commons.common;

public class PagesZip implements Comparable {
  public Integer ZIP;
  public Integer from;
  public Integer to;

  public Integer ZS1 = 0;
  public Integer ZS2 = 0;
  public Integer ZS3 = 0;
  public Integer ZS4 = 0;

  @Override
  public int compareTo(Object o) {
    PagesZip pz = (PagesZip)o;
    if(pz.ZIP<ZIP)
      return 1;
    else if(pz.ZIP==ZIP)
      return 0;
    else if(pz.ZIP>ZIP)
      return -1;

    return 0;
  }
}
