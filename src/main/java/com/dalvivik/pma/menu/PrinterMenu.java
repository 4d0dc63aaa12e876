package com.dalvivik.pma.menu;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.status.PrinterSession;

public class PrinterMenu {
    public int menuType = 999;
    public int selected = 0;
    public int itemCount = 0;
    public String[] items = null;
    public int maxValue = 0;
    public int minValue = 0;
    public int increment = 0;
    public int decimals = 0;
    public String label = "";
    public String description = "";
    String key = null;
    PrinterSession printer;
    static String menuName = "";
    static String padding = "                ";
    private char decimalPoint = '.';
    private int value = 0;
    private byte[] data = null;

    public PrinterMenu(PrinterSession _printer, String _menuName) {
        printer = _printer;
        try {
            if(_menuName.length() < 16)
                menuName = _menuName + padding.substring(0, 16 - _menuName.length());
            else menuName = _menuName;
            fetchMenuData();

            if(data[0] == 0x36)
            {
                menuType = 0;
                readListMenu();
            }
            else if(data[0] == 0x32)
            {
                menuType = 1;
                readRangeMenu();
            }
            else if(data[0] == 0x35)
            {
                menuType = 2;
                readMessageMenu();
            }
            else System.out.println("Menu type not supported");
        }
        catch(Exception e)
        { e.printStackTrace(); }
    }

    private void readListMenu()
    {
        int p = 2;
        int start = 0;
        int limit = findFieldEnd(data, p);
        key = new String(data, p, limit - p);
        p = limit + 1;
        start = p;
        p += 8;
        selected = Integer.parseInt(new String(data, start, p - start), 16);
        value = selected;
        start = p;
        p += 8;
        itemCount = Integer.parseInt(new String(data, start, p - start), 16);
        items = new String[itemCount];
        for(int i = 0; i < itemCount; i++)
        {
            limit = findFieldEnd(data, p);
            formatLabel(new String(data, p, limit - p));
            items[i] = new String(label);
            p = limit + 1;
        }
        formatLabel(key);
    }

    private void readRangeMenu()
    {
        int p = 2;
        int start = 0;
        long val = 0;
        int limit = findFieldEnd(data, p);
        key = new String(data, p, limit - p);
        p = limit + 1;
        start = p;
        p += 8;
        selected = (int)Long.parseLong(new String(data, start, p - start), 16);
        value = selected;
        start = p;
        p += 8;
        maxValue = (int)Long.parseLong(new String(data, start, p - start), 16);
        start = p;
        p += 8;
        minValue = (int)Long.parseLong(new String(data, start, p - start), 16);
        start = p;
        p += 8;
        increment = (int)Long.parseLong(new String(data, start, p - start), 16);
        start = p;
        p += 8;
        formatLabel(key);
    }

    private void readMessageMenu()
    {
        int p = 2;
        int start = 0;
        int limit = findFieldEnd(data, p);
        key = new String(data, p, limit - p);
        formatLabel(key);
    }

    private void fetchMenuData()
    {
        byte[] ba;
        byte[] temp = new byte[1024];
        byte[] msg = null;
        int len = 0;
        String str = "";

        //Start transfer mode
        printer.startTransfer(this, "INITMNUS");

        //Send request for menu set settings
        str = menuName;
        printer.sendStringRaw(new String("\u000bM" + str), true);

        //Read reply until ACK
        while(true)
        {
            ba = printer.readTransfer(this, "INITMNUS");
            System.arraycopy(ba, 0, temp, len, ba.length);
            len += ba.length;
            if(ba[ba.length - 1] == 6)
                break;
        }
        len--;

        //Stop transfer mode
        printer.finishTransfer(this, "INITMNUS");

        //Cut off ACK
        data = new byte[len];
        System.arraycopy(temp, 0, data, 0, len);
    }

    // a field ends at a tab or ACK byte, otherwise at the end of the buffer
    private int findFieldEnd(byte[] buf, int pos)
    {
        int end = pos;
        int i;
        for(i = pos; i < buf.length; i++)
            if(buf[i] == 9 || buf[i] == 6)
                return i;
        return i;
    }

    private void formatLabel(String originalStr)
    {
        int p = 0;
        int n = 0;
        int lot = 1;
        label = "";
        description = "";
        char[] source = originalStr.toCharArray();
        char[] result = new char[source.length + 10];
        while(p < source.length)
        {
            switch(source[p])
            {
                case '%':
                {
                    p++;
                    if(source[p] == '-')
                        p++;
                    while(source[p] >= '0' && source[p] <= '9')
                        p++;
                    if(source[p] == '.' || source[p] == ',')
                    {
                        decimalPoint = source[p++];
                        decimals = 0;
                        while(source[p] >= '0' && source[p] <= '9')
                            decimals = decimals * 10 + source[p++] - 48;
                    }
                    switch(source[p])
                    {
                        case 'p':
                        {
                            if(n != 0)
                            {
                                result[n++] = ' ';
                                label = new String(result, 0, n);
                                result = new char[source.length + 10];
                                n = 0;
                                lot = 2;
                            }
                        }
                        case 't':
                        case 'T':
                        {
                            if(n != 0 && result[n - 1] != ' ')
                                result[n++] = ' ';
                            break;
                        }
                        case 's':
                        case 'c':
                        case '+':
                        case '-':
                        case'e':
                        case 'y':
                        case 'Y':
                        {
                            break;
                        }
                        case 'v':
                        case '?':
                        {
                            p += 2;
                            continue;
                        }
                        case '_':
                        {
                            p += 4;
                            continue;
                        }
                        case 'd':
                        case 'x':
                        {
                            StringBuffer sb;
                            int val = value;
                            if(val < 0)
                            {
                                result[n++] = '-';
                                val = -val;
                            }
                            if(source[p++] == 'x')
                                sb = new StringBuffer(Integer.toHexString(val));
                            else
                            {
                                sb = new StringBuffer(new Integer(val).toString());
                                while(decimals >= sb.length())
                                    sb.insert(0, '0');
                                if(decimals != 0)
                                    sb.insert(sb.length() - decimals, decimalPoint);
                            }
                            result = ensureRoom(result, n + sb.length() + 2 + source.length - p);
                            for(int i = 0; i < sb.length(); i++)
                                result[n++] = sb.charAt(i);
                            result[n++] = ' ';
                            continue;
                        }
                        default:
                        {
                            result[n++] = source[p++];
                            continue;
                        }
                    }
                    p++;
                    break;
                }
                case '\\':
                {
                    p++;
                    if(source[p] == '\\')
                        p++;
                    switch(source[p])
                    {
                        case 'r':
                        {
                            n = 0;
                            break;
                        }
                        case 'b':
                        {
                            n--;
                            break;
                        }
                        case 'f':
                        {
                            break;
                        }
                        case 'n':
                        {
                            result[n++] = ' ';
                            break;
                        }
                        case 't':
                        {
                            result = ensureRoom(result, n + 8 + source.length - p);
                            while(n % 8 != 0)
                                result[n++] = ' ';
                            break;
                        }
                        case 'x':
                        {
                            p++;
                            int actualN = (hexDigitValue((short)source[p++])<<4) + hexDigitValue((short)source[p]);
                            result[n++] = (char)ControlCharNames.translate((short)actualN);
                            break;
                        }
                        default:
                            result[n++] = source[p];
                    }
                    p++;
                    break;
                }
                default:
                {
                    result[n++] = source[p++];
                    break;
                }
            }
        }
        result[n++] = ' ';
        if(lot == 1)
            label = new String(result, 0, n);
        else
            description = new String(result, 0, n);

    }

    private static char[] ensureRoom(char[] buffer, int needed)
    {
        if(needed <= buffer.length)
            return buffer;
        char[] grown = new char[needed];
        System.arraycopy(buffer, 0, grown, 0, buffer.length);
        return grown;
    }

    private static short hexDigitValue(short c)
    {
        if ((c >= 48) && (c <= 57)) return (short)(c - 48);
        if ((c >= 97) && (c <= 102)) return (short)(c - 97 + 10);
        if ((c >= 65) && (c <= 70)) return (short)(c - 65 + 10);
        return 0;
    }
}
