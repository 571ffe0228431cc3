/*
 * A mutable holder for title, album, artist, genre and a list, tied to a MetadataParser owner; the
 * text fields start empty and the list starts empty.
 */
package com.IxtaZa.apps;

import java.util.ArrayList;
import java.util.List;

final class ItemDetails
{
  String album;
  String artist;
  String genre;
  final MetadataParser owner;
  String title;
  List items;

  private ItemDetails(MetadataParser paramParser)
  {
    this.owner = paramParser;
    this.title = "";
    this.album = "";
    this.artist = "";
    this.genre = "";
    this.items = new ArrayList();
  }

  /**
   * The byte argument is ignored.
   */
  ItemDetails(MetadataParser paramParser, byte paramByte)
  {
    this(paramParser);
  }
}
