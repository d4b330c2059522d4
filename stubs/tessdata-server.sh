#!/bin/sh
# Stand-in for the public location of Tesseract's language data (the tessdata repository's raw files).
# Serves Debian's tessdata files on 127.0.0.1; usage: stubs/tessdata-server.sh [port] (default 8000).
# Point the setting "Language download location" at http://127.0.0.1:PORT/ to download from it.
exec python3 -m http.server "${1:-8000}" --bind 127.0.0.1 --directory /usr/share/tesseract-ocr/5/tessdata
