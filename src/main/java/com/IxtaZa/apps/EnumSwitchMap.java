package com.IxtaZa.apps;

/**
 * Maps enum ordinals to the case numbers 1..n that switch statements read. An ordinal with no
 * entry stays 0.
 */
final class EnumSwitchMap
{
  /**
   * Every array is sized from values(), so any ordinal fits. Each array must be allocated before
   * its try blocks fill it.
   */
  static final int[] $SwitchMap$com$IxtaZa$apps$PlaybackOrder = new int[ShuffleMode.values().length];
  static final int[] $SwitchMap$com$IxtaZa$apps$PlaylistError;
  static final int[] $SwitchMap$com$IxtaZa$apps$PlayerState;
  static final int[] $SwitchMap$com$IxtaZa$apps$RepeatMode;

  static
  {
    // Each store is guarded separately so a missing enum constant only leaves its own entry at 0
    // instead of failing class initialisation.
    try
    {
      // These numbers are the case labels readers branch on. Renumbering changes which branch
      // runs.
      $SwitchMap$com$IxtaZa$apps$PlaybackOrder[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$IxtaZa$apps$PlaybackOrder[ShuffleMode.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    $SwitchMap$com$IxtaZa$apps$PlaylistError = new int[PlaylistStatus.values().length];
    try
    {
      $SwitchMap$com$IxtaZa$apps$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$IxtaZa$apps$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$IxtaZa$apps$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    $SwitchMap$com$IxtaZa$apps$PlayerState = new int[PlayerState.values().length];
    try
    {
      $SwitchMap$com$IxtaZa$apps$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$IxtaZa$apps$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$IxtaZa$apps$PlayerState[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$IxtaZa$apps$PlayerState[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    $SwitchMap$com$IxtaZa$apps$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$IxtaZa$apps$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$IxtaZa$apps$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$IxtaZa$apps$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
  }
}
