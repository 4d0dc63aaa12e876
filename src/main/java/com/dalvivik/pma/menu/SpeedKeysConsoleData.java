/*
 * Loads the speed-key layout from SpeedKeys.xml; when the first parse fails, it writes a built-in
 * default file and parses again. Population walks printer types, panels and buttons. It builds
 * PrinterInfo, PanelInfo and ButtonInfo objects and, alongside them, a second JDOM tree whose
 * titles are resolved through the resource factory. getSpeedKeysInfo later searches that second
 * tree by printer model, so it returns data only after the constructor has built the tree. Errors
 * are printed to standard output and not rethrown.
 */
package com.dalvivik.pma.menu;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.speedkeys.ButtonInfo;
import com.dalvivik.pma.speedkeys.PanelInfo;
import com.dalvivik.pma.speedkeys.PrinterInfo;
import com.dalvivik.pma.speedkeys.SpeedKeysData;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class SpeedKeysConsoleData extends SpeedKeysData {

  /**
   * The parsed input file; it stays null when neither the existing file nor the default one can be
   * parsed.
   */
  protected Document speedKeysDoc;
  /**
   * The rebuilt output tree with root NewDoc; rootElement is its root, null until createNewDom
   * runs, and getSpeedKeysInfo checks for that null.
   */
  private Document newDoc;
  private Element rootElement;
  @SuppressWarnings("unused")
  private File unusedFile = null;
  /**
   * If construction fails, this stays null; the first panel lookup then throws, and population
   * ends in the catch below.
   */
  private ResourceUiFactory resourceTranslator = null;

  public SpeedKeysConsoleData() {

    SAXBuilder builder = new SAXBuilder();

    try {
      resourceTranslator =
          new ResourceUiFactory('e',
              "com.dalvivik.pma.resources.SpeedKeys");
    } catch (Exception e) {
      System.out.println(
          "Exception in SpeedKeysConsoleData constructor(),\n\n" + e.toString());
    }

    String path = null;

    try {
      path = ProductFrame.ppmHome;

      // The SPDKEYSFILE_DIR system property overrides the product home directory; the file name is
      // fixed.
      path = System.getProperty("SPDKEYSFILE_DIR", path) + System.getProperty("file.separator") +
          "SpeedKeys.xml";

      System.out.println("Directory path to XML file = " + path);

    } catch (Exception e) {
      System.out.println(
          "Exception in SpeedKeysConsoleData constructor(),\n\n" + e.toString());
    }

    // again is true only during the retry after a default file has been written, which limits
    // writing and reparsing to one attempt.
    boolean again = false;

    do {
      try {
        speedKeysDoc = builder.build(new File(path));

        again = false;
      }

      catch (Exception e) {

        System.out.println("Could not read " + path + " file: " + e);
        // A second failed parse ends the retry; control falls through to population, which throws
        // on the null document, and the catch below prints the error.
        if (again) {
          again = false;
        } else {
          try {
            // create a File that represents the
            // Configuration info about the app

            writeDefaultFile(path);
            // A continue in a do-while jumps to the while (again) test, which is now true, so the
            // loop runs once more.
            again = true;
            // read the freshly written file before populating
            continue;
          }

          catch (Exception ee) {
            // If the default file cannot be written, again stays false and the loop ends after
            // this pass.
            System.out.println("Error writing " + path + " file: " + ee);

          }
        }
      }

      // populate XML DOM

      try {

        List printerTypeList, panelList, buttonList;

        ListIterator itr;
        Element panelNode, buttonNode;
        Element printerTypeNode, printerTypeOut, panelOut, buttonOut;
        String value;

        // Only the first child's name is checked; after that, every child is treated as a printer
        // type.
        printerTypeList = speedKeysDoc.getRootElement().getChildren();

        buttonNode = (Element) printerTypeList.get(0);
        String type = buttonNode.getName();

        // The output tree is created before the type check, so a file whose first child is not
        // PrinterType leaves an empty root, and getSpeedKeysInfo then matches no model.
        createNewDom();

        if (!type.equals("PrinterType")) {
          System.out.println("File does not contain a PrinterType");
        }

        else {
          itr = printerTypeList.listIterator();
          while (itr.hasNext()) {

            printerTypeNode = (Element) itr.next();
            printerTypeOut = new Element("PrinterType");

            // A missing id attribute makes getAttribute return null, and the exception that
            // follows stops population for every remaining entry.
            value = printerTypeNode.getAttribute("id").getValue();

            // add a new PrinterType entry regardless of whether PrinterType
            // type already exists!!!!

            printer = new PrinterInfo(value);

            printerTypeOut.setAttribute("id", value);

            System.out.println("SpeedKeysConsoleData: PrinterType = " + value);

            panelList = printerTypeNode.getChildren();
            ListIterator p = panelList.listIterator();
            while (p.hasNext()) {
              panelNode = (Element) p.next();
              panelOut = new Element("Panel");

              // With empty text, the title comes from the resource lookup of tag; otherwise
              // PanelInfo keeps the raw text, while the output title is that text passed through
              // getTitle.
              if (panelNode.getAttribute("text").getValue().equals("")) {
                aPanel = new PanelInfo(resourceTranslator.getTitle(panelNode
                    .getAttribute("tag").getValue()));
                panelOut.setAttribute("title", resourceTranslator.getTitle(
                    panelNode.getAttribute("tag").getValue()));
              } else {
                aPanel = new PanelInfo(panelNode.getAttribute("text")
                    .getValue());
                panelOut.setAttribute("title", resourceTranslator.getTitle(
                    panelNode.getAttribute("text").getValue()));
              }

              buttonList = panelNode.getChildren();
              ListIterator b = buttonList.listIterator();
              while (b.hasNext()) {
                buttonNode = (Element) b.next();
                buttonOut = new Element("Button");

                value = buttonNode.getAttribute("text").getValue();

                // Buttons follow the same rule but use getLabel, and an explicit text is copied
                // unchanged to both the ButtonInfo and the output title.
                if (value.equals("")) { 

                  aButton =
                      new ButtonInfo(resourceTranslator.getLabel(buttonNode
                          .getAttribute("tag").getValue()), buttonNode
                              .getAttribute("inchesMenu").getValue(), buttonNode
                                  .getAttribute("mmMenu").getValue());
                  buttonOut.setAttribute("title", resourceTranslator.getLabel(
                      buttonNode.getAttribute("tag").getValue()));
                }

                else {
                  aButton =
                      new ButtonInfo(value, buttonNode.getAttribute(
                          "inchesMenu").getValue(), buttonNode.getAttribute(
                              "mmMenu").getValue());
                  buttonOut.setAttribute("title", value);
                }

                // Both menu attributes are copied unchanged; a button lacking either one makes the
                // lookup throw.
                buttonOut.setAttribute("inchesMenu", buttonNode.getAttribute(
                    "inchesMenu").getValue());
                buttonOut.setAttribute("mmMenu", buttonNode.getAttribute(
                    "mmMenu").getValue());

                aPanel.addButton(aButton);

                panelOut.addContent(buttonOut);
              }

              // printer and aPanel are fields not declared in this class; each finished PanelInfo
              // is added to the PrinterInfo built for the current type.
              printer.addPanel(aPanel);

              printerTypeOut.addContent(panelOut);

            }

            rootElement.addContent(printerTypeOut);

          }
        }
      } catch (Exception e) {
        // An exception here ends population, leaving the output tree with whatever was added
        // before it.
        System.out.println(e.toString());
      }
    } while (again);

  }

  /**
   * Writes a fixed default layout, replacing any file already at that path: one PrinterType whose
   * id lists models 3 and 6, with setup, media, quality and validator panels. Every panel and
   * button has empty text, so titles come from the resource lookups of their tags; the reader does
   * not check the element names panel and button.
   */
  public void writeDefaultFile(String file) throws IOException {

    FileOutputStream fos = new FileOutputStream(file);
    PrintStream ps = new PrintStream(fos);

    ps.println("<SpeedKeysNode>");

    ps.println(
        "<!-- PrinterType needs has to match with printer model definition in pdb/printre.java -->");
    ps.println("<!-- CMX_STD = 0 ");
    ps.println("     CMX_IBM = 1");
    ps.println("     T4K_STD = 2");
    ps.println("     T5K_STD = 3");
    ps.println("     L10_STD = 4");
    ps.println("     L50_STD = 5");
    ps.println("     T5K_IBM = 6");
    ps.println("-->");
    ps.println("");

    // The id is a comma-separated list; getSpeedKeysInfo matches each token on its own.
    ps.println("  <PrinterType id=\"3,6\">");

    ps.println("    <panel tag=\"setupTab\" text=\"\">");
    ps.println("    \t<button");
    ps.println("\t  tag=\"inches\"");
    ps.println("\t  text=\"\"");
    ps.println("\t  inchesMenu=\"\"");
    ps.println("\t  mmMenu=\"\"");
    ps.println("\t/>");
    ps.println("\t<button");
    ps.println("\t  tag=\"mms\"");
    ps.println("\t  text=\"\"");
    ps.println("\t  inchesMenu=\"\"");
    ps.println("\t  mmMenu=\"\"");
    ps.println("\t/>");
    ps.println("    </panel>");

    ps.println("    <panel tag=\"mediaTab\" text=\"\">");
    ps.println("\t<button");
    ps.println("\t   tag=\"labellenght\"  ");
    ps.println("\t   text=\"\"");
    ps.println("           inchesMenu =\"physinchlength\"");
    ps.println("           mmMenu=\"physmmlength\"");
    ps.println("\t/>");
    ps.println("    \t<button");
    ps.println("\t   tag=\"gapsense\" ");
    ps.println("\t   text=\"\" ");
    ps.println("\t   inchesMenu=\"mediasensor\"");
    ps.println("\t   mmMenu=\"mediasensor\"");
    ps.println("\t/>");
    ps.println("\t<button");
    ps.println("\t   tag=\"calibrate\"  ");
    ps.println("\t   text=\"\"");
    ps.println("           inchesMenu=\"runcalibrate\"");
    ps.println("           mmMenu=\"runcalibrate\"");
    ps.println("\t/>");
    ps.println("\t<button");
    ps.println("\t   tag=\"gapthreshold\" ");
    ps.println("\t   text=\"\"");
    ps.println("\t   inchesMenu=\"transcalvalue\"");
    ps.println("\t   mmMenu =\"transcalvalue\"");
    ps.println("\t/>");
    ps.println("\t<button");
    ps.println("\t   tag=\"paperout\"  ");
    ps.println("\t   text=\"\"");
    ps.println("           inchesMenu =\"iTransPOThresh\"");
    ps.println("\t   mmMenu =\"iTransPOThresh\"");
    ps.println("\t/>");
    ps.println("    </panel>");

    ps.println("    <panel tag=\"qualityTab\" text=\"\">");
    ps.println("    \t<button");
    ps.println("\t   tag=\"printintensity\" ");
    ps.println("\t   text=\"\" ");
    ps.println("\t   inchesMenu=\"printintensity\"");
    ps.println("\t   mmMenu=\"printintensity\"");
    ps.println("\t/>");
    ps.println("\t<button");
    ps.println("\t   tag=\"printspeed\" ");
    ps.println("\t   text=\"\"");
    ps.println("\t   inchesMenu=\"printspeed\"");
    ps.println("\t   mmMenu =\"printmmspeed\"");
    ps.println("\t/>");
    ps.println("    </panel>");

    ps.println("    <panel tag=\"validatorTab\" text=\"\">");
    ps.println("    \t<button");
    ps.println("\t   tag=\"enablevalidator\" ");
    ps.println("\t   text=\"\" ");
    ps.println("\t   inchesMenu=\"eVerifyEnable\"");
    ps.println("\t   mmMenu=\"eVerifyEnable\"");
    ps.println("\t/>");
    ps.println("\t<button");
    ps.println("\t   tag=\"clearvalidator\" ");
    ps.println("\t   text=\"\"");
    ps.println("\t   inchesMenu=\"xClearData\"");
    ps.println("\t   mmMenu =\"xClearData\"");
    ps.println("\t/>");
    ps.println("\t<button");
    ps.println("\t   tag=\"validatormethod\"  ");
    ps.println("\t   text=\"\"");
    ps.println("           inchesMenu =\"eTelemOutput\"");
    ps.println("           mmMenu=\"eTelemOutput\"");
    ps.println("\t/>");
    ps.println("\t<button");
    ps.println("\t   tag=\"validatordatatype\"  ");
    ps.println("\t   text=\"\"");
    ps.println("           inchesMenu=\"eTelemData\"");
    ps.println("           mmMenu=\"eTelemData\"");
    ps.println("\t/>");
    ps.println("    \t<button");
    ps.println("\t   tag=\"validatorcontrast\" ");
    ps.println("\t   text=\"\" ");
    ps.println("\t   inchesMenu=\"eSblContrastOnOf\"");
    ps.println("\t   mmMenu=\"eSblContrastOnOf\"");
    ps.println("\t/>");
    ps.println("\t<button");
    ps.println("\t   tag=\"validatorzone\" ");
    ps.println("\t   text=\"\"");
    ps.println("\t   inchesMenu=\"eQZOnOff\"");
    ps.println("\t   mmMenu =\"eQZOnOff\"");
    ps.println("\t/>");
    ps.println("\t<button");
    ps.println("\t   tag=\"validatorperdecode\"  ");
    ps.println("\t   text=\"\"");
    ps.println("           inchesMenu =\"pctdecode\"");
    ps.println("           mmMenu=\"pctdecode\"");
    ps.println("\t/>");
    ps.println("\t<button");
    ps.println("\t   tag=\"validatordecode\"  ");
    ps.println("\t   text=\"\"");
    ps.println("           inchesMenu=\"decodability\"");
    ps.println("           mmMenu=\"decodability\"");
    ps.println("\t/>");
    ps.println("\t<button");
    ps.println("\t   tag=\"validatoraction\"  ");
    ps.println("\t   text=\"\"");
    ps.println("           inchesMenu =\"eVerifyAction\"");
    ps.println("\t   mmMenu =\" eVerifyAction\"");
    ps.println("\t/>");
    ps.println("\t<button");
    ps.println("\t   tag=\"validatorbarcodes\"  ");
    ps.println("\t   text=\"\"");
    ps.println("           inchesMenu =\"eNumCodes\"");
    ps.println("\t   mmMenu =\"eNumCodes\"");
    ps.println("\t/>");
    ps.println("    </panel>");

    ps.println("  </PrinterType>");

    ps.println("</SpeedKeysNode>");

    // Closing releases the file before the constructor parses it again.
    fos.close();
  }

  private void createNewDom() {

    // Each call replaces the output document, so entries from earlier calls are not kept.
    newDoc = new Document(new Element("NewDoc"));
    try {

      rootElement = newDoc.getRootElement();

    } catch (Exception e) {
      System.out.println(
          "SpeedKeysConsoleData: error in createNewDOM() " + e);
    }
  }

  /**
   * Returns the child elements (Panel entries) of the first printer type whose id list contains
   * model exactly, or null when nothing matches or no output tree exists. Example: id "3,6"
   * matches model "6" but not " 6", because tokens are not trimmed.
   */
  public List getSpeedKeysInfo(String model) {

    List printerTypeList = null;
    ListIterator itr;
    Element buttonNode;
    String value;
    StringTokenizer st;

    if (rootElement == null) {
      return printerTypeList;
    }
    itr = rootElement.getChildren().listIterator();
    while (itr.hasNext()) {
      buttonNode = (Element) itr.next();
      value = buttonNode.getAttribute("id").getValue();

      // Loop through tokens and match with printer model number
      st = new StringTokenizer(value, ",");
      while (st.hasMoreTokens()) {

        if (st.nextToken().equals(model)) {
          System.out.println("getSpeedKeysInfo: Printer model = " + value);
          printerTypeList = buttonNode.getChildren();
          return printerTypeList;
        }
      }
    }
    // Reached only when no entry matched; the result is still null.
    System.out.println("Error:SpeedKeys DOM does not contain this printer model => " + model);
    return printerTypeList;
  }

}
