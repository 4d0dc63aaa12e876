package com.dalvivik.pma.menu;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.event.PrinterSession;

public class MenuConfig {

    public int menuType = 999;

    public int selectedIndex = 0;

    public int optionCount = 0;

    public String options[] = null;

    public int minValue = 0;

    public int maxValue = 0;

    public int stepValue = 0;

    public int precision = 0;

    public String label = "";

    public String secondLabel = "";

    String title = null;

    PrinterSession device;

    static String menuName = "";

    static String padding = "                ";

    private char separator = '.';

    private int value = 0;

    private byte[]response = null;

    public MenuConfig(PrinterSession dev, String menu)
    {
	device = dev;

	try
	{
	    if (menu.length() < 16)
		menuName = menu + padding.substring(0, 16 - menu.length());
	    else
		menuName = menu;

	    readResponse();

	    // the first byte holds the menu type
	    if (response[0] == 54) {
		menuType = 0;
		parseListMenu();
	    }
	    else if (response[0] == 50) {
		menuType = 1;
		parseValueMenu();
	    }
	    else if (response[0] == 53) {
		menuType = 2;
		parseHeaderMenu();
	    }
	    else
		System.out.println("Menu type not supported");
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
    }

    private void parseListMenu()
    {
	int p = 2;
	int end = 0;

	// get title text        
	end = findDelimiter(response, p);
	title = new String(response, p, end - p);

	// get printer selected option        
	p = end + 1;
	end = p + 8;
	selectedIndex = Integer.parseInt(new String(response, p, end - p), 16);

	value = selectedIndex;

	// get number of available options
	p = end;
	end = p + 8;
	optionCount = Integer.parseInt(new String(response, p, end - p), 16);

	// get available option list
	p = end;

	if (optionCount < 0 || optionCount > response.length - p)
	    throw new IllegalStateException("Invalid option count " + optionCount);
	options = new String[optionCount];

	for (int i = 0; i < optionCount; i++)
	{
	    end = findDelimiter(response, p);
	    formatText(new String(response, p, end - p));
	    options[i] = new String(label);
	    p = end + 1;
	}

	formatText(title);
    }

    private void parseValueMenu()
    {
	int p = 2;
	int end = 0;
	long valueWord = 0;

	// get title text        
	end = findDelimiter(response, p);
	title = new String(response, p, end - p);

	// get printer selected option        
	p = end + 1;
	end = p + 8;
	selectedIndex = (int)Long.parseLong(new String(response, p, end - p), 16);

	value = selectedIndex;

	// get minimum value allowed
	p = end;
	end = p + 8;
	minValue = (int)Long.parseLong(new String(response, p, end - p), 16);

	// get maximum value allowed
	p = end;
	end = p + 8;
	maxValue = (int)Long.parseLong(new String(response, p, end - p), 16);

	// get step value allowed
	p = end;
	end = p + 8;
	stepValue = (int)Long.parseLong(new String(response, p, end - p), 16);

	// skip the last value field
	p = end;
	end = p + 8;

	formatText(title);
    }

    private void parseHeaderMenu()
    {
	int p = 2;
	int end = 0;


	// get title text        
	end = findDelimiter(response, p);
	title = new String(response, p, end - p);

	formatText(title);
    }

    private void readResponse()
    {
	int idx = 0;
	byte buf[] = new byte[1024];
	byte chunk[] = null;

	device.startTransfer(this, "INITMNUS");
	device.sendText(new String("\u000bM" + menuName), true);
	do
	{
	    chunk = device.readBytes(this, "INITMNUS");
	    if (chunk.length == 0 || chunk.length > buf.length - idx)
		throw new IllegalStateException("Menu response too long");
	    System.arraycopy(chunk, 0, buf, idx, chunk.length);
	    idx += chunk.length;
	} while (chunk[chunk.length - 1] != 6);
	idx -= 1; // don't count the last byte ACK
	device.finishTransfer(this, "INITMNUS");

	response = new byte[idx];
	System.arraycopy(buf, 0, response, 0, idx);
    }

    /* finds delimiter bytes ACK(0x6)/TAB(0x9) */
    private int findDelimiter(byte[]msg, int offset)
    {
	int pos = offset;

	for (pos = offset; pos < msg.length; pos++)
	{
	    if (msg[pos] == 9)
		return pos;
	    if (msg[pos] == 6)
		return pos;
	}
	return pos;
    }

    private void formatText(String s)
    {
	int index = 0;
	int ii = 0;
	int state = 1;

	label = "";
	secondLabel = "";

	char[]str = s.toCharArray();
	char[]conv = new char[str.length + 10];

	while (index < str.length)
	{
	    switch (str[index])
	    {
		case '\\' :
		    index++;

		    if (str[index] == '\\')
			index++;
		    switch (str[index])
		    {
			case 't' : // tab
			    while ((ii % 8) != 0)
				conv[ii++] = ' ';
			    break;
			case 'b' : // backspace
			    ii--;
			    break;
			case 'n' : // newline
			    conv[ii++] = ' ';
			    break;
			case 'f' : // formfeed
			    break;
			case 'r' : // carriage return
			    ii = 0;
			    break;
			case 'x' : // hex value
			    index++;
			    char hex[] = new char[2];
			    hex[0] = str[index++];
			    hex[1] = str[index];
			    short c = (short)((hexDigitValue((short)hex[0]) << 4) + hexDigitValue((short)hex[1]));
			    c = (short)ControlCharNames.mapCharCode(c);
			    conv[ii++] = (char)c;
			    break;

			default : // treat it as a normal character
			    conv[ii++] = str[index];
			    break;
		    }
		    index++;
		    break;
		case '%' :
		    index++;
		    if (str[index] == '-')
			index++;

		    while (str[index] >= '0' && str[index] <= '9')
			index++;

		    if (str[index] == '.' || str[index] == ',')
		    {
			separator = str[index++];
			precision = 0;

			while (str[index] >= '0' && str[index] <= '9')
			    precision = (precision * 10) + str[index++] - '0';
		    }

		    switch (str[index])
		    {
			case '+' :
			case '-' :
			case 'Y' :
			case 'y' :
			case 'c' :
			case 's' :
			case 'e' :
			    break;
			case 'v' :
			case '?' :
			    index += 2;
			    continue;
			case 'p' :
			    if (ii != 0) // end of the first label
			    {
				conv[ii++] = ' ';
				label = new String(conv, 0, ii);

				conv = new char[str.length + 10];
				ii = 0;
				state = 2;
			    }
			case 't' :
			case 'T' :
			    if (ii != 0)
				if (conv[ii - 1] != ' ')
				    conv[ii++] = ' '; // add space
			    break;
			case '_' :
			    index += 4;
			    continue;
			case 'd' :
			case 'x' :
			{
			    int i = value;

			    // print sign
			    if (i < 0)
			    {
				conv[ii++] = '-';
				i = -i;
			    }

			    // print value
			    StringBuffer sb;

			    if (str[index++] == 'x')
			    {
				sb = new StringBuffer(Integer.toHexString(i));
			    }
			    else
			    {
				Integer intt = new Integer(i);
				sb = new StringBuffer(intt.toString());

				while (precision >= sb.length())
				    sb.insert(0, '0');
				if (precision != 0)
				    sb.insert(sb.length() - precision,
					    separator);
			    }

			    for (i = 0; i < sb.length(); i++)
				conv[ii++] = sb.charAt(i);

			    conv[ii++] = ' '; // add space
			    continue;
			}
			default : // treat it as a normal character
			    conv[ii++] = str[index++];
			    continue;
		    }
		    index++;
		    break;
		default :

		    conv[ii++] = str[index++];
	    }
	}

	conv[ii++] = ' ';

	if (state == 1)
	    label = new String(conv, 0, ii);
	else
	    secondLabel = new String(conv, 0, ii);
    }

    static private short hexDigitValue(short b)
    {
	if (b >= '0' && b <= '9')
	    return (short)(b - '0');

	if (b >= 'a' && b <= 'f')
	    return (short)(b - 'a' + 10);

	if (b >= 'A' && b <= 'F')
	    return (short)(b - 'A' + 10);

	return (short)0;
    }
};
