package com.IxtaZa.apps;

/** Owner of the ItemDetails it reads; nothing else of it is used. */
final class MetadataParser {
}
