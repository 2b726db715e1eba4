/*
 * Declares two enum constants separating MY_DATA from OTHERS_DATA.
 */
package org.lorleto.util.data.action;

public enum DataKind {
  MY_DATA,OTHERS_DATA
}
