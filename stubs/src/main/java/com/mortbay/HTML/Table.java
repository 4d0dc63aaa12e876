// Stands in for com.mortbay.HTML.Table of the Jetty 3 HTML library: rows and cells built in order;
// add() goes into the current cell (or row).
package com.mortbay.HTML;

public class Table extends Block
{
    private Block row;
    private Block cell;

    public Table()
    {
        super("TABLE");
    }

    public Table(int border)
    {
        super("TABLE");
        attribute("BORDER", border);
    }

    public Table cellPadding(int padding)
    {
        attribute("CELLPADDING", padding);
        return this;
    }

    public Table cellSpacing(int spacing)
    {
        attribute("CELLSPACING", spacing);
        return this;
    }

    public Table newRow()
    {
        unnest();
        nest(row = new Block("TR"));
        cell = null;
        return this;
    }

    public Table newCell()
    {
        return newCell(new Block("TD"));
    }

    public Table newCell(String attributes)
    {
        return newCell(new Block("TD", attributes));
    }

    public Table newHeading()
    {
        Block heading = new Block("TH");
        heading.attribute("ALIGN", "LEFT");
        return newCell(heading);
    }

    private Table newCell(Block c)
    {
        if (row == null)
            newRow();
        else
            row.unnest();
        row.nest(cell = c);
        return this;
    }

    public Table addCell(Object o)
    {
        newCell();
        cell.add(o);
        return this;
    }

    public Table addHeading(Object o)
    {
        newHeading();
        cell.add(o);
        return this;
    }

    public Block row()
    {
        return row;
    }

    public Block cell()
    {
        return cell;
    }
}
