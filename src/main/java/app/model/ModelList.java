package app.model;

import app.error.AppException;
import app.util.PersistentList;

/**
 * Provides functionality for storing models and maintaining a model list,
 * which includes persistance through loading and saving of the list to a file.
 */
public class ModelList extends PersistentList {
	// Constants
	
	private static final String MODEL_FILE = "models.ser";
	/**
	 * MISSING_MODEL_MSG is passed without the model name appended.
	 */
	private static final String MISSING_MODEL_MSG = "Could not find model: ";
    private static final String REMOVE_ERROR_MSG = "Unable to remove model.";
    private static final String ADD_ERROR_MSG = "Unable to add model to model list.";
    private static final String DUPLICATE_MODEL_MSG = "A model already exists by this name: ";
    private static final int INITIAL_CAPACITY = 10;
    private static final int CAPACITY_INCREMENT = 1;

    	/**
     * Crates a new empty list of models.
     */
    public ModelList() {
        // A capacity increment of 1 makes every growth past ten models reallocate the Vector.
        super(INITIAL_CAPACITY, CAPACITY_INCREMENT);
    }

    /**
     * Adds a model to the list. If a model already exists in the list by the
     * same name, it is replaced by the specified model.
     * 
     * @param model Model to save.
     * @throws AppException Throws error if cannot save.
     */
    public void addModel(ModelEntry model) throws AppException {
    	// We replace.
    	super.removeItem(model);
    	// The old entry with the same name is removed first, so names stay unique and the model
    	// ends up last in the list, not in its old place.
    	super.addItem(model);
    }

    /**
     * Removes the model by the specified name.
     * 
     * @param name Model name to look for.
     * @throws AppException Throws error if not found.
     */

    public void removeModel(String name) throws AppException {
        // removeKey matches on the name string through ModelEntry.matches.
        if (!removeKey(name)) {
            throw new AppException(REMOVE_ERROR_MSG, MISSING_MODEL_MSG);
        }
    }

    /**
     * Searches for a model by name and returns it if found.
     * 
     * @param name Model name to look for.
     * @return null if not found or reference to the Model if is was found.
     */

    public ModelEntry findModel(String name) {
        // Matching compares names exactly and case-sensitively.
        return (ModelEntry)super.findItem(name);
    }

    public boolean hasModel(String name) {
    	if (findModel(name) != null) {
    		return true;
    	} else {
           	return false;
    	}
    }
    
    /**
     * Returns the model at the specified index in this list.
     * 
     * @param index Model index to retrieve.
     * @return Model reference at specified index.
     */
    public ModelEntry getModel(int index) {
        // Throws for an index outside 0..size-1.
        return (ModelEntry)getItem(index);
    }

    /**
     * Saves the models to a compressed file.
     * 
     * @throws AppException Throws if cannot save file.
     */
    public void saveModels() throws AppException {
        // A relative name, so the file goes into the process working directory.
        super.save(MODEL_FILE);
    }

    /**
     * Loads the models from a file.
     * 
     * @throws AppException Throws if cannot load file.
     */
    public void loadModels() throws AppException {
        // The whole list is replaced by the file contents; if the file is absent, AppException is
        // thrown and the list is unchanged.
        super.load(MODEL_FILE);
    }
}
