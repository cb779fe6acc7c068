/*
 * Plain holder pairing two page numbers, pageUnder and pageOver.
 */
package cz.aldano.commons.common;

public class PagesMap {
  public Integer pageUnder;
  public Integer pageOver;
}
