package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// ----------------------------------------------------------------------------
/**
 * <pre>
 * Printer model block.
 * </pre>
 */
// ----------------------------------------------------------------------------
public class PrinterModelBlock extends GpioBlock {

    // ----------------------------------------------------------------------------------------------------
    // INTERNAL TYPES
    // ----------------------------------------------------------------------------------------------------
    /** property flip name. fired on model selection change */
    public static final String PROPERTY_MODEL_CHANGED = "MODEL_CHANGED";

    // ----------------------------------------------------------------------------------------------------
    // CONSTANT FIELDS
    // ----------------------------------------------------------------------------------------------------
    /** name of block */
    private static final String NAME = "Printer Model Block";
    /** array of model type names */
    public static final String[] modelTypes = {
        "Thermal",
        "Impact",
        "T4M",
        "Laser",
    };

    // ----------------------------------------------------------------------------------------------------
    // MEMBER VARIABLES
    // ----------------------------------------------------------------------------------------------------
    /** the index of the current selected model */
    private int model = 0;


    // ----------------------------------------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------------------------------------
    
    // ----------------------------------------------------------------------------------------------------
    /**
     * Creates a printer model block
     */
    // ----------------------------------------------------------------------------------------------------
    public PrinterModelBlock() {
        // This block always has id 2.
        id = 2;
        name = NAME;
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * Sets the current model; values outside 0..7 are ignored.
     * @param aModel the new model type
     */
    // ----------------------------------------------------------------------------------------------------
    public void setModel(int aModel) {
        // Only 0 to 7 are accepted. Any other value keeps the current model and fires no event.
        if ((aModel < 0) || (aModel > 7))
            return;

        // The event and the level change happen only when the model actually changes.
        if (model != aModel) {
            int oldModel = model;
            model = aModel;
            firePropertyChanged(PROPERTY_MODEL_CHANGED, new Integer(oldModel), new Integer(model));

            // Level by model: 1 gives 2, 3 gives 16, 4 to 7 give 17, and anything else gives 0.
            switch (model) {
                case 1:
                    setLevel(2);
                    break;
                case 3:
                    setLevel(16);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    setLevel(17);
                    break;
                case 0:
                default:
                    setLevel(0);
                    break;
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * Resets this entity.
     */
    // ----------------------------------------------------------------------------------------------------
    @Override
    public void reset() {
        super.reset();
        // Returning to model 0 fires a change event if the model was something else.
        setModel(0);
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * Gets the current model.
     * @return the model of the current model
     */ 
    // ----------------------------------------------------------------------------------------------------
    public int getModel() {
        return model;
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * Reads the properties for this block from the specified stream.
     * 
     * @param aDataInputStream stream from which mapping are read.
     */
    // ----------------------------------------------------------------------------------------------------
    @Override
    public void readProperties(DataInputStream aDataInputStream)
        throws IOException
    {
        // An out-of-range value from the stream is dropped by setModel.
        setModel(aDataInputStream.readInt());
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * Write the current properties of this object to the specified stream.
     * 
     * @param aDataOutputStream stream to which this object is written.
     */
    // ----------------------------------------------------------------------------------------------------
    @Override
    public void writeProperties(DataOutputStream aDataOutputStream) 
        throws IOException
    {
        // Model 0 writes no bytes at all.
        if (model != 0) {
            aDataOutputStream.writeInt(model);
        }
    }
    
}
