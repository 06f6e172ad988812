#!/usr/bin/env bash
# Build step: unpacks each AAR's classes into the class output and makes R.java and the resource
# package that Robolectric reads, with Debian's aapt. Args: build directory, framework-res.apk.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
out=$1
cd "$out/aar"
mkdir -p "$out/classes" "$out/generated-sources/r"
for f in *.aar; do
  d=${f%.aar}
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  # the project's own CollapsingTextHelper and StaticLayoutBuilder take the place of material's
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$out/classes" \
    -x 'com/google/android/material/internal/CollapsingTextHelper*' 'com/google/android/material/internal/StaticLayoutBuilder*'
done
aapt package -f -m -M "$top/example/AndroidManifest.xml" -S "$top/src/main/res" -S core-1.6.0/res \
  -A "$top/src/main/assets" --auto-add-overlay --custom-package com.torvotia.general --extra-packages androidx.core \
  -I "$2" -J "$out/generated-sources/r" -F "$out/resources.ap_"
