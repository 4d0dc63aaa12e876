package com.dalvivik.pma.widget;

import com.dalvivik.pma.event.PrinterInfo;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.util.AttributeHelper;
import com.dalvivik.pma.util.Base64Codec;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.FlashImage;
import com.dalvivik.pma.util.XmlPropertyIO;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.swing.ImageIcon;

import org.jdom.Comment;
import org.jdom.Element;

/**
 * Manages the Overlay image repository.
 * This repository stores a set of images keyed by their CRC; per printer part number the overlay
 * display names are mapped to these images. The repository is persisted in an XML file.
 */
public final class OverlayRepository {

	/** BasePartNumber that should be used while updating the VFP Overlay repository when the partnumber is not known */
	protected static final String noPartNumberKey = "@@@NO_PARTNUMBER@@@";

	/** key: CRC; value : byte[] */
	private static Hashtable imagesByCrc = new Hashtable();

	/** key: part key; value : Hashtable (key: display name; value: CRC) */
	private static Hashtable sourcesByPart = new Hashtable();

	/** Path name of Overlay repository. */
	public static String repositoryPath = System.getProperty("user.dir") + java.io.File.separatorChar + "OverlayRepository.xml";

	/** True when the repository need to be rewritten to disk else false.		 */
	private static boolean dirty = false;

	/** Reusable CRC32.		 */
	private static CRC32 crc32 = new CRC32();

	//------------------------- -- - - - - - - - - -  - static -- - - - - - - - - - - - - - - - - -

	static {
		// Read from disk.
		File configFile = new File(repositoryPath);
		// Without a file both tables start empty, and the shutdown hook below still writes once
		// something is marked dirty.
		if (configFile.exists()) {
			// @formatter:off
			XmlPropertyIO io = new XmlPropertyIO(configFile.getPath(), "OverlayRepository") {

					@Override
					public void extractProperties(Element body) {
						OverlayRepository.readXml(body);
					}

					@Override
					public void writeProperties(Element body) {							
					}
				};
			io.read();
			// @formatter:on	
		}

		// Write to disk when JVM terminates (only if config is dirty and images are known).
		Runtime.getRuntime().addShutdownHook(new Thread() {

				@Override
				public void run() {
					// Nothing is written when nothing changed or when no image is known, so an
					// existing file is left as it is.
					if ((dirty == true) && (imagesByCrc.size() > 0)) {

						// @formatter:off
						XmlPropertyIO io = new XmlPropertyIO(repositoryPath, "OverlayRepository") {

								@Override
								public void extractProperties(Element body) {
								}

								@Override
								public void writeProperties(Element body) {
									OverlayRepository.writeXml(body);
								}
							};
						io.write();
						// @formatter:on
					}
				}
			});
	}

	// --------------------------  - - - - - - - - - - - - - - value -- - - - - - - - - - - - - - - - - -

	/**
	 * Returns True if the passed String starts with the overlay prefix "panovly" else False.
	 */
	public static boolean isPanovlyKey(String key) {
		if (key == null) {
			return false;
		}
		return key.startsWith("panovly");
	}

	/**
	 * Copies all overlay images located on the device to the Overlay Repository.
	 * @param session the printerSession, may be Null.
	 */
	private static void loadPrinterOverlays(PrinterSession session) {
		if (session == null) {
			return;
		}
		// The session is used only if this repository can claim it; a refused claim leaves the
		// tables unchanged.
		if (session.tryClaimOwner(sourcesByPart) == false) {
			return;
		}

		Vector files = session.listFiles(sourcesByPart);
		if ((files != null) && (files.size() > 0)) {

			FlashImage image;
			String name;

			for (Iterator it = files.iterator(); it.hasNext();) {
				image = (FlashImage) it.next();
				name = image.getName();
				if (isPanovlyKey(name)) {
					byte[] imageData = session.readFile(name, sourcesByPart);
					String overlayName = ExtensionFileChooser.stripExtension(name);
					String displayName;
					// The display name is the part after the first underscore, so
					// "panovly_Logo.ext" gives "Logo"; a name without an underscore, or one that
					// starts with it, is stored as "Default".
					int index = overlayName.indexOf('_');
					if (index > 0) {
						displayName = overlayName.substring(index + 1, overlayName.length());
					} else {
						displayName = "Default";
					}
					storeOverlay(session, imageData, displayName);
				}
			}
		}
		// Runs after every claimed load, including one that found no files.
		session.setCountdown(sourcesByPart, 0);
	}

	/**
	 * Stores an overlay in the intermediate repository mapped to the part key of the given session.
	 * @param session the printerSession, may be Null.
	 * @param imageData, byte array with the image data
	 * @param displayName; name used to show the image under.
	 */
	private static void storeOverlay(PrinterSession session, byte[] imageData, String displayName) {
		if (imageData == null) {
			return;
		}
		// The shared CRC32 is reset first because it carries state from the previous image; this
		// also makes the method unsafe to run from two threads at once.
		crc32.reset();
		crc32.update(imageData);
		Long crcValue = new Long(crc32.getValue());
		// Images are stored once per CRC, so identical data under several names or part keys
		// shares one entry.
		if (imagesByCrc.containsKey(crcValue) == false) {
			imagesByCrc.put(crcValue, imageData);
			dirty = true;
		}

		String partNumber = partKey(session);
		Hashtable crcByName = (Hashtable) sourcesByPart.get(partNumber);
		if (crcByName == null) {
			crcByName = new Hashtable();
			sourcesByPart.put(partNumber, crcByName);
			// Entries keyed by printer name instead of part number do not mark the repository
			// dirty and are skipped again when the file is read.
			if (partNumber.startsWith(noPartNumberKey) == false) {
				dirty = true;
			}
		}
		// A repeated display name for the same part key replaces the earlier CRC.
		crcByName.put(displayName, crcValue);
	}

	/**
	 * Returns a partKey for the printer under control.
	 * @param session the printerSession, may be Null.
	 * @return Null when session is Null;
	 * 			when the part number is known the BasePartNumber;
	 * 			else noPartNumberKey followed by the printer name.
	 */
	private static String partKey(PrinterSession session) {
		String retValue = null;
		if (session != null) {
			PrinterInfo session_info = session.getSessionState();
			if (session_info != null) {
				if (session_info.partNumber.length() != 0) {
					// A part number equal to the one in PrinterInfo.INSTANCE is treated as unknown
					// and falls back to the printer name.
					if (PrinterInfo.INSTANCE.partNumber.equals(session_info.partNumber) == false) {

						// Part number known.
						retValue = session_info.partNumber;
					}
				}
			}
			if ((retValue == null) || (retValue.length() == 0)) {

				// No partnumber known for the device.
				retValue = noPartNumberKey + session.getPrinterName();
			}
		}
		return retValue;
	}

	// --------------------------  - - - - - - - - - - - - - - value -- - - - - - - - - - - - - - - - - -

	/**
	 * Returns True if the current overlay repository contains overlays for given partNumber else False.
	 * @param session the printerSession under control, may be Null.
	 */
	public static boolean hasOverlays(PrinterSession session) {
		// A null session gives a null key, which Hashtable does not accept, so it has no overlays.
		String key = partKey(session);
		return (key != null) && sourcesByPart.containsKey(key);
	}

	/**
	 * Returns a Hashtable with all Overlays in the Overlay repository mapped to the given partNumber.
	 * The entries in the repository are defined by the partNumber and the name of the Overlay. The value represents the
	 * overlay image.
	 * @param session the printerSession under control, may be Null.
	 * @return Hashtable; Key = Displayname; value = Overlay image
	 */
	public static Hashtable getOverlays(PrinterSession session) {
		return getOverlays(session, false);
	}

	/**
	 * Returns a Hashtable with all Overlays in the intermediate repository mapped to the given partNumber.
	 * The entries in the repository are defined by the partNumber and the name of the Overlay. The value represents the
	 * overlay image.
	 * @param session the printerSession under control, may be Null.
	 * @param readThrough true when the overlays need to be loaded from the printer if none are known yet.
	 * @return Hashtable; Key = Displayname; value = Overlay image
	 */
	public static Hashtable getOverlays(PrinterSession session, boolean readThrough) {
		Hashtable retValue = null;
		if (session == null) {
			return retValue;
		}
		Hashtable crcByName = (Hashtable) sourcesByPart.get(partKey(session));

		// Load from printer in case nothing is known yet and readThrough is True.
		if ((readThrough == true) && (crcByName == null)) {
			// Loading happens only when nothing is mapped yet; an existing but incomplete mapping
			// is never refreshed from the printer.
			loadPrinterOverlays(session);
			// The key is computed again after loading.
			crcByName = (Hashtable) sourcesByPart.get(partKey(session));
		}

		if (crcByName != null) {

			// Have at least one overlay known for a printer with given partNumber;
			retValue = new Hashtable();

			String name;
			Long crc32;
			for (Enumeration en = crcByName.keys(); en.hasMoreElements();) {
				name = (String) en.nextElement();
				crc32 = (Long) crcByName.get(name);

				// Names whose CRC has no stored image are left out of the result.
				if (imagesByCrc.containsKey(crc32)) {
					retValue.put(name, new ImageIcon((byte[]) imagesByCrc.get(crc32)));
				}
			}
		}

		// Null when the part key has no mapping, which differs from an empty table.
		return retValue;
	}

	/**
	 * Reads the repository data from disk.
	 * @param source the DOM Element
	 */
	private static void readXml(Element source) {

		byte[] imageData;
		Iterator it;
		Element element;

		// Load SharedContent.
		for (Iterator children = source.getChild("SharedContent").getChildren("Overlay").iterator(); children.hasNext();) {
			element = (Element) children.next();

			String key = AttributeHelper.getJdomString(element, "key", "");
			// The images are Base64 text in the "data" attribute of the "Image" child; the key is
			// the decimal CRC.
			imageData = Base64Codec.decode(AttributeHelper.getString(element.getChild("Image"), "data", ""));

			// Fill intermediate Repository.
			imagesByCrc.put(new Long(key), imageData);
		}

		// Load the overlay references per part number.
		for (it = source.getChildren("Source").iterator(); it.hasNext();) {
			Hashtable crcByName = new Hashtable();
			element = (Element) it.next();
			String partKey = AttributeHelper.getJdomString(element, "key", "");

			// Sources keyed by printer name are dropped on load, matching storeOverlay, which does
			// not persist them as a change.
			if (partKey.startsWith(noPartNumberKey) == false) {
				// Store "virtual" partnumber in intermediate Repository; only when available in file.
				sourcesByPart.put(partKey, crcByName);

				String name;
				Long crkValue;
				for (Iterator refs = element.getChildren("Reference").iterator(); refs.hasNext();) {
					// The outer variable is reused for each Reference; the Source element is no
					// longer needed once its key is read.
					element = (Element) refs.next();
					name = AttributeHelper.getJdomString(element, "name", "");
					crkValue = new Long(AttributeHelper.getJdomString(element, "key", ""));

					crcByName.put(name, crkValue);
				}
			}
		}
	}

	/**
	 * Called on JVM termination.
	 * Writes the intermediate XML repository to disk.
	 * @param sink the DOM node to be updated.
	 */
	private static void writeXml(Element sink) {
		// Add some Help info about file format.
		sink.addContent(new Comment("Title        : VFP Overlay Repository"));
		sink.addContent(new Comment("Abbreviation : VOR"));
		sink.addContent(new Comment("CopyRight    : (C) 2009 Example Corp. All Rights Reserved"));
		sink.addContent(new Comment("Version      : 1.0"));
		sink.addContent(new Comment("Author       : John Doe"));

		Element blaChild;
		String name;

		Long crc32;
		Enumeration crcKeys = imagesByCrc.keys();
		Element element;
		Element shared = new Element("SharedContent");
		sink.addContent(shared);
		while (crcKeys.hasMoreElements()) {
			element = new Element("Overlay");
			shared.addContent(element);
			crc32 = (Long) crcKeys.nextElement();
			AttributeHelper.setStringIfChanged(element, "key", crc32.toString(), "");

			blaChild = new Element("Image");
			AttributeHelper.setUrlEncodedString(blaChild, "data", Base64Codec.encode((byte[]) imagesByCrc.get(crc32)), "");
			element.addContent(blaChild);
		}

		String partNumber;
		Long crc;
		Enumeration partKeys = sourcesByPart.keys();
		while (partKeys.hasMoreElements()) {
			partNumber = (String) partKeys.nextElement();
			Element child = new Element("Source");
			sink.addContent(child);
			// The default passed here is noPartNumberKey, unlike the empty default used for the
			// other attributes.
			AttributeHelper.setStringIfChanged(child, "key", partNumber, noPartNumberKey);

			Hashtable crcByName = (Hashtable) sourcesByPart.get(partNumber);
			Enumeration nameKeys = crcByName.keys();
			while (nameKeys.hasMoreElements()) {
				element = new Element("Reference");
				child.addContent(element);
				name = (String) nameKeys.nextElement();
				AttributeHelper.setStringIfChanged(element, "name", name, "");
				crc = (Long) crcByName.get(name);
				AttributeHelper.setStringIfChanged(element, "key", crc.toString(), "");
			}
		}
	}
}
