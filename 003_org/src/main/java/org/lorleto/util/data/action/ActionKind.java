/*
 * Declares two access kinds, READ and WRITE, as enum constants.
 */
package org.lorleto.util.data.action;

public enum ActionKind {
  READ,WRITE
}
