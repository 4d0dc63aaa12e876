package com.dalvivik.pma.components;

import com.dalvivik.pma.util.PpmUtils;

import java.util.Vector;

//
// Description
//    A Status Monitor table row as this version names it: the same thing as
//    StatusJob, whose members (column names and widths, choices, values,
//    init, close, remove) it keeps. A bad cell value is a ValidationException.
//
abstract public class ConfigItem extends StatusJob {

  //
  // An improperly formatted value in a column; the codes are StatusJob's
  //
  public class ValidationException extends StatusJobException {
    public ValidationException(int type, String value) {
      super(type, value);
    }
  }

  //
  // Set the values of this row from a vector
  //
  abstract public void setValues(Vector vector) throws ValidationException;

  public void validateValue(String ipAddr, int failureCode) throws ValidationException {
    if (PpmUtils.checkInternetAddress(ipAddr) == false) {
      throw new ValidationException(failureCode, ipAddr);
    }
  }
}
