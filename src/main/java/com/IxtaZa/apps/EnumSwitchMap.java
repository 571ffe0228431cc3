/*
 * Lookup tables that turn enum constants into small case numbers, indexed by ordinal. Each table
 * is sized to its enum's values(), and constants given no number keep 0. Each assignment sits in
 * its own try block, so a constant missing at run time leaves its slot 0 instead of failing class
 * setup.
 */
package com.IxtaZa.apps;

final class EnumSwitchMap
{
  static final int[] SHUFFLE_MODE_CASES = new int[ShuffleMode.values().length];
  static final int[] PLAYLIST_STATUS_CASES;
  static final int[] PLAYER_STATE_CASES;
  static final int[] REPEAT_MODE_CASES;

  static
  {
    try
    {
      SHUFFLE_MODE_CASES[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      // Example: SEQUENTIAL maps to 1 and SHUFFLE to 2, so a switch on the table separates them.
      // Any other ShuffleMode reads 0.
      SHUFFLE_MODE_CASES[ShuffleMode.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    // Only the three error statuses get numbers, 1 to 3. Every other PlaylistStatus reads 0.
    PLAYLIST_STATUS_CASES = new int[PlaylistStatus.values().length];
    try
    {
      PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    // Preparing, Stopped, Playing and Paused get 1 to 4 in that order.
    PLAYER_STATE_CASES = new int[PlayerState.values().length];
    try
    {
      PLAYER_STATE_CASES[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      PLAYER_STATE_CASES[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      PLAYER_STATE_CASES[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      PLAYER_STATE_CASES[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    REPEAT_MODE_CASES = new int[RepeatMode.values().length];
    try
    {
      REPEAT_MODE_CASES[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      REPEAT_MODE_CASES[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      REPEAT_MODE_CASES[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
  }
}
