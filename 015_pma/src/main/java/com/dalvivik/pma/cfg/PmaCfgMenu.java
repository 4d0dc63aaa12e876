package com.dalvivik.pma.cfg;

import com.dalvivik.pma.components.CharCodec;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class PmaCfgMenu
    implements ConfigConstants, Serializable
{
    public String pchName;
    public byte menuType;
    public short fAccess[];
    public String pchMessage[];
    public String pchAnnotated[];
    public boolean wNvmOffset;
    public boolean fEditable;
    public boolean fFeature;
    public boolean fHasRules;
    public boolean fGetString;
    public int lValue[];
	private int decimalPlaces;
	private char decimalSeparator;
    public int lInc;
    public int lMin[];
    public int lMax[];
    public short iCount;
    public short iDisp;
    private int activeIndex;
    public int lEnumeration[];
    public Vector pTail;
    public Vector nodes;
    public transient AbstractMenuEditor2 eMenu;
    protected static transient ConfigEditor cfgStruct = null;
    public boolean fTreeRoot;

    public PmaCfgMenu()
    {
        pchName = null;
        menuType = 0;
        fAccess = new short[10];
        pchMessage = new String[9];
        pchAnnotated = new String[9];
        wNvmOffset = true;
        fEditable = false;
        fFeature = false;
        fHasRules = false;
        lValue = new int[10];
        decimalPlaces = 0;
        decimalSeparator = '.';
        lInc = 0;
        lMin = new int[10];
        lMax = new int[10];
        iCount = 0;
        iDisp = 0;
        activeIndex = 0;
        pTail = null;
        nodes = new Vector(1);
        eMenu = null;
        fTreeRoot = false;
    }

    public PmaCfgMenu(String pchName, ConfigEditor cfgStruct) {

        this.pchName = null;
        menuType = 0;
        fAccess = new short[10];
        pchMessage = new String[9];
        pchAnnotated = new String[9];
        wNvmOffset = true;
        fEditable = false;
        fFeature = false;
        fHasRules = false;
        lValue = new int[10];
        decimalPlaces = 0;
        decimalSeparator = '.';
        lInc = 0;
        lMin = new int[10];
        lMax = new int[10];
        iCount = 0;
        iDisp = 0;
        activeIndex = 0;
        pTail = null;
        nodes = new Vector(1);
        eMenu = null;
        fTreeRoot = false;
        
		this.pchName = new String(pchName);
		PmaCfgMenu.cfgStruct = cfgStruct;
    }

    public void setEditorApplication(ConfigEditor cfgStruct)
    {
        PmaCfgMenu.cfgStruct = cfgStruct;
    }

    private static short hexDigitValue(short hex)
    {
        if(hex >= 48 && hex <= 57)
            return (short)(hex - 48);
        if(hex >= 97 && hex <= 102)
            return (short)((hex - 97) + 10);
        if(hex >= 65 && hex <= 70)
            return (short)((hex - 65) + 10);
        else
            return 0;
    }

    private String formatText(int iText)
    {
        int j = 0;
        int k = 0;
        String strNewLine = "";
        char achText[];
		if (pchMessage[iText] == null)
			achText = pchName.toCharArray();
		else
			achText = pchMessage[iText].toCharArray();
        char achPrintable[] = new char[achText.length + 10];
        while (j < achText.length)
            switch(achText[j])
            {
            default:
                achPrintable[k++] = achText[j++];
                break;

            case 92: // '\\'
                j++;
                if (achText[j] == '\\')
                    j++;
                switch(achText[j])
                {
                case 116: // 't'
                    while(k % 8 != 0)
                        achPrintable[k++] = ' ';
                    break;

                case 110: // 'n'
                    achPrintable[k++] = ' ';
                    break;

                case 98: // 'b'
                    k--;
                    break;

                case 120: // 'x'
                    j++;
                    short code = (short) ((hexDigitValue((short) achText[j++]) << 4) + (hexDigitValue((short) achText[j])));
                    int encoded = CharCodec.decode(code);
                    achPrintable[k++] = (char) encoded;
                    break;

                case 102: // 'f'
                    break;

                case 114: // 'r'
                    k = 0;
                    break;

                default:
                    achPrintable[k++] = achText[j];
                    break;
                }
                j++;
                break;

            case 37: // '%'
                int lField = 0;
                j++;
                if (achText[j] == '-')
                    j++;
                while (achText[j] >= 48 && achText[j] <= 57)
                    j++;
                if (achText[j] == '.' || achText[j] == ',')
                {
                	decimalSeparator = achText[j];
                    decimalPlaces = 0;
                    j++;
                    while(achText[j] >= 48 && achText[j] <= 57)
                    	decimalPlaces = (decimalPlaces*10) + achText[j++] - 48;
                }
                switch(achText[j])
                {
                default:
                    achPrintable[k++] = achText[j++];
                    break;

                case 101: // 'e'
                    j = achText.length;
                    break;

                case 100: // 'd'
                case 120: // 'x'
                    if(fGetString)
                    {
                        lField = getValue(activeIndex);
                        if(lField < 0)
                        {
                            achPrintable[k++] = '-';
                            lField = -lField;
                        }
                        StringBuffer buf;
                        if (achText[j++] != 'x') {
                        	buf = new StringBuffer(new Integer(lField).toString());
                        	int len = buf.length();
                        	boolean insert0 = (decimalPlaces >= len);
                        	while (insert0) {
                        		buf.insert(0,'0');
                        		len++;
                        		insert0 = (decimalPlaces >= len);
                        	}
                        	if (decimalPlaces != 0)
								buf.insert(buf.length()-decimalPlaces,decimalSeparator);
                          	
                        } else
                        	buf = new StringBuffer(Integer.toHexString(lField));
                        buf.insert(0,'\u0006');
                        buf.append('\u0015');
                        for(int i = 0; i < buf.length(); i++)
                            achPrintable[k++] = buf.charAt(i);

                    } else
                    {
                        achPrintable[k++] = 110; // 'n'
                        if (decimalPlaces != 0) {
                        	achPrintable[k++] = decimalSeparator;
                        	for (int i=0; i < decimalPlaces; i++)
                        		achPrintable[k++] = 110; // 'n'
                        }
                        j++;
                    }
                    break;

                case 115: // 's'
                case 121: // 'y'
                case 89: // 'Y'
                case 45: // '-'
                case 43: // '+'
                case 99: // 'c'
                    j++;
                    break;

                case 118: // 'v'
                case 63: // '?'
                    j = j + 2;
                    break;

                case 84: // 'T'
                case 116: // 't'
                case 112: // 'p'
                    if (k != 0 && (achPrintable[k-1] != ' '))
                    	achPrintable[k++] = ' ';
                    j++;
                    break;

                case 95: // '_'
                    j = j + 4;
                    break;
                }
                break;
            }
            if(pchAnnotated[iText] != null)
                strNewLine = " ( " + pchAnnotated[iText] + " ) ";
            return (new String(achPrintable, 0, k)) + strNewLine;
        }

    public String getTag()
    {
        return pchName;
    }

    public synchronized String toString()
    {
    		fGetString = true;
        if(menuType == 2 && getMenuIndex(lValue[activeIndex]) != null)
            return new String(formatText(iDisp) + ": \u0006" + getMenuIndex(lValue[activeIndex]).formatText(iDisp));
        else
            return formatText(iDisp);
    }

    public synchronized String toEnumString() {
		fGetString = true;
		return formatText(iDisp);
	}
    
    public synchronized String toString(short iMessage)
    {
    		fGetString = true;
        if(menuType == 2 && getMenuIndex(lValue[activeIndex]) != null)
            return new String(formatText(iMessage) + ": \u0006" + getMenuIndex(lValue[activeIndex]).formatText(iMessage));
        else
            return formatText(iMessage);
    }

    public synchronized String getName() {
		fGetString = false;
		return formatText(iDisp);
	}
    public int getActiveCfg()
    {
        return activeIndex;
    }

    public void setActiveCfg(int iActive)
    {
        activeIndex = iActive;
        if(pchName.equals("paa_menu2"))
            syncBankItems(lValue[iActive], iActive);
    }

    public void AddText(StreamTokenizer is, short iMessage)
        throws IOException
    {
        int len = 0;
        char str[] = new char[272 / 2];
        int Token;
        while((Token = is.nextToken()) != -1) 
           if(Token == -3) {
                if(is.sval.equals("\""))
                    break;
                if(len != 0)
                    str[len++] = ' ';
                is.sval.getChars(0,is.sval.length(),str,len);
                len += is.sval.length();
            }

        if(len != 0)
        {
            if(pchMessage[iMessage] != null)
                pchMessage[iMessage] = null;
            pchMessage[iMessage] = new String(str,0,len);
            if(iMessage == 0)
            {
                for(int i = 1; i < 9; i++)
                    if(pchMessage[i] == null)
                        pchMessage[i] = new String(str,0,len);

            }
        }
    }

    public void SetValue(int iValue)
    {
        short iTmp = iCount;
        switch(menuType)
        {
        default:
            break;

        case 2: // '\002'
        case 5: // '\005'
            if(iCount == 0)
            {
                for(int i = 0; i < lValue.length; i++)
                    lValue[i] = iValue;

                iCount++;
            }
            break;

        case 3: // '\003'
        case 6: // '\006'
            if(iCount == 0)
            {
                for(int i = 0; i < lValue.length; i++)
                    lValue[i] = iValue;

                iCount++;
            } else
            if(iCount == 1)
            {
                lInc = iValue;
                iCount++;
            } else
            if(iCount == 2)
            {
                for(int i = 0; i <= 9; i++)
                    lMin[i] = iValue;

                iCount++;
            } else
            if(iCount == 3)
            {
                if(pchName.equals("paa_menu2"))
                    iValue = (cfgStruct.getPaaNames().length + 7) / 8;
                for(int i = 0; i <= 9; i++)
                    lMax[i] = iValue;

                iCount++;
            }
            break;

        case 8: // '\b'
        case 9: // '\t'
            if(iCount == 0)
            {
                for(int i = 0; i < lValue.length; i++)
                    lValue[i] = iValue;

                iCount++;
            } else
            if(iCount == 1)
            {
                lInc = iValue;
                lEnumeration = new int[lInc];
                iCount++;
            } else
            if(iCount <= lInc + 1)
            {
                lEnumeration[iCount - 2] = iValue;
                iCount++;
            }
            break;

        case 4: // '\004'
            break;
        }
        if(iTmp == iCount)
            System.out.println("Useless integer in menu " + pchName);
    }

    public void SetAlternation()
    {
        if(menuType == 0)
        {
            menuType = 1;
            pTail = new Vector();
        } else
        if(menuType != 1)
            System.out.println("PMA can not retype " + pchName + " to .a");
    }

    public void SetEnumeration()
    {
        if(menuType == 0)
        {
            menuType = 2;
            pTail = new Vector();
        } else
        if(menuType != 2)
            System.out.println("PMA can not retype " + pchName + " to .e");
    }

    public void SetInteger()
    {
        if(menuType == 0)
        {
            menuType = 3;
            
        } else
        if(menuType != 3)
            System.out.println("PMA can not retype " + pchName + " to .i");
    }

    public void SetExecutable()
    {
        if(menuType == 0)
        {
            menuType = 4;
            
        } else
        if(menuType != 4)
            System.out.println("PMA can not retype " + pchName + " to .x");
    }

    public void SetString()
    {
        if(menuType == 0)
        {
            menuType = 5;
            pTail = new Vector();
        } else
        if(menuType != 5)
            System.out.println("PMA can not retype " + pchName + " to .sz");
    }

    public void SetNumber()
    {
        if(menuType == 0)
        {
            menuType = 6;
            
        } else
        if(menuType != 6)
            System.out.println("PMA can not retype " + pchName + " to .iset");
    }

    public void SetDisplay()
    {
        if(menuType == 0)
        {
            menuType = 7;
        } else
        if(menuType != 7)
            System.out.println("PMA can not retype " + pchName + " to .di");
    }

    public void SetIntenum()
    {
        if(menuType == 0)
        {
            menuType = 8;
        } else
        if(menuType != 8)
            System.out.println("PMA can not retype " + pchName + " to .ie");
    }

    public void SetEnumint()
    {
        if(menuType == 0)
        {
            menuType = 9;
        } else
        if(menuType != 9)
            System.out.println("PMA can not retype " + pchName + " to .ei");
    }

    public void SetHidden(String h)
    {
        fAccess[0] = (short)Integer.parseInt(h,16);
        if(cfgStruct.isHideNoNvm())
        {
            if((fAccess[0] & 3) == 0)
                return;
        }
        else
        if((fAccess[0] & 1) == 0)
            return;
        fFeature = true;
    }

    public void SetSetstring()
    {
        if(menuType == 0)
        {
            menuType = 10;
        } else
        if(menuType != 10)
            System.out.println("PMA can not retype " + pchName + " to .sset");
    }

    public void SetNosave()
    {
        wNvmOffset = false;
    }

    public boolean hasNodes()
    {
        if(pTail == null)
            return false;
        return true;
    }

    public void addNode(DefaultMutableTreeNode node)
    {
        nodes.addElement(node);
    }

    public Enumeration getNodes()
    {
        return nodes.elements();
    }

    public int getValue(int iCfg)
    {
        int iValue = 0;
        switch(menuType)
        {
        case 2: // '\002'
        case 5: // '\005'
        case 3: // '\003'
        case 6: // '\006'
            iValue = lValue[iCfg];
            break;

        case 8: // '\b'
        case 9: // '\t'
            iValue = lEnumeration[lValue[iCfg]];
            break;
        }
        return iValue;
    }

    public int setValue(int iValue, int iCfg)
    {
        int j;
        if(iCfg == 9)
            return lValue[9];
        switch(menuType)
        {
        case 8: // '\b'
        case 9: // '\t'
            for(j = 0; j < lInc; j++)
                if(lEnumeration[j] == iValue)
                {
                    lValue[iCfg] = j;
                    break;
                }

            iValue = lEnumeration[lValue[iCfg]];
            break;

        case 2: // '\002'
        case 5: // '\005'
            if(iValue < lInc)
                lValue[iCfg] = iValue;
            iValue = lValue[iCfg];
            break;

        case 3: // '\003'
        case 6: // '\006'
            if(iValue <= lMax[iCfg] && iValue >= lMin[iCfg])
            {
                if(pchName.equals("paa_menu2"))
                    syncBankItems(iValue, iCfg);
                lValue[iCfg] = iValue;
            } else
            if(iValue > lMax[iCfg])
                lValue[iCfg] = lMax[iCfg];
            else
            if(iValue < lMin[iCfg])
                lValue[iCfg] = lMin[iCfg];
            iValue = lValue[iCfg];
            break;

        case 4: // '\004'
        case 7: // '\007'
        default:
            iValue = 0;
            break;
        }
        return iValue;
    }

    public void setRange(int iMin, int iMax, int iCfg, RuleManager ruleManager)
    {
        if(menuType != 3 && (menuType != 6 || iCfg > 8))
            return;
        boolean applyRules = true;
        lMin[iCfg] = iMin;
        lMax[iCfg] = iMax;
        if(lValue[iCfg] > iMax)
            lValue[iCfg] = iMax;
        else
        if(lValue[iCfg] < iMin)
            lValue[iCfg] = iMin;
        else
            applyRules = false;
        if(eMenu != null)
            ((IntegerEditor)eMenu).updateSpinner(iCfg);
        if(fHasRules && applyRules)
            ruleManager.applyMenuRules(this, iCfg);
    }

    public void setHide(int iCfg, boolean lValue)
    {
        fAccess[iCfg] &= 15;
        if(lValue)
            fAccess[iCfg] |= 144;
    }

    public void setHideDown(int iCfg, boolean lValue)
    {
        fAccess[iCfg] &= 15;
        if(lValue)
            fAccess[iCfg] |= 160;
    }

    public void setDefeat(boolean lValue)
    {
        for(int i = 0; i < fAccess.length; i++)
            if(lValue)
                fAccess[i] |= 1;
            else
                fAccess[i] &= ~1;

    }

    public void setAdvanced(int iCfg, boolean lValue)
    {
        if(lValue)
            fAccess[iCfg] |= 0x100;
        else
            fAccess[iCfg] &= -257;
    }

    public void setSetting(int iCfg, int lValue)
    {
        this.lValue[iCfg] = lValue;
    }

    public void setDefault(int lValue)
    {
        this.lValue[0] = lValue;
    }

    public void setMin(int iCfg, int lMin)
    {
        this.lMin[iCfg] = lMin;
    }

    public void setMax(int iCfg, int lMax)
    {
        this.lMax[iCfg] = lMax;
    }

    public void addAnnotation(int iIndex, String pchCodeName)
    {
        pchAnnotated[iIndex] = pchCodeName;
    }

    public void menuNext(int iCfg, RuleManager ruleManager)
    {
        int lVScroll = 0;
        PmaCfgMenu tailMenu = null;
        if(iCfg > 8)
            return;
        if(pchName.equals("paa_menu"))
        {
            if(cfgStruct.getPaaNames().length > 8)
            {
                scrollItem(true, iCfg);
                return;
            }
        }
        switch(menuType)
        {
        case 2: // '\002'
        case 5: // '\005'
            lVScroll = lValue[iCfg];
            do
            {
                lValue[iCfg]++;
                if(lValue[iCfg] >= lInc)
                    lValue[iCfg] = 0;
                tailMenu = getMenuIndex(lValue[iCfg]);
            } while((tailMenu.fFeature && (tailMenu.fAccess[iCfg] & 0x20) == 0) || ((tailMenu.fAccess[iCfg] & 0x10) != 0 && lValue[iCfg] != lVScroll));
            if(pchName.equals("paa_menu1"))
                refreshVisibility();
            break;

        case 3: // '\003'
        case 6: // '\006'
            int lNext = lValue[iCfg] + lInc;
            int lNew = lNext - (lNext - lMin[iCfg]) % lInc;
            if(lNew < lMin[iCfg] || lNew > lMax[iCfg])
                lNew = lMin[iCfg];
            setValue(lNew, iCfg);
            break;

        case 8: // '\b'
        case 9: // '\t'
        	lValue[iCfg]++;
        	if(lValue[iCfg] >= lInc)
        		lValue[iCfg] = 0;
        	break;

        case 4: // '\004'
        case 7: // '\007'
        default:
        	return;
        }
        if(fHasRules)
            ruleManager.applyMenuRulesIfChanged(this, iCfg);
    }

    public void menuPrev(int iCfg, RuleManager ruleManager)
    {
        int lVScroll = 0;
        PmaCfgMenu tailMenu = null;
        if(iCfg > 8)
            return;
        if(pchName.equals("paa_menu"))
        {
            if(cfgStruct.getPaaNames().length > 8)
            {
                scrollItem(false, iCfg);
                return;
            }
        }
        switch(menuType)
        {
        case 2: // '\002'
        case 5: // '\005'
            lVScroll = lValue[iCfg];
            do
            {
                lValue[iCfg]--;
                if(lValue[iCfg] < 0)
                    lValue[iCfg] = lInc - 1;
                tailMenu = getMenuIndex(lValue[iCfg]);
            } while((tailMenu.fFeature && (tailMenu.fAccess[iCfg] & 0x20) == 0) || ((tailMenu.fAccess[iCfg] & 0x10) != 0 && lValue[iCfg] != lVScroll));
            if(pchName.equals("paa_menu1"))
                refreshVisibility();
            break;

        case 3: // '\003'
        case 6: // '\006'
        	int lPrev = lValue[iCfg] - lInc;
        	if (lPrev != lMin[iCfg]) {
        		int mod = (lPrev - lMin[iCfg]) % lInc;
        		if (mod > 0)
        			lPrev += (lInc - mod);
        		else if (mod < 0)
        			lPrev -= mod;
        	}
        	if (lPrev < lMin[iCfg] || lPrev > lMax[iCfg])
        		lPrev = lMax[iCfg];
        	setValue(lPrev, iCfg);
            break;

        case 8: // '\b'
        case 9: // '\t'
        	lValue[iCfg]--;
        	if(lValue[iCfg] < 0)
        		lValue[iCfg] = lInc - 1;
        	break;

        case 4: // '\004'
        case 7: // '\007'
        default:
        	return;
        }
        if(fHasRules)
            ruleManager.applyMenuRulesIfChanged(this, iCfg);
    }

    public void addTail(PmaCfgMenu tailMenu)
    {
        if(pTail != null && !pTail.contains(tailMenu))
        {
            pTail.addElement(tailMenu);
            lInc++;
        }
    }

    public static int getMenuValue(String strName, int iCfg)
    {
        PmaCfgMenu menu;
        if(cfgStruct == null)
            return -1;
        menu = cfgStruct.findMenu(strName);
        if(menu == null)
            return -1;
        if(menu.getTag().equals("igpswitch") && menu.getValue(iCfg) == 4 && menu.pTail.size() >= 5)
        {
            PmaCfgMenu emulationMenu = menu.getMenuIndex(4);
            if(emulationMenu.getTag().equals("emuligl"))
                return 5;
            if(emulationMenu.getTag().equals("emulsgl"))
                return 6;
        }
        return menu.getValue(iCfg);
    }

    public PmaCfgMenu getMenuIndex(int i)
    {
        Object tailMenu = null;
        if(pTail != null && pTail.size() > i)
        {
            Object o = pTail.elementAt(i);
            if(o instanceof PmaCfgMenu)
                tailMenu = o;
        }
        return (PmaCfgMenu)tailMenu;
    }

    public void edit(boolean withApply)
    {
        if(eMenu == null && cfgStruct != null)
        {
            switch(menuType)
            {
            default:
                eMenu = new NullEditor(cfgStruct, this, 1, withApply);
                break;

            case 2: // '\002'
                if(pchName.equals("paa_menu3") || pchName.equals("paa_menu"))
                {
                	PmaCfgMenu tmp = cfgStruct.getOrCreateMenu("paa_menu2", false);
                	if (tmp != null && tmp.eMenu != null) {
                		JOptionPane.showMessageDialog(cfgStruct,ConfigEditor.messages.getMessage("paaEditSelectMenuError"),ConfigEditor.messages.getTitle("error"),JOptionPane.ERROR_MESSAGE);
                		return;
                	}
                	eMenu = new EnumMenuEditor(cfgStruct, this, 1, withApply);
                }
                else
                    eMenu = new EnumerationEditor(cfgStruct, this, 1, withApply);
                break;

            case 3: // '\003'
            case 6: // '\006'
            	if (pchName.equals("paa_menu2")) {
            		PmaCfgMenu tmp = cfgStruct.getOrCreateMenu("paa_menu", false);
                	if (tmp.eMenu != null) {
                		JOptionPane.showMessageDialog(cfgStruct,ConfigEditor.messages.getMessage("paaEditBankMenuError"),ConfigEditor.messages.getTitle("error"),JOptionPane.ERROR_MESSAGE);
                		return;
                	}
            	}
                eMenu = new IntegerEditor(cfgStruct, this, 1, withApply);
                break;
                
            case 8: // '\b'
            case 9: // '\t'
                eMenu = new IntegerEnumerationEditor(cfgStruct, this, 1, withApply);
                break;
            }
            eMenu.loadSettings();
        }
    }

    public void endEdit()
    {
        if(cfgStruct == null)
            return;
        if(pchName.equals("paa_menu1"))
            refreshVisibility();
        eMenu = null;
    }

    public int getDecimalPlaces()
    {
        return decimalPlaces;
    }
    
    public String valueToString(int value)
    {
    	String ret;
    	Integer i = new Integer(value);
    	ret = new String(i.toString());
		
    	if (decimalPlaces != 0) {
    		String sign = (value < 0) ? "-" : "";
    		String digits = (value < 0) ? ret.substring(1) : ret;
    		while (digits.length() <= decimalPlaces)
    			digits = "0" + digits;
    		ret = sign + digits;
    		char[] buf = new char[ret.length() + 1];
    		int pos = 0;
    		for (int ch=0; ch < ret.length(); ch++) {
    			if (ch + decimalPlaces == ret.length())
    				buf[pos++] = decimalSeparator;
    			buf[pos++] = ret.charAt(ch);
    		}
    		ret = new String(buf);
    	}
    	return ret;
    }
    
    public void close()
    {
        cfgStruct = null;
        if(eMenu != null)
        {
            eMenu.closeEditor();
            eMenu = null;
        }
        pchMessage = null;
        lEnumeration = null;
        if(pTail != null)
        {
            pTail.removeAllElements();
            pTail = null;
        }
        pchName = null;
    }

    private void writeHexBytes(int bSize, long lValue, OutputStream o)
        throws IOException
    {
        for(int Byte = (bSize * 8) - 8; Byte >= 0; Byte -= 8)
        {
            int Temp = (int)((lValue >> Byte) & 255L);
            int Upper = (Temp >> 4) & 15;
            int Lower = Temp & 15;
            if(Upper <= 9)
                o.write(Upper + 48);
            else
                o.write(Upper + 65 - 10);
            if(Lower <= 9)
                o.write(Lower + 48);
            else
                o.write(Lower + 65 - 10);
        }

    }

    public void save(int iIndex, OutputStream o)
    {
        switch(menuType)
        {
        default:
            break;

        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 5: // '\005'
        case 6: // '\006'
        case 8: // '\b'
        case 9: // '\t'
            try
            {
                o.write(iIndex + 48);
                writeHexBytes(4, getValue(iIndex), o);
                writeHexBytes(1, fAccess[iIndex], o);
                o.write(pchName.getBytes());
                o.write(32);
                o.write(EXT_NAMES[menuType].getBytes());
                o.write(32);
            }
            catch(IOException e)
            {
                System.out.println("Error saving configs: " + e);
            }
            break;
        }
    }

    private void syncBankItems(int iValue, int iCfg)
    {
        if(iValue == 0)
            return;
        PmaCfgMenu item;
        if(activeIndex == iCfg)
        {
            String names[] = cfgStruct.getPaaNames();
            int iNameAt = Math.min(8, names.length - 8 * (iValue - 1));
            for(int i = 1; i <= iNameAt; i++)
            {
                item = cfgStruct.getOrCreateMenu("paa_item" + i, false);
                String strName = names[(iValue - 1) * 8 + i - 1];
                for(int idx = 0; idx < item.pchMessage.length; idx++)
                    item.pchMessage[idx] = strName;

            }

        }
        if(iValue != lValue[iCfg])
            cfgStruct.getOrCreateMenu("paa_menu", false).lValue[iCfg] = 0;
    }

    private void scrollItem(boolean bDirection, int iCfg)
    {
    	int bankScrollOffset = Math.max(0, (cfgStruct.getOrCreateMenu("paa_menu2", false).getValue(iCfg) - 1) * 8);
    	int iNameAt = Math.min(8, cfgStruct.getPaaNames().length - bankScrollOffset);
        if(bDirection)
            if(lValue[iCfg] == iNameAt - 1)
                lValue[iCfg] = 0;
            else
                lValue[iCfg]++;
        else
        if(lValue[iCfg] == 0)
            lValue[iCfg] = iNameAt - 1;
        else
            lValue[iCfg]--;
    }

    private void refreshVisibility()
    {
        setPaaMenuVisbility(cfgStruct, cfgStruct.getOrCreateMenu("paa_menu2", false));
        setPaaMenuVisbility(cfgStruct, cfgStruct.getOrCreateMenu("paa_menu", false));
    }

    public void unhide()
    {
        for(int i = 0; i < 9; i++)
            fAccess[i] &= ~0x90;

    }

    public static void setPaaMenuVisbility(ConfigEditor cfg, PmaCfgMenu paaMenu)
    {
        if(paaMenu != null)
        {
            PmaCfgMenu el = cfg.getOrCreateMenu("paa_menu1", false);
            if(el != null)
            {
                for(int i = 0; i < 9; i++)
                    if(el.lValue[i] == 0)
                        paaMenu.fAccess[i] |= 0x90;
                    else
                        paaMenu.fAccess[i] &= ~0x90;

            } else
            {
                for(int i = 0; i < 9; i++)
                    paaMenu.fAccess[i] &= ~0x90;

            }
        }
    }
}
