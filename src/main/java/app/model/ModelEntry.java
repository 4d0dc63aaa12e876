package app.model;

import app.util.PersistentList.ListItem;

import java.io.Serializable;

/**
 * Storage data object used to store information about a model, which includes
 * stats and history.
 */
public class ModelEntry extends ListItem {

  /**
   * Contains history information for a model.
   */
  public static class ModelHistory implements Serializable {
    /**
     * All these nested holders are Serializable so they are saved along with their model.
     */
    public long count = 0;
  }

  /**
   * Contains counter stats for a model.
   */
  public static class Counters implements Serializable {
    public long reads = 0;

    public long writes = 0;
    
    public long errors = 0;
    
    public long retries = 0;
    
    public long uptime = 0;
  }

  /** Flag bit masks that can be used to turn options on or off. */
  public static final byte
      FLAG_NONE = 0,
      FLAG_STATS = 1,
      FLAG_HISTORY = 2;

  // Attributes

  /** Flags that are initialized on object creation. */
  private byte flags = FLAG_NONE;

  /**
   * Null unless FLAG_STATS was given at construction.
   */
  public Counters stats = null;

  /**
   * Null unless FLAG_HISTORY was given at construction.
   */
  public ModelHistory history = null;

  public String modelName;

  /**
   * Constructor - creates a model with the specified name.
   * 
   * @param name Model name.
   * @param onFlags Bitwise logical OR of flags to turn on (ie.
   *          ModelEntry.FLAG_STATS bit means turn on stats collection for this
   *          model.)
   */
  public ModelEntry(String name, byte onFlags) {
    modelName = name;
    flags = onFlags;

    // Flags combine with OR; FLAG_STATS | FLAG_HISTORY (3) creates both holders.
    if ((flags & FLAG_STATS) == FLAG_STATS) {
      stats = new Counters();
    }

    if ((flags & FLAG_HISTORY) == FLAG_HISTORY) {
      history = new ModelHistory();
    }
  }

  /**
   * Converts list item to a String - simply returns the model name.
   * 
   * @return model name.
   */
  public String toString() {
    return modelName;
  }

  public boolean matches(Object o) {
    // The key must be a String; any other type throws ClassCastException, and null throws
    // NullPointerException.
    if (((String) o).compareTo(modelName) == 0) {
      return true;
    } else {
      return false;
    }
  }

  public Object getKey() {
    // This key must be the type matches() expects, or removeItem cannot find the entry.
    return modelName;
  }

  /**
   * Retrieves true if this model currently holds stats.
   * 
   * @return true if stats flag turned on for this model.
   */
  public boolean hasStats() {
    if ((flags & FLAG_STATS) == FLAG_STATS) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Test the specified flags for the stats flag.
   * 
   * @param flags Flag to test.
   * @return Returns true if the flag was set to collect stats, or false if not.
   */
  public static boolean hasStatsFlag(byte flags) {
    if ((flags & FLAG_STATS) == FLAG_STATS) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Retrieves true if this model currently holds history.
   * 
   * @return true if history flag turned on for this model.
   */
  public boolean hasHistory() {
    if ((flags & FLAG_HISTORY) == FLAG_HISTORY) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Test the specified flags for the history flag.
   * 
   * @param flags Flag to test.
   * @return Returns true if the flag was set to collect history, or false if
   *         not.
   */
  public static boolean hasHistoryFlag(byte flags) {
    if ((flags & FLAG_HISTORY) == FLAG_HISTORY) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Retrieves the name of the Model represented by this object.
   * 
   * @return name
   */
  public String getModelName() {
    return modelName;
  }
}
