/*
 * Package-private class that declares no fields, methods or constructors.
 */
package com.dalvivik.pma.cst;

class TClosure {
}
