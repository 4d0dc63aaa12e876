/*
 * Four switches, all on at first, decide which indexes isAllowed accepts. Index 0 counts as
 * default and every other index counts as other. Among those, 1, 2 and 4 form group B and the rest
 * form group A.
 */
package app.servers.filter;

public class FilterFlags {
	private boolean allowOther = true;
	private boolean allowDefault = true;
	private boolean allowGroupA = true;
	private boolean allowGroupB = true;

	public void setAllowOther(boolean v){
		allowOther = v;
	}
	public void setAllowDefault(boolean v){
		allowDefault = v;
	}
	public void setAllowGroupA(boolean v){
		allowGroupA = v;
	}
	public void setAllowGroupB(boolean v){
		allowGroupB = v;
	}
	public boolean isAllowed(int idx){
		if ( !allowOther && (idx != 0) )
			return false;			
		if ( !allowDefault && (idx == 0) )
			return false;
		if ( ( !allowGroupA ) && (idx != 2) && (idx != 4) && (idx != 1) &&(idx != 0) )
			return false;
		if ( ( !allowGroupB ) && ( (idx == 2) || (idx == 4) || (idx == 1) ) )
			return false;
		return true;
	}
}
