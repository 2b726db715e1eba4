/*
 * Declares an empty package-private class with no fields or methods.
 */
package org.lorleto.util.exceptions;

class MultiException$1 {}
