package com.dalvivik.pma.util;

import java.util.Vector;

/**
 * This class contains a vector to loop through and parse the
 * application's command line arguments. Each argument is stored
 * in an Option object which is stored in the vector.
 */
public class OptionList {
	private Vector options = new Vector();
	/**
	 * Any argument whose text contains this marker is dropped by parse.
	 */
	final static String INVALID_OPTION = "invalid_option";

	/**
	 * Constructor
	 */
	public OptionList() {}

	/**
	 * Parse the application's command line options and populate the Options vector.
	 * Arguments containing "invalid_option" are skipped.
	 * @param args the application's command line options.
	 */
	public void parse(String args[]) {
		// Option indexes keep the original argument positions, so they can skip numbers after a
		// dropped argument.
		int i = 0;
		for (i=0; i < args.length; i++) {
			Option option = new Option(args[i], i);
			if (option.getName().indexOf(INVALID_OPTION) < 0)
				options.add(option);
		}
	}

	/**
	 * Return the array of cmd options
	 */
	public Option[] getOptions() {
		Option[] optionArray = new Option[options.size()];
		for (int i=0; i<options.size(); i++) {
			optionArray[i] = (Option)options.elementAt(i);
		}
		return optionArray;
	}

	/**
	 * Finds the index of the name having the value of the argument
	 * If a matching name is found, its index is returned. If no
	 * match is found, 0 is returned.
	 * @param value
	 * 				the value to get the index for
	 * @return
	 * 				the index of the name having the value of the argument
	 */
	public int findIndex(String value) {
		int index = 0;
		for (int i=0; i < options.size(); i++) {
			if (((Option)options.elementAt(i)).getName().equals(value)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Option class holds a single command line argument and its position
	 */
	public class Option {
		/**
		 * index of the Option
		 */
		protected int index = 0;

		/**
		 * Text of the Option
		 */
		String name = "";

		/**
		 * Constructor of Option..loads the index and value
		 * @param n
		 * 				the option value
		 * @param pos
		 * 				the index in the option list
		 */
		public Option(String n, int pos) {
			name = n;
			index = pos;
		}

		/**
		 * Returns the position in the argument list
		 */
		public int getIndex() {
			return index;
		}

		/**
		 * Returns the argument text
		 */
		public String getName() {
			return name;
		}


		/**
		 * Returns a string representation of the object.
		 * @return a string representation of the object.
		 */
		@Override
		public String toString() {
			return name;
		}
	}
}
