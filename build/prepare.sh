#!/bin/bash
# The Android steps of the build that Maven has no plugin for: unpacks the libraries' aars onto the
# class path, makes R for the app and each library with Debian's aapt, unpacks the test aar, and
# builds the native stand-in (stubs/native). Run by Maven with the target folder as argument.
set -e
T=$1
cd "$(dirname "$0")/.."
mkdir -p "$T/classes" "$T/aar-x" "$T/generated-sources/r"
res=() pkgs=()
for a in "$T"/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar)
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/app.ap_" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
for a in "$T"/test-aar/*.aar; do
  unzip -qo "$a" classes.jar -d "$T/test-aar/x" && unzip -qo "$T/test-aar/x/classes.jar" -d "$T/test-aar/classes"
done
if [ -f stubs/native/build.sh ] && [ -z "$NO_NATIVE" ]; then bash stubs/native/build.sh "$T/native"; fi
