/*
 * Holds the header fields of one file, plus a selection flag and read-only and hidden attributes.
 * Defaults are empty text, one page, one copy, size and rows of zero, and version 1. The setters
 * for text and counts keep the old value unchanged when the new one is too large.
 */
package com.dalvivik.pma.components;

// This class contains file header information

public class FileHeaderInfo {

   private String fileName = "";
   private String description = "";
   private int pageCount = 1;
   private int copyCount = 1;
   private int fileSize = 0;
   private int rowCount = 0;
   private boolean selected = false;

   // file attribute information
   private boolean readOnly = false;
   private boolean hidden = false;
   private int version = 1;

   /**
    * Upper limits checked by the setters: text longer than 256 characters, page or copy counts
    * above 9999, and size or row counts above 99999 are ignored. There is no lower bound, so
    * negative numbers are stored as given.
    */
   final static int MAX_TEXT_LENGTH = 256;
   final static int MAX_SMALL_VALUE = 9999;
   final static int MAX_LARGE_VALUE = 99999;

   public FileHeaderInfo() {
   }

   public String getFileName() {
      return fileName;
   }

   public void setFileName(String file) {
      // A null name throws NullPointerException from length(); the same holds for setDescription.
      if (file.length() <= MAX_TEXT_LENGTH)
         fileName = file;
   }

   public int getPageCount() {
      return pageCount;
   }

   public void setPageCount(int value) {
      if (value <= MAX_SMALL_VALUE)
         pageCount = value;
   }

   public int getFileSize() {
      return fileSize;
   }

   public void setFileSize(int value) {
      if (value <= MAX_LARGE_VALUE)
         fileSize = value;
   }

   public boolean isSelected() {
      return selected;
   }

   public void setSelected(boolean value) {
      selected = value;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String comment) {
      if (comment.length() <= MAX_TEXT_LENGTH)
         description = comment;
   }

   public int getCopyCount() {
      return copyCount;
   }

   public void setCopyCount(int value) {
      if (value <= MAX_SMALL_VALUE)
         copyCount = value;
   }

   public int getRowCount() {
      return rowCount;
   }

   public void setRowCount(int value) {
      if (value <= MAX_LARGE_VALUE)
         rowCount = value;
   }

   public boolean isReadOnly() {
      return readOnly;
   }

   public void setReadOnly(boolean value) {
      readOnly = value;
   }

   public boolean isHidden() {
      return hidden;
   }

   public void setHidden(boolean value) {
      hidden = value;
   }

   public int getVersion() {
      return version;
   }

   /**
    * Returns the same field as getVersion.
    */
   public int getVersionNumber() {
      return version;
   }

   public void setVersion(int newVersion) {
      version = newVersion;
   }

}
