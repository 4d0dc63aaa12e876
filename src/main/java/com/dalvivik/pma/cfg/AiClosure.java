/*
 * An empty package-private class that declares no fields or methods.
 */
package com.dalvivik.pma.cfg;

class AiClosure {
}
