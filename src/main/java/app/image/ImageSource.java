/*
 * Abstract page-based image source kept in a persistent indexed list; subclasses give each page's
 * image, stride, label, support and visibility, plus the page count.
 */
package app.image;

import app.servers.icons.ImageResolver;
import app.store.PersistentList;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;

public abstract class ImageSource extends PersistentList.IndexedItem
{

  public  transient boolean dirty = false;

  public abstract Image getImage(ImageResolver req, int pageIndex);
  public abstract int getStride(int pageIndex);
  public abstract String getLabel(int pageIndex);
  public abstract boolean isSupported(int pageIndex);
  public abstract boolean isVisible(int pageIndex);
  public abstract int getCount();


  /**
   * After the default field restore, dirty is set to false, so a freshly loaded source never
   * starts out marked as changed.
   */
  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {

    ois.defaultReadObject();
    dirty = false;

  }


}
