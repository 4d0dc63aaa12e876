package com.dalvivik.pma.applet;

import com.dalvivik.pma.cfg.ConfigProperties;

import java.util.StringTokenizer;

/**
 * ODV quality wizard data from the servlet's getInfo reply: three ';' records,
 * the intensity menu and the speed menu (label, second label, minimum, maximum,
 * decimals, increment, current value) and the texts (title, save, restore,
 * test print, settings row, status row), fields separated by ','.
 */
public class QualityWizardInfo extends ConfigProperties {

   public QualityWizardInfo(String info) {
      StringTokenizer records = new StringTokenizer(info, ";");
      StringTokenizer f = new StringTokenizer(records.nextToken(), ",");
      setIntensityLine1(f.nextToken());
      setIntensityLine2(f.nextToken());
      setIntensityMinimum(f.nextToken());
      setIntensityMaximum(f.nextToken());
      setIntensityDecimals(f.nextToken());
      setIntensityIncrement(f.nextToken());
      setIntensityCurrent(f.nextToken());
      f = new StringTokenizer(records.nextToken(), ",");
      setSpeedLine1(f.nextToken());
      setSpeedLine2(f.nextToken());
      setSpeedMinimum(f.nextToken());
      setSpeedMaximum(f.nextToken());
      setSpeedDecimals(f.nextToken());
      setSpeedIncrement(f.nextToken());
      setSpeedCurrent(f.nextToken());
      f = new StringTokenizer(records.nextToken(), ",");
      setPanelTitle(f.nextToken());
      setOkButton(f.nextToken());
      setCancelButton(f.nextToken());
      setTestPrintButton(f.nextToken());
      setBarcodeSettings(f.nextToken());
      setBarcodeStatus(f.nextToken());
   }
}
