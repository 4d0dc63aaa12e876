/*
 * Builds a simulated printer operator panel on a Swing root pane's layered pane and runs its alarm
 * and status blinking. The first two configuration bytes are the model and variant digits, and
 * every layout choice below depends on them. After construction, buildLayout draws the frames and
 * the text indicator, then places the online and alarm LEDs and the enable button and resizes the
 * panel, then parses the remaining tab- or 0x06-separated items into buttons and slot panels.
 * Commands from built controls (through the two anonymous owners) and from the pending-bit batch
 * reach the abstract sendCommand, and sizes reach resize. One listener serves the poll timer,
 * which blinks faulted slots and the cursor and beeps on a fault, the blink timer, which drives
 * the alarm LED, and the enable button, which cancels the alarm.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.SoftBevelBorder;

import com.dalvivik.pma.util.HexFormatter;
import com.dalvivik.pma.util.ResourceUiFactory;

/**
 * Base class for the printer operator panel layouts.
 */
public
abstract class AbstractPanel
	implements
		ActionListener
{
	// Resource manager
	public static ResourceUiFactory	 resources = null;

	/**
	 * Loads the shared resource bundle once, when the class loads. If it is missing, the message
	 * is printed and resources stays null, so every later getString or getIcon call in the layout
	 * methods relies on the bundle being found.
	 */
	static
	{
		resources = null;
		try
		{
			resources = new ResourceUiFactory( 'e', "com.dalvivik.pma.resources.OpPanel" );
		}
		catch( MissingResourceException e )
		{
			System.out.println( "Resource file not found" + e );
		}
	}

	//-------------------------------------------------------------------------
	// Constants
	//-------------------------------------------------------------------------
	// Printer Models
	public static final int MODE_DEFAULT        = 0;
	public static final int MODE_ONE            = 1;
	public static final int MODE_TWO            = 2;
	public static final int MODE_THREE          = 3;
	public static final int MODE_FOUR           = 4;
	public static final int MODE_FIVE           = 5;
	public static final int MODE_SIX            = 6;
	public static final int MODE_SEVEN          = 7;
	public static final int MODE_EIGHT          = 8;

	// This panel layout variants
	public static final int VARIANT_STANDARD     = 0;
	public static final int VARIANT_WIDE         = 1;

	// Constants
	public static final int	OUTPUT_OFFSET   = 8;
	/**
	 * Slot index ranges: labels use their own index and outputs are shifted by OUTPUT_OFFSET, so
	 * output 0 lands in slot 8 and output 3 in slot 11. SECTION_COUNT (12) is how many slots
	 * pollStatus scans, and CONTROL_INDEX 13 and FOOTER_INDEX 14 follow it, all below SLOT_COUNT
	 * 16.
	 */
	public static final int	SECTION_COUNT   = OUTPUT_OFFSET + 4;
	public static final int	CONTROL_INDEX   = SECTION_COUNT + 1;
	public static final int	FOOTER_INDEX    = CONTROL_INDEX + 1;

	// panel states
	public static final int	STATE_IDLE      = 0;
	public static final int	STATE_ACTIVE    = 1;
	public static final int	STATE_FAULT     = 2;

	// standard panel size
	public static final int	PANEL_WIDTH     = 640;
	public static final int	SMALL_HEIGHT    = 253;

	// narrow panel size (Model 3)
	public static final int	NARROW_WIDTH    = 205;
	public static final int	TALL_HEIGHT     = 580;

	// Number of slots
	public static final int	SLOT_COUNT      = 16;

	// Number of separators
	public static final int	SEPARATOR_COUNT = 4;

	// The text display.
	protected TextDisplay	indicator     = null;

	/**
	 * Layer for frames and separators, ten below the default layer so that controls added without
	 * a constraint are drawn above them. It is an Integer so that JLayeredPane.add(Component,
	 * Object) reads it as a layer rather than as a child index.
	 */
	public
		Integer	panelLayer	= new Integer(JLayeredPane.DEFAULT_LAYER.intValue() - 10);

	//-------------------------------------------------------------------------
	// Data members
	//-------------------------------------------------------------------------

	public JButton	enableButton;

	// Layered pane of the container
	private JLayeredPane	layers = null;

	/**
	 * Digits taken from config bytes 0 and 1; for example, a config starting "31" gives model 3
	 * and variant 1. Every layout switch reads these.
	 */
	private int	model;
	private int	variant;

	// Status indicator panels
	private JPanel	alarmPanel		= new JPanel();
	/**
	 * The two LED squares: alarmPanel is dark red when idle and blinks bright red during an alarm,
	 * and readyPanel is dark green offline and bright green online.
	 */
	private JPanel	readyPanel		= new JPanel();

	// Online state
	public boolean	online          = false;

	// Alarm blinking
	public Timer	blinkTimer        = new Timer(300, this);

	// Status polling
	public Timer	pollTimer         = new Timer(500, this);

	/**
	 * Counts blink-timer ticks since resetAndEnable. The first four ticks beep, and its parity
	 * picks the alarm LED colour.
	 */
	private int	beepCount     = 0;
	/**
	 * Counts fault beeps in pollStatus. A value of 1 keeps the fault blinking for one more beep
	 * even after state leaves STATE_FAULT, and it is cleared when blinking stops.
	 */
	private int	errorCount    = 0;

	/**
	 * Label slots use their own index and output slots use index plus OUTPUT_OFFSET. Entries stay
	 * null until createComponents fills them.
	 */
	public StatefulPanel[]	slots  = new StatefulPanel[SLOT_COUNT];

	/**
	 * Blink phase for pollStatus. It flips on every tick that blinked something and is reset to
	 * true when blinking stops, so a new blink starts in the on and beep phase.
	 */
	private boolean	phase         = true;

	// Panel state
	public int	state           = STATE_IDLE;
	// Cleared for Model 7, which ignores setState
	private boolean	stateWritable   = true;

	/**
	 * Buttons whose command bits addPending merged into pendingMask. The first pendingCount
	 * entries are live, and flushPending resets their background and empties the list.
	 */
	private RepeatButton[]	pending   = new RepeatButton[SLOT_COUNT];
	private int	pendingCount      = 0;
	private int	pendingMask       = 0;

	private RootPaneContainer	container   = null;
	/**
	 * Raw configuration: bytes 0 and 1 are the model and variant digits, and the rest is the item
	 * list that createComponents parses.
	 */
	private byte[]	config        = null;

	// The built buttons and slots take a ConfigDialog or OperatorPanel2 owner; both hand commands
	// and sizes back to this panel.
	private ConfigDialog	owner;
	private OperatorPanel2	buttonOwner;

	//--------------------------------------------------------------------------
	// Construction - load the specified panel configuration.
	// Note that no visual representation yet exists.
	//--------------------------------------------------------------------------
	public AbstractPanel( RootPaneContainer container, byte[] panelConfig )
	{
		// Retain reference to container
		this.container = container;

		// Use the container's layered pane
		layers = container.getLayeredPane();

		// Retain the configuration
		config = panelConfig;
		// Subtracting '0' maps the digit bytes '0' to '9' to 0 to 9; any other byte gives a value
		// no named model case matches. The config must hold at least two bytes.
		model = config[0] - '0'; // Convert to integer
		variant = config[1]-'0';

		// The anonymous owners route control callbacks back here: showCode and setPanelSize from
		// the ConfigDialog owner, and sendCommand and resize from the OperatorPanel2 owner, all
		// end in this panel's abstract sendCommand and resize.
		owner = new ConfigDialog( container, panelConfig ) {
			public void showCode( String code ) { sendCommand( code ); }
			public void setPanelSize( Dimension size ) { resize( size ); }
		};
		buttonOwner = new OperatorPanel2( container, panelConfig ) {
			// The AbstractPanel.this qualifier is needed because an unqualified call would resolve
			// to this anonymous class's own sendCommand and recurse forever; the same holds for
			// resize below.
			public void sendCommand( String code ) { AbstractPanel.this.sendCommand( code ); }
			public void resize( Dimension size ) { AbstractPanel.this.resize( size ); }
		};

	} // constructor

	//--------------------------------------------------------------------------
	// Build the user interface
	//--------------------------------------------------------------------------
	public void buildLayout()
	{
		// Order matters. layoutFrames creates the indicator and clears stateWritable for model 7.
		// layoutControls resizes the panel and places the LEDs and enable button that setDisabled
		// and resetAndEnable use. createComponents fills the slots that pollStatus scans.
		layoutFrames();
		layoutControls();
		createComponents();
	}

	//--------------------------------------------------------------------------
	// Provide access to this panel's printer model number.
	//--------------------------------------------------------------------------
	public int getModel()
	{
		return model;
	}

	//--------------------------------------------------------------------------
	// Returns the configuration as a String.
	//--------------------------------------------------------------------------
	public String getConfigText()
	{
		// Uses the platform default charset and includes the two leading model and variant bytes.
		return new String( config );
	}

	//--------------------------------------------------------------------------
	// Returns the JLayeredPane reference, for adding/removing constituent
	// User Interface elements.
	//--------------------------------------------------------------------------
	public JLayeredPane getLayers()
	{
		return layers;
	}

	//--------------------------------------------------------------------------
	// Panel state
	//--------------------------------------------------------------------------
	public void setState( int newState )
	{
		// Allow only panels with a real state var to change
		if( stateWritable )
		{
			// Ignored once layoutFrames has cleared stateWritable for model 7, so such a panel
			// keeps whatever state it already had.
			state = newState;
		}
	}

	//--------------------------------------------------------------------------
	// Returns the panel state
	//--------------------------------------------------------------------------
	public int getState()
	{
		return state;
	}

	//--------------------------------------------------------------------------
	// Start status polling
	//--------------------------------------------------------------------------
	public void startPolling()
	{
		// Starts the timer only when it is idle. pollStatus stops it again once nothing is left to
		// blink, so this must be called for each new fault or cursor blink.
		if( !pollTimer.isRunning() )
		{
			pollTimer.start();
		}
	}

	//--------------------------------------------------------------------------
	// Provide access to this panel's variant.
	//--------------------------------------------------------------------------
	public int getVariant()
	{

		return variant;
	}

	//--------------------------------------------------------------------------
	// Stop the timers
	//--------------------------------------------------------------------------
	public void stopTimers()
	{
		// Stops both timers. Afterwards, startPolling or resetAndEnable is needed to start them
		// again.
		pollTimer.stop();
		blinkTimer.stop();
	}

	// Hook for subclasses; does nothing by default
	public void onIndicatorChanged( TextDisplay display )
	{
	}

	// Hook for subclasses; does nothing by default
	public void onIndicatorSet( TextDisplay disp )
	{
	}

	// Sends a command string
	public abstract void sendCommand( String command );

	// Resizes the panel to the given size
	public abstract void resize( Dimension size );

	//--------------------------------------------------------------------------
	// Panel frames
	//--------------------------------------------------------------------------
	public void layoutFrames()
	{
		// Only the wide-variant model 0 branch fills any of these, using the first three entries.
		JSeparator[] separators = new JSeparator[SEPARATOR_COUNT];

		// Each case places the text indicator on the default layer and its frames on panelLayer
		// beneath it. A model outside 0 to 8 gets nothing and leaves indicator null.
		switch( model )
		{
			// Model 3 is the narrow, tall panel: a raised upper frame and a lowered lower frame
			// stacked vertically, both 190 wide so they fit inside NARROW_WIDTH 205.
			case MODE_THREE:
			{

				JPanel pnl   = new JPanel();

				pnl.setBorder( new SoftBevelBorder( SoftBevelBorder.RAISED ) );
				pnl.setBounds( 5, 80, 190, 250 ); // Upper
				layers.add( pnl, panelLayer );

				pnl    = new JPanel();
				pnl.setBorder( new SoftBevelBorder( SoftBevelBorder.LOWERED ) );
				pnl.setBounds( 5, 340, 190, 170 ); // Lower
				layers.add( pnl, panelLayer );

				indicator = new TextDisplay( this, new Rectangle( 0, 0,
					176, 36 ), 0 );
				indicator.setLocation( 10, 30 );
				layers.add( indicator );

				JLabel	label = new JLabel( resources.getString("online_t"));

				label.setBounds( 118, 140, 60, 17 );
				label.setForeground( Color.black );
				layers.add( label );
				break;
			} // case Model 3

			case MODE_FOUR:
			{

				indicator = new TextDisplay( this, new Rectangle( 0, 0,
					156, 36 ), 0 );
				indicator.setLocation( 40, 75 );
				layers.add( indicator );
				break;
			}
			case MODE_FIVE:
			{
				indicator = new TextDisplay( this, new Rectangle( 0, 0,
					162, 42 ), 0 );
				indicator.setLocation( 275, 20 );
				layers.add( indicator );

				break;
			} // case Model 5

			case MODE_SIX:
			{

				indicator = new TextDisplay( this, new Rectangle( 0, 0,
					170, 42 ), 0 );
				indicator.setLocation( 50, 20 );
				layers.add( indicator );
				break;
			} // case Model 6

			case MODE_SEVEN:
			{
				indicator = 
				    new TextDisplay( this, new Rectangle( 0, 0, 230, 42 ),
					2 );
				indicator.setLocation( 140, 35 );
				layers.add( indicator );

				JPanel pnl   = new JPanel();

				pnl.setBorder( new SoftBevelBorder( SoftBevelBorder.RAISED ) );
				pnl.setBounds( 7, 10, 450, 160 ); // Upper
				layers.add( pnl, panelLayer );

				// Model 7 only; from here on, setState has no effect on this panel.
				stateWritable = false;
				break;
			} // case Model 7

			case MODE_ONE:
			{
				indicator =
				    new TextDisplay( this, new Rectangle( 0, 0, 476, 34 ),
					1 );
				indicator.setLocation( 100, 20 );
				layers.add( indicator );
				// Left edges of the eight frames. Each frame starts one pixel left of its x and is
				// 57 wide, so the first starts at 79 and the last at 544.
				int[] x = {80,140,200,280,340,400,460,545};

				// Frame panels
				for( int i = 0; i < 8; ++i )
				{
					JPanel panel   = new JPanel();

					panel.setBorder( new SoftBevelBorder( SoftBevelBorder.RAISED ));
					panel.setBounds( x[i] - 1, 85, 57, 101);
					layers.add( panel, panelLayer );
				}
				break;
			}

			case MODE_TWO:
			{
				indicator =
				    new TextDisplay( this, new Rectangle( 0, 0, 162, 34 ),
					0 );
				indicator.setLocation( 345, 15 );
				layers.add( indicator );

				break;
			} // case Model 2

			case MODE_EIGHT:
			case MODE_DEFAULT:
			{
				// Model 8 draws the same indicator and raised frame in both variants. Model 0
				// differs: the standard variant gets a lowered left and a raised right frame, and
				// the wide variant gets a three-separator bracket and the online label. Any other
				// variant places nothing and leaves indicator null.
				if( variant == this.VARIANT_STANDARD )
				{
					if( model == this.MODE_EIGHT )
					{
						indicator =
						    new TextDisplay( this, new Rectangle( 0,
							0,
							161, 42 ),
							0 );
						indicator.setLocation( 210, 45 );
						layers.add( indicator );

						JPanel pnl   = new JPanel();

						pnl.setBorder( new SoftBevelBorder(
								SoftBevelBorder.RAISED ) );
						pnl.setBounds( 7, 10, 450, 160 ); // Upper
						layers.add( pnl, panelLayer );
					}
					else
					{

						indicator =
						    new TextDisplay( this, new Rectangle( 0,
							0,
							161, 42 ),
							0 );
						indicator.setLocation( 200, 30 );
						layers.add( indicator );

						JPanel pnl   = new JPanel();

						pnl.setBorder( new SoftBevelBorder(
								SoftBevelBorder.LOWERED ) );
						pnl.setBounds( 5, 10, 180, 177 ); // Upper left
						layers.add( pnl, panelLayer );

						pnl    = new JPanel();
						pnl.setBorder( new SoftBevelBorder(
								SoftBevelBorder.RAISED ) );
						pnl.setBounds( 190, 10, 425, 177 ); // Upper right
						layers.add( pnl, panelLayer );

					}
				}
				else if( variant == this.VARIANT_WIDE )
				{
					if( model == this.MODE_EIGHT )
					{
						indicator =
						    new TextDisplay( this, new Rectangle( 0,
							0,
							161, 42 ),
							0 );
						indicator.setLocation( 210, 45 );
						layers.add( indicator );

						JPanel pnl   = new JPanel();

						pnl.setBorder( new SoftBevelBorder(
								SoftBevelBorder.RAISED ) );
						pnl.setBounds( 7, 10, 450, 160 ); // Upper
						layers.add( pnl, panelLayer );

					}
					else
					{
						indicator =
						    new TextDisplay( this, new Rectangle( 0,
							0,
							161, 42 ),
							0 );
						indicator.setLocation( 25, 36 );
						layers.add( indicator );

						// Separate bottom panel frame
						final int HORIZONTAL = SwingConstants.HORIZONTAL, 
							VERTICAL = SwingConstants.VERTICAL;
						// Separators 0 and 2 are short vertical ends at the right and left, joined
						// by the horizontal separator 1, using the bounds set below.
						int[] orientation =
						{
							VERTICAL, HORIZONTAL, VERTICAL
						};
						for( int i = 0; i < orientation.length; i++ )
						{
							separators[i] = new JSeparator();
							separators[i].setOrientation( orientation[i] );
						}

						separators[0].setBounds( 623, 116, 2, 20 ); // right
						separators[1].setBounds( 7, 115, 618, 2 ); // top
						separators[2].setBounds( 7, 97, 2, 20 ); // left
						layers.add( separators[0], panelLayer );
						layers.add( separators[1], panelLayer );
						layers.add( separators[2], panelLayer );

						JLabel label = 
						    new JLabel( resources.getString("online"));
						label.setForeground( new Color( 110, 65, 0 ) );
						label.setFont( new Font( "Dialog", Font.BOLD, 12 ) );
						label.setBounds( 57, 165, 100, 14 );
						layers.add( label, panelLayer );
					}
				}

				break;
			} // case default

			default:
			{
				break;
			}
		} // switch
	} // layoutFrames

	//--------------------------------------------------------------------------
	// Online and Print Enable readouts
	//--------------------------------------------------------------------------
	private void layoutControls()
	{
		// label is the alarm LED caption and label1 the online LED caption. panel wraps the enable
		// button in a FlowLayout for most models, while model 4 adds the button directly.
		JLabel label = new JLabel( resources.getString("disabled"));
		JLabel label1 = new JLabel( resources.getString("busy"));
		JPanel panel = new JPanel( new FlowLayout() );
		ImageIcon icon;
		// The font and background set on the content pane show beneath the layered-pane
		// components.
		Container target = container.getContentPane();

		// Define 'Online' component
		readyPanel.setBackground( new Color( 0x008200 ) );
		readyPanel.setBorder( new SoftBevelBorder( SoftBevelBorder.LOWERED ) );
		label1.setFont( new Font( "Dialog", Font.PLAIN, 9 ) );    // Text
		label1.setForeground( Color.black );

		// Define 'Print Disabled' component
		alarmPanel.setBackground( new Color( 0x820000 ) );
		alarmPanel.setBorder( new SoftBevelBorder( SoftBevelBorder.LOWERED ) );
		label.setFont( new Font( "Dialog", Font.PLAIN, 9 ) ); // Text
		label.setForeground( Color.black );

		// Enable button
		enableButton = new JButton( resources.getString("enable"));
		enableButton.addActionListener( this );
		enableButton.setFont( new Font( "Dialog", Font.PLAIN, 9 ) ); 
		enableButton.setBackground( Color.lightGray );
		// Starts disabled. resetAndEnable enables it for an alarm and setDisabled disables it
		// again.
		enableButton.setEnabled( false );

		// Common for all op-panels
		target.setFont( new Font( "COURIER", Font.BOLD, 10 ) ); // Item labels

		// Organize components for each printer model
		switch( model )
		{
			// Model 3 puts the LEDs and button near the bottom in columns 51 apart: the ready LED
			// at x 143, the alarm LED at 92, and the button panel at 16.
			case MODE_THREE:
			{
				final int wid = 51;
				resize( new Dimension( NARROW_WIDTH, TALL_HEIGHT ) );
				readyPanel.setBounds( wid * 3 - 10, 535, 20, 10 );
				label1.setBounds( wid * 3 - 10, 520, 24, 10 );
				alarmPanel.setBounds( wid * 2 - 10, 535, 20, 10 );
				label.setBounds( wid * 2 - 15, 520, 37, 10 );
				panel.setBounds( wid - 35, 525, 70, 30 );

				layers.add( readyPanel );
				layers.add( label1 );
				layers.add( alarmPanel );
				layers.add( label );
				panel.add( enableButton );
				layers.add( panel );

				break;
			} // case Model 3

			case MODE_FOUR:
			{
				// Model 4 draws its artwork on the black content pane and places the LEDs and an
				// unlabelled enable button over it, with no separators.
				resize( new Dimension( 244,360 ) );

				target.setBackground( Color.black );
				icon = resources.getIcon("t5xxxpanel");
				JLabel artwork = new JLabel( icon );
				artwork.setVerticalAlignment( SwingConstants.TOP );
				artwork.setBounds( 0, 0, icon.getIconWidth(),
					icon.getIconHeight() );
				target.add( artwork );

				readyPanel.setBounds( 140, 317, 20, 10 );
				layers.add( readyPanel );

				alarmPanel.setBounds( 80, 317, 20, 10 );
				layers.add( alarmPanel );

				enableButton.setText( "" ); 
				enableButton.setBounds( 12, 314, 40, 16 );
				layers.add( enableButton );
				break;
			}

			case MODE_FIVE:
			{
				// Model 5 artwork; falls through to the common layout
				Component laserMan = new JLabel( resources.getIcon("l5xxxpanel"));
				laserMan.setBounds( 455, 20, 173, 79 );
				layers.add( laserMan );
			}

			default:
			{
				// Default covers model 5 after its artwork, models 0, 1, 2, 7 and 8, and any
				// unknown model. Models 7 and 8 get the compact 470 by 236 layout and the rest get
				// PANEL_WIDTH by SMALL_HEIGHT. Both draw four separators forming a strip whose
				// middle line has a gap where the LEDs and captions sit, 472 to 602 in the large
				// layout.
				if( model != MODE_EIGHT && model != MODE_SEVEN )
				{
					resize( new Dimension( PANEL_WIDTH, SMALL_HEIGHT ) );

					Component separator = new JSeparator();
					layers.add( separator, panelLayer );
					separator.setBounds( 7, 202, 615, 2 );

					separator = new JSeparator();
					layers.add( separator, panelLayer );
					separator.setBounds( 7, 210, 465, 2 );

					separator = new JSeparator();
					layers.add( separator, panelLayer );
					separator.setBounds( 602, 210, 20, 2 );

					separator = new JSeparator();
					layers.add( separator, panelLayer );
					separator.setBounds( 7, 218, 615, 2 );

					// Online state indicator
					readyPanel.setBounds( 578, 207, 20, 9 );
					label1.setBounds( 548, 203, 26, 17 );

					// Error indicator
					alarmPanel.setBounds( 522, 207, 20, 9 );
					label.setBounds( 475, 203, 40, 17 );

					// Button
					panel.setBounds( 45, 195, 70, 30 );	
				} 
				else
				{			
 					resize( new Dimension( 470, 236 ) );
 					
					Component separator = new JSeparator();
					layers.add( separator, panelLayer );
					separator.setBounds( 7, 185, 450, 2 );

					separator = new JSeparator();
					layers.add( separator, panelLayer );
					separator.setBounds( 7, 193, 300, 2 );

					separator = new JSeparator();
					layers.add( separator, panelLayer );
					separator.setBounds( 437, 193, 20, 2 );

					separator = new JSeparator();
					layers.add( separator, panelLayer );
					separator.setBounds( 7, 201, 450, 2 );

					// Online state indicator
					readyPanel.setBounds( 413, 190, 20, 9 );
					label1.setBounds( 383, 186, 26, 17 );

					// Error indicator
					alarmPanel.setBounds( 357, 190, 20, 9 );
					label.setBounds( 310, 186, 40, 17 );

					// Button
					panel.setBounds( 45, 178, 70, 30 );	
				}	
 										
				// These go on the default layer, above the separators on panelLayer.
				layers.add( readyPanel );
				layers.add( label1 );
				layers.add( alarmPanel );
				layers.add( label );
				panel.add( enableButton );
				layers.add( panel );

				break;
			}
			// Reached only when the model is 6, because the default case above ends with break. It
			// builds its own strip with the alarm LED left of the ready LED and each caption to
			// the right of its LED.
			case MODE_SIX:
			{
				resize( new Dimension( 275, 290 ) );

				Component sep = new JSeparator();
				layers.add( sep, panelLayer );
				sep.setBounds( 7, 242, 255, 2 ); // top

				sep    = new JSeparator();
				layers.add( sep, panelLayer );
				sep.setBounds( 7, 250, 116, 2 ); // left

				sep    = new JSeparator();
				layers.add( sep, panelLayer );
				sep.setBounds( 255, 250, 7, 2 ); // right

				sep    = new JSeparator();
				layers.add( sep, panelLayer );
				sep.setBounds( 7, 258, 255, 2 ); // bottom

				// Enable button
				panel.setBounds( 20, 235, 70, 30 );

				// LED indicators
				alarmPanel.setBounds( 130, 247, 20, 9 );
				label.setBounds( 155, 244, 40, 17 );

				readyPanel.setBounds( 200, 247, 20, 9 );
				label1.setBounds( 225, 244, 26, 17 );

				// Online state indicator
				layers.add( readyPanel );
				layers.add( label1 );

				// Enable button and error indicator
				layers.add( alarmPanel );
				layers.add( label );
				panel.add( enableButton );
				layers.add( panel );
				break;
			}
		} // switch (Model)

	} 
	/**
	 * Creates the panel components described by the configuration.
	 */
	public void createComponents(  )
	{
		int i;
		ButtonSpec spec;

		// color button, label slot, toggle slot bounds arrays
		ColoredButtonLayout[] colorBounds =
		    ControlLayouts.getButtonDefs( model, variant );
		ExtendedButtonLayout[] extBounds =
		    ControlLayouts.getLampDefs( model, variant );
		ExtendedButtonLayout[] extBoundsAlt =
		    ControlLayouts.getIndicatorDefs( model, variant );

		// Start of the current item; items begin after the two model and variant bytes.
		int offset = 2;

		// Items are separated by tab or 0x06 bytes
		for( i = 2; i < config.length; i++ )
		{

			// An item is built only when its terminating tab or byte 6 is reached, so trailing
			// bytes without a separator are ignored. For example, "30ab\tcd\t" yields items "ab"
			// and "cd", and two adjacent separators hand ButtonSpec an empty string.
			if( (config[i] == '\t') ||
			    (config[i] == 6) )
			{
				spec = new ButtonSpec( new String( config,
						offset,
						i - offset ) );
				offset = i + 1;

				int size = spec.encodedExtra;
				int index = spec.encodedValue;

				// spec.kind selects the item type: 'K' buttons, 'M' output slots and 'L' label
				// slots. Any other kind is only reported on standard output.
				switch( spec.kind )
				{
					// Button
					case 'K':
					{
						// Marked specs create nothing. The class is chosen by model first, then
						// variant, and layout kind 4 picks the labelled or oval form. The new
						// object is not kept here but receives an owner and its layout entry:
						// models 4, 7 and 8 get buttonOwner, and the rest get owner.
						if( !spec.isMarked )
						{
							if( model == MODE_FOUR )
							{
								new IconButton( buttonOwner, spec,
										colorBounds[index] );

							} // Model 4
							else if( model == MODE_SEVEN )
							{
								new OvalButton( buttonOwner, spec,
										colorBounds[index] );
							}
							else if(( model == MODE_FIVE) || ( model == MODE_SIX ))
							{

								new ShapeButton( owner, spec,
										colorBounds[index] );
							}

							else if(model == MODE_ONE  )
							{
								if(colorBounds[index].getKind() == 4) 
									new LabelledButton( owner, spec,
										colorBounds[index] );
								else
									new ControlButton( owner, spec,
										colorBounds[index] );
							}

							// Wide layout
							else if( ( variant == VARIANT_WIDE ) && (model != MODE_EIGHT) )
							{
								// Reached for wide-variant models 0, 2 and 3 and unknown models;
								// models 1, 4, 5, 6 and 7 are handled above.
								new MultiLineLabel( owner, spec,
										colorBounds[index] );
							}
							else if( model == MODE_EIGHT )
							{
								if(colorBounds[index].getKind() == 4) 
									new OvalButton( buttonOwner, spec,
										colorBounds[index] );
								else
									new ArrowButton( buttonOwner, spec,
										colorBounds[index] );
							} 
							else
							{
								// Non-wide variants of models 0, 2 and 3 and of unknown models.
								if(colorBounds[index].getKind() == 4) 
									new LabelledButton( owner, spec,
										colorBounds[index] );
								else
									new ControlButton( owner, spec,
										colorBounds[index] );
							}
						} // if !markable
						break;
					} // case BUTTON

					// Output
					case 'M':
						// Outputs go to index plus OUTPUT_OFFSET, so output 2 becomes slot 10. A
						// repeated index replaces the earlier slot panel.
						if( model == MODE_FOUR )
						{
							this.slots[index + OUTPUT_OFFSET] =
							    new StylePanel( owner,
								extBounds[0] );
						}
						// Wide layout
						else if( ( variant == VARIANT_WIDE ) && (model != MODE_EIGHT ))
						{
							// The wide layout draws the output as a transparent panel in style 1
							// with a gray border.
							this.slots[index + OUTPUT_OFFSET] =
							    new StylePanel( owner,
								extBounds[0] );
							( (StylePanel)this.slots[index + OUTPUT_OFFSET] )
								.setOpaque( false );
							( (StylePanel)this.slots[index + OUTPUT_OFFSET] )
								.setStyle( 1 );
							( (StylePanel)this.slots[index + OUTPUT_OFFSET] )
								.setBorderColor( java.awt.Color.gray );

						}
						else
						{
							this.slots[index + OUTPUT_OFFSET] =
							    new LampLabelPanel( owner,
								extBounds[0] );
						}
						break; // case output      

					// Text label
					case 'L':
						// Labels use their own index with no offset, so label 3 is slot 3. A
						// repeated index replaces the earlier slot panel.
						if( model == this.MODE_FOUR )
						{
							this.slots[index] =
							    new StylePanel( owner, spec,
								extBoundsAlt[index] );
						}
						else
						{
							this.slots[index] =
							    new LampLabelPanel( owner, spec,
								extBoundsAlt[index] );
						}
						break; // case label
					default:
					{
						System.out.println( "Invalid component received" );
					}
				} // end switch
			} // end if separator
		} // end for
	} // end createComponents

	/**
	 * Handle actions
	 */
	public
	void actionPerformed( ActionEvent evt )
	{
		// One listener serves the poll timer, the enable button and, through the final branch, the
		// blink timer. In that branch, ticks 1 to 4 after resetAndEnable beep, and the parity of
		// the incremented count picks bright red (even) or dark red (odd).
		Object target    = evt.getSource();
		if( target == this.pollTimer )
		{
			pollStatus();
		}
		else if( target == this.enableButton )
		{
			// The enable button ends the alarm and also sends the cancel command.
			setDisabled( true );
		}
		else
		{
			// Alarm condition, 'beep' four times
			if( beepCount++ < 4 )
				Toolkit.getDefaultToolkit().beep();

			// Now blink
			if( beepCount % 2 == 0 )
				alarmPanel.setBackground( new Color( 0x00ff0000 ) );
			else
				alarmPanel.setBackground( new Color( 0x00820000 ) );
		}
	}

   /**
    * Bright green when online and the initial dark green when offline; the flag is also kept in
    * online.
    */
   public void setOnline( boolean onLine )
	{
		// Update the online state indicator
		this.readyPanel.setBackground( ( onLine ) ? new Color( 0x00ff00 ) : new Color( 0x008200 ) );
		this.online = onLine;
	}

	/**
	 * Stops the alarm blinking, optionally sends the cancel command and
	 * re-enables the components.
	 */
   public void setDisabled( boolean cancel )
	{
		// Order: stop the blink, optionally send the cancel command, re-enable the RepeatButtons,
		// then disable the enable button and restore the dark red LED.
		this.blinkTimer.stop();

		if( cancel )
		{
			// Send the cancel command
			this.sendCommand( "FFFF" );
		}

		this.setComponentsEnabled( true );

		this.enableButton.setEnabled( false );

		this.alarmPanel.setBackground( new Color( 0x820000 ) );
	}

	/**
	 * Starts the alarm: disables the components, enables the enable
	 * button and starts blinking.
	 */
	public void resetAndEnable()
	{
		// Resetting the count gives each new alarm four beeps before it only blinks.
		this.beepCount = 0;

		this.setComponentsEnabled( false );
		this.enableButton.setEnabled( true );
		this.blinkTimer.start();
	}

	/**
	 * Utility method to find any buttons and enable or disable them.
	 */
	protected
	void setComponentsEnabled( boolean enable )
	{
		// Only RepeatButtons on the default layer are affected. Frames on panelLayer and other
		// controls, such as the enable button, keep their state.
		int  layer    = JLayeredPane.DEFAULT_LAYER.intValue();
		Component[] comps = this.layers.getComponentsInLayer( layer );
		for( int i = 0;i < comps.length;i++ )
		{
			if( comps[i] instanceof RepeatButton )
			{
				comps[i].setEnabled( enable );
			}
		}
	}

	/**
	 * Blinks faulted slots and the cursor and beeps on a panel fault;
	 * stops the poll timer once nothing is left to blink.
	 */
	protected
	void pollStatus(  )
	{

		// Assume we don't need to blink anything
		boolean blink = false;

		// Look for faulted slots
		for( int i = 0; i < this.SECTION_COUNT; i++ )
		{
			// Only slots 0 to 11 are checked. A faulted slot is set active on the on phase and
			// inactive on the off phase.
			if( (this.slots[i] != null) && 
					(this.slots[i].getState() == this.STATE_FAULT) )
			{
				this.slots[i].setActive( this.phase );
				blink = true;
			}
		}

		// Look for faults
		if( (this.state == STATE_FAULT) || (errorCount == 1) )
		{
			// Beeps only on the on phase. Trace: the state becomes STATE_FAULT with phase true, so
			// it beeps and errorCount becomes 1. If the fault then clears, errorCount 1 keeps
			// blink set for an off tick and one more on tick with a beep, after which errorCount
			// is 2 and no longer keeps blinking alive.
			if( this.phase )
			{
				Toolkit.getDefaultToolkit().beep();
				errorCount++;
			}
			blink = true;
		}

		// Blink the cursor if its state is set
		if( this.indicator.isCursorActive() )
		{
			// Keeps polling while the cursor should blink. This relies on layoutFrames having set
			// indicator.
			this.indicator.setCursorVisible( this.phase );
			blink = true;
		}

		// Any blink flips the phase. Otherwise the timer stops itself and the phase and errorCount
		// reset.
		if( blink == true )
		{
			this.phase = !this.phase;
		}
		else
		{
			// Turn off blinking
			this.pollTimer.stop();
			this.phase = true;
			errorCount = 0;
		}
	}

	/**
	 * Merges the bits of the int that HexFormatter gives for the command into pendingMask, for one
	 * later flushPending. The button is recorded only if the command adds a new bit: with mask
	 * 0x0003, a value of 0x0001 is skipped, while 0x0006 makes the mask 0x0007 and stores the
	 * button. The pending array holds SLOT_COUNT buttons.
	 */
	public
	void addPending( RepeatButton button, String command )
	{
		HexFormatter hd = new HexFormatter( command );
		int     val  = hd.toInt();
		if( (pendingMask & val) != val )
		{
			pendingMask |= val;
			pending[pendingCount++] = button;
		}
	}

	/**
	 *	Sends the collected command bits as a command and refreshes all
	 * 	pending buttons.
	 */
	public
	void flushPending(  )
	{
		if( this.pendingMask != 0 )
		{	
   			Integer  temp = new Integer( 0 );
			// toHexString is static and is called here through an instance. A mask of 0x0A becomes
			// "A" and is left-padded to "000A", while a mask above 0xFFFF keeps all of its digits.
			String hexCode = 
			     temp.toHexString( this.pendingMask ).toUpperCase();
			while( hexCode.length() < 4 )
				hexCode = '0' + hexCode;
			this.sendCommand( hexCode );
			// Resets buttons in reverse order of adding and leaves pendingCount at 0, ready for
			// the next batch.
			while( this.pendingCount > 0 )
				this.pending[--this.pendingCount].resetBackground();

			this.pendingMask    = 0;
		}
	}

	/**
	 * Accessor method
	 */
	public
	TextDisplay getIndicator()
	{
		return this.indicator;
	}

}// AbstractPanel
