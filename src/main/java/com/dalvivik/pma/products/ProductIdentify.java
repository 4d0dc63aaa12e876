package com.dalvivik.pma.products;

/**
 * Names the running product for about windows and backup notes. Its info
 * lines and splash image are those of the product version, with toString()
 * as the first line, so a tool can name itself by overriding toString().
 */
public class ProductIdentify extends ProductInfo {

  private PmaProductVersion version;

  public ProductIdentify() {
    this(new PmaProductVersion(PmaProductVersion.PRODUCT_ADMIN));
  }

  public ProductIdentify(PmaProductVersion version) {
    this.version = version;
  }

  public PmaProductVersion getProductVersion() {
    return version;
  }

  public String[] getInfoLines() {
    String[] splash = version.getSplashText();
    String[] lines = new String[Math.max(splash.length, 1)];
    System.arraycopy(splash, 0, lines, 0, splash.length);
    lines[0] = toString();
    return lines;
  }

  public String getImagePath() {
    return version.getSplashImageName();
  }

  public String toString() {
    return version.getApplicTitle();
  }
}
