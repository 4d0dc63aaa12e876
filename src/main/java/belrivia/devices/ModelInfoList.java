package belrivia.devices;

import belrivia.error.MicroplexException;
import belrivia.util.DynamicList;

/** Provides for saving a list of known models.
 */
public class ModelInfoList extends DynamicList {

    /** Create a ModelInfoList
     */
    public ModelInfoList() {
        super(INIT_LIST_SIZE, LIST_SIZE_INCREMENT);
    }

    /** Add a model information set to the list.
     * @param model The model info object to add to the list
     * @exception belrivia.error.MicroplexException Thrown if there is a problem adding the model.
     */
    public void addModel(ModelInfo model) throws MicroplexException {
        // Removing first keeps one entry per model name; adding a model whose name already exists
        // replaces the old entry, which moves to wherever addElement puts new elements.
        super.removeElement(model);          //remove model if it already exists - do not want duplicates
        super.addElement(model);
    }

    /** Remove a model information set from the list.
     * Attempts to remove the model with the passed name, if one exists.
     * @param modelName The name of the model to remove
     * @exception belrivia.error.MicroplexException Thrown if there is a problem removing the model.
     */
    public void removeModel(String modelName) throws MicroplexException {
        // A missing name is reported as an exception rather than ignored, so callers that may pass
        // unknown names should check exists first.
        if (!super.removeElement(modelName)) {
            // The first part ends with a period, so the description reads "Unable to remove model.
            // Could not find model: X" with a single space between the parts.
            throw new MicroplexException(UNABLE_TO_REMOVE_MODEL, MODEL_NOT_FOUND + modelName);
        }
    }

    //Searches the list for a model whose name matches the passed name
    public ModelInfo searchList(String modelName) {
        // Returns null when no element matches, which exists relies on.
        return (ModelInfo) super.searchList(modelName);
    }

    /** Determine if the passed model name is currently in the list.
     * Searches the list for a matching model.
     * @return true iff the model is in the list.
     */
    public boolean exists(String modelName) {
        if (searchList(modelName) != null) {
            return true;
        }
        return false;
    }

    /** Returns a requested model element from the list of models.
     * @param index The 0-based index of the model to retrieve.
     * @return The requested model.
     */
    public ModelInfo getModel(int index) {
        return (ModelInfo) super.getElement(index);
    }

    /** Saves the list of models to a file on disk.
     * @exception belrivia.error.MicroplexException Thrown if there is a problem saving the list to a file.
     */
    public void save() throws MicroplexException {
        // The list is written to a fixed file name relative to the working directory, and load
        // reads the same name back.
        super.save(SERIALIZED_FILENAME);
    }

    /** Loads the list of models from the file on disk.
     * @exception belrivia.error.MicroplexException Thrown if there is a problem loading the list from a file.
     */
    public void load() throws MicroplexException {
        super.load(SERIALIZED_FILENAME);
    }

    //class members
    private static final String SERIALIZED_FILENAME = "models.ser";
    private static final String MODEL_NOT_FOUND = "Could not find model: ";
    private static final String UNABLE_TO_REMOVE_MODEL = "Unable to remove model.";
    private static final String UNABLE_TO_ADD_MODEL = "Unable to add model to model list.";
    private static final String MODEL_ALREADY_EXISTS = "A model already exists by this name: ";
    private static final int INIT_LIST_SIZE = 10;
    private static final int LIST_SIZE_INCREMENT = 1;
}
