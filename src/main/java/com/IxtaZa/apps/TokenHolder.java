/*
 * Holds one shared NoOpToken, created when this class is initialized.
 */
package com.IxtaZa.apps;

final class TokenHolder
{
  public static final NoOpToken NO_OP = new NoOpToken((byte)0);
}
