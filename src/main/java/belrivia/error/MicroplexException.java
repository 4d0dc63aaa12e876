/*
 * Builds an error whose description joins text pieces with a separator picked by punctuation, can
 * be extended at either end, and is delivered to a caller-supplied handler. The superclass message
 * keeps only the first piece.
 */
package belrivia.error;

public class MicroplexException extends Exception {

    public MicroplexException(String descriptionPart1, String descriptionPart2) {
        super(descriptionPart1);
        // Either way, "Bad input" or "Bad input." followed by "x" yields "Bad input. x".
        if (!descriptionPart1.endsWith(".")) {
            description = descriptionPart1 + DESCRITION_SEPARATOR + descriptionPart2;
        } else {
            description = descriptionPart1 + MORE_DESCRIPTION_SEPARATOR + descriptionPart2;
        }
    }

    public MicroplexException(String descriptionPart1) {
        super(descriptionPart1);
        description = descriptionPart1;
    }

    public void appendMoreDetails(String addDetails) {
        if (!description.endsWith(".")) {
            description += DESCRITION_SEPARATOR + addDetails;
        } else {
            description += MORE_DESCRIPTION_SEPARATOR + addDetails;
        }
    }

    public void prependMoreDetails(String addDetails) {
        // Here the new text's ending, not the description's, picks the separator.
        if (!addDetails.endsWith(".")) {
            description = addDetails + DESCRITION_SEPARATOR + description;
        } else {
            description = addDetails + MORE_DESCRIPTION_SEPARATOR + description;
        }
    }

    public void reportError(ErrorMessageHandler errMsgHandler) {
        // Appended and prepended details reach only the handler, not getMessage.
        errMsgHandler.processError(description);
    }

    public static interface ErrorMessageHandler {

        public void processError(String desc);
    }

    private String description;

    private static final String DESCRITION_SEPARATOR = ". ";
    private static final String MORE_DESCRIPTION_SEPARATOR = " ";
}
