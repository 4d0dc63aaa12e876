/*
 * Identifies a printer's emulation by querying its configuration text and testing it against a
 * table of expected lines; load must run before match. The table is walked emulation by emulation,
 * then target by target. A target matches when every one of its line rules passes, and match
 * returns the emulation id of the first matching target. It returns null when none match or the
 * connection is null. Line access goes through lineAt and nextLine, which share the position
 * cursor over the byte copy of the text.
 */
package com.dalvivik.pma.pdb;

public class ConfigMatcher
{
  protected PrinterConnection owner;
  protected String text = null;
  protected int position = 0;
  protected String currentLine = null;
  protected byte data[];
  protected int sectionCount = 0;
  protected int itemCount = 0;
  protected int propertyCount = 0;
  protected PrinterTypeTable table;

  public String match( PrinterConnection p )
  {
    int lineCursor = 1;
    int matchedSection = 0;
    int matchedItem = 0;
    int targetNumber = 0;
    int i, j, k;
    String line = null;
    String comp = null;
    String startOfLine = null;
    String checkRest = null;
    String containsText = null;
    boolean notFound = true;

    owner = p;
    if( owner != null )
    {
      // The reply to query "A" is split into lines at each line feed byte; a carriage return stays
      // in the line and is removed only where trim is applied.
      text = owner.queryConfig( "A" );
      data = text.getBytes();

      sectionCount = table.getEmulationCount();

      for( i = 0; i < sectionCount; i++ )
      {
        matchedSection = i;
        itemCount = table.getTargetCount( i );
        targetNumber = itemCount;

        for( j = 0; j < itemCount; j++ )
        {
          matchedItem = j;
          // Cleared before the rule loop, so a target with zero rules matches at once and ends the
          // search with that emulation.
          notFound = false;
          propertyCount = table.getLineCount(
              i,
              j );

          for( k = 0; k < propertyCount; k++ )
          {
            lineCursor = table.getLineNumber(
                i,
                j,
                k );
            comp = table.getLineText(
                i,
                j,
                k );
            startOfLine = table.isLineStartOfLine(
                i,
                j,
                k );
            checkRest = table.isCheckRest(
                i,
                j,
                k );
            containsText = table.isContainsText(
                i,
                j,
                k );
            // Check if any fields are empty.
            if( (lineCursor == -1) || comp.equals( "-1" ) || startOfLine.equals( "-1" ) || checkRest.equals( "-1" ) || containsText.equals( "-1" ) )
            {
              notFound = true;
            }
            else
            {
              // With checkRest, the text is searched from lineCursor to the end: containsText
              // "true" requires a match there, "false" forbids one, and any other value accepts
              // either outcome.
              if( checkRest.equals( "true" ) )
              {
                boolean found = findLine(
                    lineCursor,
                    comp,
                    startOfLine );
                if( found && containsText.equals( "false" ) )
                {
                  // The line was found but is supposed to be eliminated.
                  notFound = true;
                }
                if( !found && containsText.equals( "true" ) )
                {
                  // The line was not found but is supposed to exist.
                  notFound = true;
                }

              }
              else
              {
                // Store the line.
                line = lineAt(
                    lineCursor );
                currentLine = line;

                if( currentLine == null )
                {
                  notFound = true;
                }
                else
                {
                  // Otherwise only the single line at lineCursor is tested: a trimmed-prefix match
                  // when startOfLine is "true", a substring match for any other value.
                  if( startOfLine.equals( "true" ) )
                  {
                    if( !currentLine.trim().startsWith(
                        comp ) )
                    {
                      notFound = true;
                    }
                  }
                  else
                  {
                    if( currentLine.indexOf(
                        comp ) == -1 )
                    {
                      notFound = true;
                    }
                  }
                }
              }
            }
            if( notFound )
            {
              break;
            }
          }

          if( !notFound )
          {
            break;
          }
        }

        if( !notFound )
        {
          break;
        }
      }
    }

    if( !notFound )
    {
      return table.getEmulationId( matchedSection );
    }
    return null; // No match
  }

  public void load( String filename )
  {
    table = new PrinterTypeTable();
    table.setSourcePath( filename );
    table.load();
  }

  public void reset()
  {}

  /**
   * Tests lines cursor, cursor+1 and so on until one matches or lineAt returns null past the last
   * line. Each test rescans the data from the start through lineAt.
   */
  private boolean findLine( int cursor, String comparison, String strt )
  {
    int line = 0;
    int c;
    int i;
    String comp = null;
    boolean notFound = true;

    comp = null;
    notFound = true;
    position = 0;
    line = cursor;

    // Match
    while( notFound )
    {
      comp = lineAt(
          line++ );
      if( comp == null )
      {
        break;
      }

      if( strt.equals( "true" ) )
      {
        if( comp.trim().startsWith(
            comparison ) )
        {
          notFound = false;
        }
      }
      else
      {
        // The double negation reads as: comparison occurs somewhere in the line.
        if( (comp.indexOf(
            comparison ) == -1) == false )
        {
          notFound = false;
        }
      }
    }
    return !notFound;
  }

  /**
   * Line numbers are zero-based: lineAt(0) stops after the first nextLine call and lineAt(2) after
   * the third, because cursor must exceed line. Returns null when the text has fewer lines.
   */
  private String lineAt( int line )
  {
    int cursor = 0;
    String comp = null;
    boolean notFound = true;

    comp = null;
    notFound = true;
    cursor = 0;
    position = 0;

    // Find line
    while( notFound )
    {
      comp = nextLine();
      cursor++;
      if( (comp == null) || (cursor > line) )
      {
        notFound = false;
      }
    }
    return comp;
  }

  /**
   * Returns the bytes from position up to, but not including, the next line feed, decoded with the
   * default charset, or null once position has passed the end. Position then moves past the feed.
   * For data "ab\ncd", successive calls yield "ab", "cd", then null.
   */
  private String nextLine()
  {
    int c = 0;
    int i = 0;
    String result = null;
    c = position;

    // Get the entire line
    while( c < data.length )
    {
      i = (int)(data[c]);
      if( i == 0x0A )// (10)
      {
        break; // Line feed
      }
      c++;
    }
    if( position < data.length )
    {
      result = new String(
          data, position, c - position );
    }
    position = c + 1; // Skip the \n
    return result;
  }
}
