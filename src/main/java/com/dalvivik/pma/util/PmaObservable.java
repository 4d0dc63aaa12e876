package com.dalvivik.pma.util;

import java.util.Observable;

/**
 * Observable holder for the current command, state and a long and short message. Setters do not
 * call setChanged or notifyObservers.
 */
public class PmaObservable extends Observable {

    String observedCommand = "";

    String observedLongMsg = "";
    String observedShorMsg = "";
    
    String observedState = "";
    
    public static final int LONGMSG = 0;
    public static final int SHORTMSG = 1;

    /**
     * Any value other than LONGMSG selects the short message.
     */
    public String getObservedMsg(int msgLength) {
        if (msgLength == LONGMSG)
            return observedLongMsg;
        else
            return observedShorMsg;
    }

    /**
     * Sets the long or the short observed message.
     * @param msgLength LONGMSG for the long message, otherwise the short one
     * @param msg The message to set
     */
    public void setObservedMsg(int msgLength, String msg) {
        if (msgLength == LONGMSG)
            observedLongMsg = msg;
        else
            observedShorMsg = msg;
    }

    /**
     * The mode is the text before the first colon of the state; with no colon it is empty. For
     * example, "ONLINE:READY" gives "ONLINE".
     */
    public String getObservedMode() {
    		String mode="";
    		
    		if (observedState.indexOf(":") != -1)
    			mode = observedState.substring(0, observedState.indexOf(":"));
   			 return mode;
    }    

    public String getObservedState() {
    		return observedState;
    }    
    
    public String getObservedCommand() {
   		 return observedCommand;
    }

    /**
     * Sets the observedCmd.
     * @param observedCmd The observedCmd to set
     */
    public void setObservedCommand(String observedCmd) {
        this.observedCommand = observedCmd;
    }

    public void setObservedState(String observedState) {
        this.observedState = observedState;
    }

}
