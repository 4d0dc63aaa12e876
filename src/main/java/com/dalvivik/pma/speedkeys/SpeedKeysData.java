package com.dalvivik.pma.speedkeys;

/**
 * Panels and buttons of the speed keys window. A subclass fills printer (with aPanel and aButton as
 * it builds them); the accessors below read printer. Panel and button positions are zero based.
 */
public abstract class SpeedKeysData
{
	protected PrinterInfo printer;

	protected PanelInfo aPanel;

	protected ButtonInfo aButton;

	public int getNumOfPanels()
	{
		return printer.getPanels().size();
	}

	public String GetPanelName(int panel)
	{
		return getPanel(panel).getName();
	}

	public int GetNumOfButtons(int panel)
	{
		return getPanel(panel).getButtons().size();
	}

	public String GetButtonLabel(int panel, int button)
	{
		return getButton(panel, button).getLabel();
	}

	public String GetInchesMenu(int panel, int button)
	{
		return getButton(panel, button).getInchesMenu();
	}

	public String GetmmMenu(int panel, int button)
	{
		return getButton(panel, button).getmmMenu();
	}

	private PanelInfo getPanel(int panel)
	{
		return (PanelInfo) printer.getPanels().get(panel);
	}

	private ButtonInfo getButton(int panel, int button)
	{
		return (ButtonInfo) getPanel(panel).getButtons().get(button);
	}
}
