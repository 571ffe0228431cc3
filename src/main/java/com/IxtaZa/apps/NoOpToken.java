/*
 * An empty class whose byte constructor ignores its argument and calls the private one.
 */
package com.IxtaZa.apps;

public final class NoOpToken
{
  private NoOpToken()
  {
  }

  NoOpToken(byte paramByte)
  {
    this();
  }
}
