/*
 * Abstract, persistable list item describing an icon with several indexed states, each having an
 * image, a label, a code and availability flags.
 */
package app.servers;

import app.servers.icons.ImageResolver;
import app.settings.PersistentList;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;

public abstract class StatusIcon extends PersistentList.ListItem{
	public abstract Image getImage(ImageResolver rs, int i);
	public abstract int getStateCode(int state);
	public abstract String getLabel(int state);
	public abstract boolean isAvailable(int i);
	public abstract boolean isSelectable(int i);
	public abstract int getCount();
	public transient boolean	imageCached = false;
	
	/**
	 * Forces imageCached to false after deserialization, so a restored icon resolves its image
	 * again.
	 */
	private void readObject(ObjectInputStream inp) throws IOException,ClassNotFoundException {
		inp.defaultReadObject();
		imageCached = false;
	}
}
