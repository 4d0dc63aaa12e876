package com.dalvivik.pma.speedkeys;

import com.dalvivik.pma.device.Printer;

import java.util.Arrays;

/**
 * One printer menu as the speed keys show it. The menu is asked for with ^K M and its name padded
 * to 16 characters; the reply (stream INITMNUS, ending in ACK) starts with the menu type:
 * '6' list, '2' range, '5' text only. Fields after the title (ended by TAB) are 8 hex digits each.
 */
public class SpeedKeysMenu
{
	/** 0 = enumeration list, 1 = integer range, 2 = labels only, 999 = unknown. */
	public int menutype = 999;

	public int currentValue = 0;

	public String[] enumStr = null;

	public int minValue = 0;

	public int maxValue = 0;

	public int incValue = 0;

	public int iDecimal = 0;

	public String Line1 = "";

	public String Line2 = "";

	private String title = null;

	private Printer printer;

	private String menuName;

	private static final String padding = "                ";

	private char separator = '.';

	private int value = 0;

	private byte[] response = null;

	public SpeedKeysMenu(Printer printer, String menu)
	{
		this.printer = printer;
		try
		{
			if (menu.length() < 16)
				menuName = menu + padding.substring(0, 16 - menu.length());
			else
				menuName = menu;

			readResponse();

			if (response[0] == '6')
			{
				menutype = 0;
				parseListMenu();
			}
			else if (response[0] == '2')
			{
				menutype = 1;
				parseValueMenu();
			}
			else if (response[0] == '5')
			{
				menutype = 2;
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
		int end = findDelimiter(response, p);
		title = new String(response, p, end - p);

		p = end + 1;
		end = p + 8;
		currentValue = (int) Long.parseLong(new String(response, p, end - p), 16);
		value = currentValue;

		p = end;
		end = p + 8;
		int numEnums = Integer.parseInt(new String(response, p, end - p), 16);

		p = end;
		enumStr = new String[numEnums];
		for (int i = 0; i < numEnums; i++)
		{
			end = findDelimiter(response, p);
			formatText(new String(response, p, end - p));
			enumStr[i] = Line1;
			p = end + 1;
		}
		formatText(title);
	}

	private void parseValueMenu()
	{
		int p = 2;
		int end = findDelimiter(response, p);
		title = new String(response, p, end - p);

		p = end + 1;
		end = p + 8;
		currentValue = (int) Long.parseLong(new String(response, p, end - p), 16);
		value = currentValue;

		p = end;
		end = p + 8;
		minValue = (int) Long.parseLong(new String(response, p, end - p), 16);

		p = end;
		end = p + 8;
		maxValue = (int) Long.parseLong(new String(response, p, end - p), 16);

		p = end;
		end = p + 8;
		incValue = (int) Long.parseLong(new String(response, p, end - p), 16);

		formatText(title);
	}

	private void parseHeaderMenu()
	{
		int p = 2;
		int end = findDelimiter(response, p);
		title = new String(response, p, end - p);
		formatText(title);
	}

	private void readResponse()
	{
		int idx = 0;
		byte[] buf = new byte[1024];
		byte[] tmp = null;

		printer.addStreamReader(this, "INITMNUS");
		printer.sendCommand(new String("\u000bM" + menuName), true);
		do
		{
			tmp = printer.getBytes(this, "INITMNUS");
			if (idx + tmp.length > buf.length)
				buf = Arrays.copyOf(buf, Math.max(buf.length * 2, idx + tmp.length));
			System.arraycopy(tmp, 0, buf, idx, tmp.length);
			idx += tmp.length;
		}
		while (tmp[tmp.length - 1] != 6);
		idx -= 1; // drop the ACK
		printer.removeStreamReader(this, "INITMNUS");

		response = new byte[idx];
		System.arraycopy(buf, 0, response, 0, idx);
	}

	/* a field ends at TAB or ACK */
	private int findDelimiter(byte[] msg, int offset)
	{
		int pos;
		for (pos = offset; pos < msg.length; pos++)
		{
			if (msg[pos] == 9 || msg[pos] == 6)
				return pos;
		}
		return pos;
	}

	/* Turns a printer format string into Line1 (and Line2 after %p). */
	private void formatText(String s)
	{
		int index = 0;
		int ii = 0;
		int state = 1;

		Line1 = "";
		Line2 = "";

		char[] str = s.toCharArray();
		char[] conv = new char[str.length + 10];

		while (index < str.length)
		{
			switch (str[index])
			{
				case '\\':
					index++;
					if (str[index] == '\\')
						index++;
					switch (str[index])
					{
						case 't':
							while ((ii % 8) != 0)
								conv[ii++] = ' ';
							break;
						case 'b':
							ii--;
							break;
						case 'n':
							conv[ii++] = ' ';
							break;
						case 'f':
							break;
						case 'r':
							ii = 0;
							break;
						case 'x':
							index++;
							int c = (hexDigitValue(str[index++]) << 4) + hexDigitValue(str[index]);
							conv[ii++] = (char) c;
							break;
						default:
							conv[ii++] = str[index];
							break;
					}
					index++;
					break;
				case '%':
					index++;
					if (str[index] == '-')
						index++;
					while (str[index] >= '0' && str[index] <= '9')
						index++;
					if (str[index] == '.' || str[index] == ',')
					{
						separator = str[index++];
						iDecimal = 0;
						while (str[index] >= '0' && str[index] <= '9')
							iDecimal = (iDecimal * 10) + str[index++] - '0';
					}
					switch (str[index])
					{
						case '+':
						case '-':
						case 'Y':
						case 'y':
						case 'c':
						case 's':
						case 'e':
							break;
						case 'v':
						case '?':
							index += 2;
							continue;
						case 'p':
							if (ii != 0)
							{
								conv[ii++] = ' ';
								Line1 = new String(conv, 0, ii);
								conv = new char[str.length + 10];
								ii = 0;
								state = 2;
							}
						case 't':
						case 'T':
							if (ii != 0 && conv[ii - 1] != ' ')
								conv[ii++] = ' ';
							break;
						case '_':
							index += 4;
							continue;
						case 'd':
						case 'x':
						{
							int i = value;
							if (i < 0)
							{
								conv[ii++] = '-';
								i = -i;
							}
							StringBuffer sb;
							if (str[index++] == 'x')
							{
								sb = new StringBuffer(Integer.toHexString(i));
							}
							else
							{
								sb = new StringBuffer(Integer.toString(i));
								while (iDecimal >= sb.length())
									sb.insert(0, '0');
								if (iDecimal != 0)
									sb.insert(sb.length() - iDecimal, separator);
							}
							for (i = 0; i < sb.length(); i++)
								conv[ii++] = sb.charAt(i);
							conv[ii++] = ' ';
							continue;
						}
						default:
							conv[ii++] = str[index++];
							continue;
					}
					index++;
					break;
				default:
					conv[ii++] = str[index++];
			}
		}

		conv[ii++] = ' ';
		if (state == 1)
			Line1 = new String(conv, 0, ii);
		else
			Line2 = new String(conv, 0, ii);
	}

	private static int hexDigitValue(char b)
	{
		if (b >= '0' && b <= '9')
			return b - '0';
		if (b >= 'a' && b <= 'f')
			return b - 'a' + 10;
		if (b >= 'A' && b <= 'F')
			return b - 'A' + 10;
		return 0;
	}
}
