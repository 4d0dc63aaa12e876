package com.dalvivik.pma.components;

/**
  * This class contains the information maintained for each printer.
  */
public class PrinterInfo {

   protected String printerId = null;
   protected String family = null;
   protected String vendor = null;
   protected String description = null;
   protected String serialNumber = null;
   protected String firmware = null;
   protected String model = null;
   protected String location = null;
   protected String status = null;
   protected String displayName = null;

   /**
     * Retrieve the object name in the form it should be displayed.
     *
     * @return String that represents this object.
     */
   public String toString() {
      // Returns null until setDisplayName is called, and list views that call toString get that
      // null.
      return displayName;
   }

   public String getPrinterId() {
      return printerId;
   }

   public String getFamily() {
      return family;
   }

   public String getVendor() {
      return vendor;
   }

   public String getDescription() {
      return description;
   }

   public String getSerialNumber() {
      return serialNumber;
   }

   public String getFirmware() {
      return firmware;
   }

   public String getModel() {
      return model;
   }

   public String getLocation() {
      return location;
   }

   public String getStatus() {
      return status;
   }

   /**
     * Set the internal value of the object name.
     *
     * @param name New label name to be assigned
     */
   public void setDisplayName(String name) {
      displayName = name;
   }

   public void setPrinterId(String value) {
      printerId = value;
   }

   public void setFamily(String value) {
      family = value;
   }

   public void setVendor(String value) {
      vendor = value;
   }

   public void setDescription(String value) {
      description = value;
   }

   public void setSerialNumber(String value) {
      serialNumber = value;
   }

   public void setFirmware(String value) {
      firmware = value;
   }

   public void setModel(String value) {
      model = value;
   }

   public void setLocation(String value) {
      location = value;
   }

   public void setStatus(String value) {
      status = value;
   }

}
