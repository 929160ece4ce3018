#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (their classes into the class folders,
# since Maven puts no AAR on a class path) and compiles the app's resources with theirs through
# aapt into R sources and target/resources.ap_, which Robolectric loads.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar/unpacked"
resources=(-S src/main/res)
packages=()
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  out="$target/aar/unpacked/$name"
  [ -d "$out" ] && [ "${aar%/*}" = "$target/aar/test" ] && continue
  rm -rf "$out" && mkdir -p "$out" && unzip -qo "$aar" -d "$out"
  classes="$target/classes"
  [ "${aar%/*}" = "$target/aar/test" ] && classes="$target/test-classes"
  [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$classes"
  [ "${aar%/*}" = "$target/aar/test" ] && continue
  [ -n "$(ls -A "$out/res" 2>/dev/null)" ] && resources+=(-S "$out/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resources[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
