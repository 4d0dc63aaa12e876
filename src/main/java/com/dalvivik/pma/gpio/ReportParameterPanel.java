package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Send report: the report, its destination and the destination parameter (display time in ms
 * for the LCD and graphic panel, channel for the network destinations).
 */
class ReportParameterPanel extends ParameterPanel {

	private JComboBox jcbReport;

	private JComboBox jcbDestination;

	private GpioSpinBox gsbParam = new GpioSpinBox(0L, 0L, 0xFFFFFFFFL);

	public boolean init(GpioAction action) {
		gpioAction = action;
		ReportAction ra = (ReportAction) action;
		init("reportSettings");
		Vector reports = GpioProperties.getEntityContainer(CommonConstants.ENTITY_REPORT);
		jcbReport = new JComboBox(reports);
		jcbDestination = new JComboBox(ReportAction.GET_DESTINATIONS());
		add(new JLabel(resources.getLabel("report")), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		add(jcbReport, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		add(new JLabel(resources.getLabel("destination")), new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		add(jcbDestination, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		add(new JLabel(resources.getLabel("parameter")), new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		add(gsbParam, new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		GpioBaseEntity report = GpioProperties.getEntity(ra.getReportID(), reports);
		if (report != null) {
			jcbReport.setSelectedItem(report);
		}
		int index = com.dalvivik.pma.util.KeyString.GET_INDEX(ReportAction.GET_DESTINATIONS(), new Integer(ra.getDestinationID()));
		if (index >= 0) {
			jcbDestination.setSelectedIndex(index);
		}
		gsbParam.setValue(((Number) ra.getParamData()).longValue());
		return true;
	}

	public GpioAction getAction() {
		ReportAction action = new ReportAction();
		GpioBaseEntity report = (GpioBaseEntity) jcbReport.getSelectedItem();
		if (report != null) {
			action.setReportID(report.getId());
		}
		com.dalvivik.pma.util.KeyString destination = (com.dalvivik.pma.util.KeyString) jcbDestination.getSelectedItem();
		if (destination != null) {
			action.setDestinationID(((Number) destination.getKey()).intValue());
		}
		action.setParamData(new Long(gsbParam.getLongValue()));
		return action;
	}
}
