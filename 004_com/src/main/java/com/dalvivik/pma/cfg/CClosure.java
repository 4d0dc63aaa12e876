/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dalvivik.pma.cfg;

class CClosure {
}
