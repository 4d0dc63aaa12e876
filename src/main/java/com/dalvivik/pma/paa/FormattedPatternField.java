/*
 * Edits a single Cst character and paints it with a mnemonic strip above the glyph. Input is taken
 * only at position 0. replaceSelection inserts the typed character, then rewrites it as an encoded
 * properties character: its default match mode depends on isDelimiter, and it gets
 * pattern-character mode when its value is in patternCharacters. The custom UI supplies
 * PatternView, which draws the strip and shifts the glyph down by fontHeight3, and
 * PatternFieldCaret shifts the caret by the same amount. A popup menu edits the same properties by
 * removing the character and reinserting its re-encoded form.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.components.PpmTextField;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.ToolTipManager;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * An input field that handles Cst characters and decorates them correspondingly.
 * Note: this type of fields only handle 1 character!
 */
public class FormattedPatternField extends PpmTextField {

  // needed in order to make it a self container Swing OJBECT!
  private static ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.CstManager");
  
  /**
   * Background of the mnemonic strip for characters in pattern-character mode; other characters
   * get SystemColor.control instead.
   */
  private Color          patternColor      = new Color( 200, 255, 200 );  

  /**
   * PatternCharacter entries used by the tooltip, replaceSelection and the popup menu; each lookup
   * uses a probe PatternCharacter built from the character value with empty strings.
   */
  Vector  patternCharacters = new Vector();
  
  /**
   * Selects delimiter behaviour: match mode 0 instead of don't-care plus include on entry, a Match
   * menu item instead of Don't care, and a white rather than dark green mnemonic on non-pattern
   * characters.
   */
  boolean isDelimiter = false;
  
  /**
   * Constructor for FormattedPatternField.
   * @param isDelimiter   true if this field holds a delimiter instead of a data pattern
   */
  public FormattedPatternField( boolean isDelimiter ) {
    this.isDelimiter = isDelimiter;
    // The caret and the UI are installed together so both apply the same fontHeight3 offset for
    // the mnemonic strip.
    setCaret( new PatternFieldCaret() );
    setUI( new PatternFieldUI() );
    // Registration makes Swing ask getToolTipText(MouseEvent) for this field's tooltip.
    ToolTipManager.sharedInstance().registerComponent( this );
  }

  public String getToolTipText( MouseEvent me ) {

    String tooltip = isDelimiter ? "Delimiter: " : "Data Pattern: "; 
    try {
      // Only the first character matters because the field holds one; on an empty document getText
      // throws, and the catch leaves just the prefix.
      char ch = getDocument().getText( 0, 1 ).charAt( 0 );
      CstCharacter cstChar = new CstCharacter( ch );

      if( cstChar.isExtendedMode( 1 ) ) { // pattern character mode
        // Masking keeps the low byte, so 0x1241 becomes 0x41, and that value is what gets compared
        // against the entries.
        int index = patternCharacters.indexOf( new PatternCharacter( ch & 0x00FF, "", "" ) );
        if( index != -1 ) {
          tooltip += resources.getLabel("patternCharacter") + "[" + patternCharacters.elementAt(index) + "]";
        }
      } 
    } catch( Exception ex ) {
      // do nothing
    }

    return tooltip;
  }

  public void processMouseEvent( MouseEvent me ) {
    if( me.isPopupTrigger() ) {
      Point p = me.getPoint();
      // Only positions before the document end open the menu, so a click past the character does
      // nothing; the menu shows itself from its constructor.
      int pos = viewToModel( p );
      if( pos < getDocument().getLength() ) 
        new AttrPopUpMenu( this, p, pos );
      // Popup triggers return without reaching super, so the text field never handles them.
      return;
    }
    super.processMouseEvent( me );
  }

  public void replaceSelection( String content ) {
    int pos = getCaret().getDot();
    
    // Any caret position after 0 discards the input, which keeps the field at one character.
    if( pos > 0 )  // can only handle one character at a time!
      return;

    // The raw character is inserted first, then read back and re-encoded below.
    super.replaceSelection( content );
    
    if( content.length() == 1 ) { // set the properties if a new character is added
      // While hexEdit is set and nibble is 2, the character stays as inserted, without default
      // properties.
      if( hexEdit && nibble == 2 )
        return;
      try {
        CstCharacter ch = new CstCharacter( getDocument().getText( pos, 1 ).charAt( 0 ) );
        // Selecting the new character lets the second replaceSelection overwrite it with its
        // encoded form.
        select( pos, pos + 1 );
        if( isDelimiter )
          ch.setMatchMode( 0 ); // match
        else {
          ch.setMatchMode( 1 ); // don't care
          ch.setModeAttributte( 4 ); // include
        }
        if( patternCharacters.contains( new PatternCharacter( ch.getValue(), "", "" ) ) ) {
          ch.setExtendedMode( 1 ); // pattern character mode
        }
        // Calling super rather than this method keeps the encoded character from going through
        // this defaulting a second time; if anything above throws, the raw character stays.
        super.replaceSelection( "" + (char)ch.getProperties() );
      } catch( Exception ex ) {
        // do nothing
      }
    }

  }

 public void setPatternCharacters( Vector characters ) {
    // The caller's Vector itself is kept, so later changes to it affect the lookups here.
    patternCharacters = characters;
  }

  ///////////////////////////////////////////////////////////////////////////
  //                          inner class
  //////////////////////////////////////////////////////////////////////////
  class PatternFieldCaret extends PpmFieldCaret {

    /**
     * Creates a new instance of the PatternFieldCaret 
     */
    PatternFieldCaret() {
      super();
    }


    /**
     * paints the caret
     * @param g    Graphics object used for painting
     */
    public void paint( Graphics g ) {
      Rectangle r = getCaretRectangle( g );
      if( isVisible() ) { // paint the caret
        // Moving down by fontHeight3 places the caret beside the glyph, below the mnemonic strip.
        r.y += fontHeight3;
        g.drawLine( r.x, r.y, r.x, r.y + r.height );
      }
    }
  } // end of custom caret

  public class PatternFieldUI extends BasicTextFieldUI {
    public View create ( Element elem ) {
      // Every element gets a PatternView, so all characters are drawn with the strip.
      return new PatternView ( elem );
    }
  }

  public class PatternView extends PpmFieldView {

    public PatternView ( Element elem ) {
      super ( elem );
    }

    protected int drawCharacter ( char value, Graphics g, int x, int y, int pos, boolean selected ) {
      Color attrFgColor = darkgreen;

      g.setColor( selected ? getSelectionColor() : Color.white );
      // The whole cell is cleared first so that the strip and the glyph paint over a fresh
      // background.
      g.fillRect( x, y, charWidth - 1, g.getClipBounds().height );

      CstCharacter cstChar = new CstCharacter( value );
      g.setFont( fonts[ 2 ] );
      String  mneMonic = cstChar.getMneMonic( 12 );
      // Pattern-character mode gets the patternColor strip and keeps the dark green mnemonic;
      // other characters use a control-coloured strip.
      if( cstChar.isExtendedMode( 1 ) ) { // pattern character mode
        g.setColor( selected 
                         ? getSelectionColor().darker() 
                         : patternColor );         
        g.fillRect( x, y, charWidth - 1, fontHeight3 );
      }
      else {
        g.setColor( selected ? getSelectionColor().darker() : SystemColor.control );
        g.fillRect( x, y, charWidth - 1, fontHeight3 );
        attrFgColor = isDelimiter ? Color.white : darkgreen;
      }

      g.setColor( attrFgColor );
      // The mnemonic baseline sits at fontHeight3, and y is then moved down so the inherited
      // drawing puts the glyph under the strip.
      g.drawString( mneMonic, x + 1, fontHeight3 );
      y += fontHeight3;

      return super.drawCharacter( value, g, x, y, pos, selected );
    }

    public float getPreferredSpan( int axis ) {
      float result = super.getPreferredSpan( axis );
      // Extra height of fontHeight3 on the Y axis makes room for the strip; the width is
      // unchanged.
      return axis == View.Y_AXIS ? result + fontHeight3 : result;
    }

  } // end of custom view;

  //////////////////////////////////////////////////////////////
  // A popup-menu for the FormattedPatternField               //
  //////////////////////////////////////////////////////////////
  class AttrPopUpMenu extends JPopupMenu implements ActionListener {

    /**
     * Placeholder only; the constructor loads the real properties of the character at the clicked
     * position.
     */
    CstCharacter cstChar = new CstCharacter( '0' );
    int position = 0;

    /**
     * One group holds the match or don't-care item together with the pattern-character item, so
     * only one compare mode is selected at a time.
     */
    ButtonGroup     compareGroup    = new ButtonGroup();                    
    JMenuItem MATCH_MENUITEM  = new JRadioButtonMenuItem( resources.getLabel("m"), false );
    JMenuItem DONT_CARE_MENUITEM  = new JRadioButtonMenuItem( resources.getLabel("dc"), false );
    JMenuItem PATTERN_CHAR_MENUITEM = new JRadioButtonMenuItem( resources.getLabel("patternCharacter"), true ); // default
    JMenuItem FLUSH_MENUITEM          = new JCheckBoxMenuItem( resources.getLabel("flush") );
    JMenuItem INCLUDE_MENUITEM  = new JCheckBoxMenuItem( resources.getLabel("include") );
    
    public AttrPopUpMenu( Component invoker, Point p, int pos ) {
      super();

      try {
        position  = pos;
        cstChar.setProperties( getDocument().getText( position, 1 ).charAt( 0 ) );

        if( isDelimiter ) {
          add( MATCH_MENUITEM );
          compareGroup.add( MATCH_MENUITEM );
          MATCH_MENUITEM.addActionListener( this );
        }
        else {
          add( DONT_CARE_MENUITEM );
          compareGroup.add( DONT_CARE_MENUITEM );
          DONT_CARE_MENUITEM.addActionListener( this );
        }
        
        // The pattern-character choice is offered only when the character's value is found in
        // patternCharacters.
        if( patternCharacters.contains( new PatternCharacter( cstChar.getValue(), "", "" ) ) )  {
          add( PATTERN_CHAR_MENUITEM );
          compareGroup.add( PATTERN_CHAR_MENUITEM );
          PATTERN_CHAR_MENUITEM.addActionListener( this );
        }

        add( new JSeparator() );
        add( FLUSH_MENUITEM );
        add( INCLUDE_MENUITEM );
        FLUSH_MENUITEM.addActionListener( this );
        INCLUDE_MENUITEM.addActionListener( this );

        // Pattern-character mode takes priority when showing the current state; otherwise the
        // single compare item reflects the matching mode.
        if( cstChar.isExtendedMode( 1 ) ) { // pattern character mode
          PATTERN_CHAR_MENUITEM.setSelected( true );
        }
        else {
          if( isDelimiter )
            MATCH_MENUITEM.setSelected( cstChar.hasMatchMode( 0 ) );
          else
            DONT_CARE_MENUITEM.setSelected( cstChar.hasMatchMode( 1 ) );
        }

        // Flush and include are independent checkboxes that map to mode attributes 2 and 4.
        if( cstChar.hasModeAttribute( 2 ) ) // flush
          FLUSH_MENUITEM.setSelected( true );        
        if( cstChar.hasModeAttribute( 4 ) ) // include
          INCLUDE_MENUITEM.setSelected( true );        

        // Reached only if reading the character succeeded; any exception above skips showing the
        // menu.
        show( invoker, (int)p.getX(), (int)p.getY() );
      } catch( Exception ex ) {
        // do nothing
      }
    }
    
    public void actionPerformed( ActionEvent ae ) {
      Object source = ae.getSource();

      try {
        Document doc = getDocument();
        // The character is changed by removing it and inserting its re-encoded form at the same
        // position, which bypasses replaceSelection with its position-0 restriction and its
        // defaults.
        doc.remove( position, 1 );
        if( source == MATCH_MENUITEM )
          cstChar.setMatchMode( 0 );
        else if( source == DONT_CARE_MENUITEM )
          cstChar.setMatchMode( 1 );
        else if( source == PATTERN_CHAR_MENUITEM )
          cstChar.setExtendedMode( 1, cstChar.getValue() );
        else if( source == FLUSH_MENUITEM )
          cstChar.toggleModeAttributte( 2 );
        else if( source == INCLUDE_MENUITEM )
          cstChar.toggleModeAttributte( 4 );
        doc.insertString( position, "" + (char)cstChar.getProperties(), null );
      } catch( Exception ex ) {
        // do nothing
      }
    
    } // end of actionPerformed
  } // end of AttrPopUpMenu

} // end of FormattedPatternField class
