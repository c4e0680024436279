#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar and makes R from the app's and the AARs' resources
# with Debian's aapt. $1: the project's root.
set -e
cd "$1"
res=()
pkgs=()
for aar in target/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  dir=target/aar-unpacked/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  dest=target/classes
  [ "$scope" = test ] && dest=target/test-classes
  mkdir -p "$dest"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$dest"
  done
  [ "$scope" = test ] && continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p target/generated-sources/aapt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J target/generated-sources/aapt -F target/resources.ap_
