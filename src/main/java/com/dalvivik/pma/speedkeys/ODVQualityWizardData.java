/*
 * Holds the label texts and numeric spin-box settings used to build an ODVQualityWizardBase panel,
 * all stored as strings. Callers fill it through the public setters. ODVQualityWizardBase.init
 * reads it through the package-private getters and turns the numeric fields into ints with
 * Integer.parseInt. Those numeric fields must therefore hold integer text before init runs,
 * because the empty-string defaults would throw NumberFormatException. The class is abstract, so
 * only a subclass can be instantiated.
 */
package com.dalvivik.pma.speedkeys;

/**
 * The ODVQualityWizardData class contains the data used to build an
 * ODVQualityWizardBase panel.
 * 
 */

public abstract class ODVQualityWizardData {

	/*
	 * ODV panel data attributes
	 */
	public String intensityMenu = "";
	/**
	 * Unlike the fields below, these two are public and have no accessors; ODVQWprint reads them
	 * directly.
	 */
	public String speedMenu = "";
	
	protected String intensityLine1 = "";
	protected String intensityLine2 = "";
	/**
	 * The minimum, maximum, decimal-places, increment and current fields are numeric text. init
	 * parses each one and passes it to the matching PmaSpinBox setter.
	 */
	protected String intensityMinimum = "";
	protected String intensityMaximum = "";
	protected String intensityDecimalPlaces = "";
	protected String intensityIncrement = "";
	/**
	 * Parsed into the panel's initial intensity. Cancel, or any other non-test, non-OK action,
	 * resets the spin box to this value and passes it to restoreSettings.
	 */
	protected String intensityCurrent = "";


	protected String speedLine1 = "";
	protected String speedLine2 = "";
	protected String speedMinimum = "";
	protected String speedMaximum = "";
	protected String speedDecimalPlaces = "";
	protected String speedIncrement = "";
	/**
	 * Plays the same role for speed as intensityCurrent does for intensity: it is the starting
	 * value and the value restored on cancel.
	 */
	protected String speedCurrent = "";
	
	protected String panelTitle = "";
	/**
	 * Labels for the two test-print buttons. The first button calls applySettings with barcode
	 * value 1 and the second with 2, each using the current spin-box values.
	 */
	protected String testPrint = "";
	protected String testPrint2 = "";
	/**
	 * The OK button is recognised by its action command "ok", which is set separately, so this
	 * text can be anything.
	 */
	protected String okButton = "";
	/**
	 * The Cancel button gets no explicit action command, so Swing uses its label as the command. A
	 * cancel text of exactly "ok" would be handled as OK.
	 */
	protected String cancelButton = "";
	/**
	 * These two strings fill column 0 of the panel's results table, rows 0 and 1. Column 1 of
	 * those rows shows "Saving settings ...", then "Done", when OK is pressed.
	 */
	protected String barcodeSettings = "";
	protected String barcodeStatus = "";

	/**
	 * set/get intensity Line 1
	 */

	public void setIntensityLine1(String line1) {
		intensityLine1 = line1;
	}

	/**
	 * Getters have package access, so only classes in this package, such as the wizard base, can
	 * read the values back.
	 */
	String getIntensityLine1() {
		return intensityLine1;
	}

	/**
	 * set/get intensity Line 2
	 */

	public void setIntensityLine2(String line2) {
		intensityLine2 = line2;
	}

	String getIntensityLine2() {
		return intensityLine2;
	}

	/**
	 * set/get intensity minimum
	 */

	public void setIntensityMinimum(String min) {
		intensityMinimum = min;
	}

	String getIntensityMinimum() {
		return intensityMinimum;
	}

	/**
	 * set/get intensity maximum
	 */

	public void setIntensityMaximum(String max) {
		intensityMaximum = max;
	}

	String getIntensityMaximum() {
		return intensityMaximum;
	}
	
	/**
	 * set/get intensity decimal places
	 */

	public void setIntensityDecPlaces(String deciPlace) {
		intensityDecimalPlaces = deciPlace;
	}

	String getIntensityDecPlaces() {
		return intensityDecimalPlaces;
	}

	/**
	 * set/get intensity increment
	 */

	public void setIntensityIncrement(String inc) {
		intensityIncrement = inc;
	}

	String getIntensityIncrement() {
		return intensityIncrement;
	}

	/**
	 * set/get intensity current
	 */

	public void setIntensityCurrent(String current) {
		intensityCurrent = current;
	}

	String getIntensityCurrent() {
		return intensityCurrent;
	}


	/**
	 * set/get Speed Line 1
	 */

	public void setSpeedLine1(String line1) {
		speedLine1 = line1;
	}

	String getSpeedLine1() {
		return speedLine1;
	}

	/**
	 * set/get speed Line 2
	 */

	public void setSpeedLine2(String line2) {
		speedLine2 = line2;
	}

	String getSpeedLine2() {
		return speedLine2;
	}

	/**
	 * set/get speed minimum
	 */

	public void setSpeedMinimum(String min) {
		speedMinimum = min;
	}

	String getSpeedMinimum() {
		return speedMinimum;
	}

	/**
	 * set/get speed maximum
	 */

	public void setSpeedMaximum(String max) {
		speedMaximum = max;
	}

	String getSpeedMaximum() {
		return speedMaximum;
	}
	
	/**
	 * set/get speed decimal places
	 */

	public void setSpeedDecPlaces(String deciPlace) {
		speedDecimalPlaces = deciPlace;
	}

	String getSpeedDecPlaces() {
		return speedDecimalPlaces;
	}

	/**
	 * set/get speed increment
	 */

	public void setSpeedIncrement(String inc) {
		speedIncrement = inc;
	}

	String getSpeedIncrement() {
		return speedIncrement;
	}

	/**
	 * set/get speed current
	 */

	public void setSpeedCurrent(String current) {
		speedCurrent = current;
	}

	String getSpeedCurrent() {
		return speedCurrent;
	}
	
	/**
	 * set/get panel title
	 */

	public void setTitle(String title) {
		panelTitle = title;
	}

	String getTitle() {
		return panelTitle;
	}
	
	/**
	 * set/get test print button
	 */

	public void setTestPrint(String tstPrt) {
		testPrint = tstPrt;
	}

	String getTestPrint() {
		return testPrint;
	}
	
	/**
	 * set/get test print button 2
	 */

	public void setTestPrint2(String tstPrt2) {
		testPrint2 = tstPrt2;
	}

	String getTestPrint2() {
		return testPrint2;
	}

	/**
	 * set/get ok button
	 */

	public void setOkText(String ok) {
		okButton = ok;
	}

	String getOkText() {
		return okButton;
	}
	
	/**
	 * set/get cancel button
	 */

	public void setCancelText(String cancel) {
		cancelButton = cancel;
	}

	String getCancelText() {
		return cancelButton;
	}
	
	/**
	 * set/get barcode settings title
	 */

	public void setBarcodeSettings(String settings) {
		barcodeSettings = settings;
	}

	String getBarcodeSettings() {
		return barcodeSettings;
	}
	
	/**
	 * set/get barcode settings status
	 */

	public void setBarcodeStatus(String status) {
		barcodeStatus = status;
	}

	String getBarcodeStatus() {
		return barcodeStatus;
	}

	/**
	 * Writes every field to standard output, one labelled line each, in the order the panel uses
	 * them. The two menu fields come last.
	 */
	public void ODVQWprint() {

		System.out.println("ODV Intensity Line 1 = " + getIntensityLine1());
		System.out.println("ODV Intensity Line 2 = " + getIntensityLine2());
		System.out.println("ODV Intensity Minimum = " + getIntensityMinimum());
		System.out.println("ODV Intensity Maximum = " + getIntensityMaximum());
		System.out.println("ODV Intensity Decimal Places = " + getIntensityDecPlaces());
		System.out.println("ODV Intensity Increment = " + getIntensityIncrement());
		System.out.println("ODV Intensity Current = " + getIntensityCurrent());
		System.out.println("ODV Speed Line 1 = " + getSpeedLine1());
		System.out.println("ODV Speed Line 2 = " + getSpeedLine2());
		System.out.println("ODV Speed Minimum = " + getSpeedMinimum());
		System.out.println("ODV Speed Maximum = " + getSpeedMaximum());
		System.out.println("ODV Speed Decimal Places = " + getSpeedDecPlaces());
		System.out.println("ODV Speed Increment = " + getSpeedIncrement());
		System.out.println("ODV Speed Current = " + getSpeedCurrent());
		System.out.println("ODV panel title = " + getTitle());
		System.out.println("ODV panel test print button = " + getTestPrint());
		System.out.println("ODV panel test print button 2 = " + getTestPrint2());
		System.out.println("ODV panel OK = " + getOkText());
		System.out.println("ODV panel Cancel = " + getCancelText());
		System.out.println("ODV panel Barcode Settings = " + getBarcodeSettings());
		System.out.println("ODV panel Barcode Status = " + getBarcodeStatus());
		System.out.println("Print Intensity menu = " + intensityMenu);
		System.out.println("Speed Menu = " + speedMenu);

	}
}
