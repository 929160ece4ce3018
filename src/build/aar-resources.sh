#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (their classes into the class folders,
# since Maven puts no AAR on a class path) and compiles the app's resources with theirs through
# aapt into R sources and target/resources.ap_, which Robolectric loads.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar/unpacked"
resources=(-S src/main/res)
packages=()
for aar in "$target"/aar/main/*.aar; do
  out="$target/aar/unpacked/$(basename "$aar" .aar)"
  rm -rf "$out" && unzip -qo "$aar" -d "$out"
  [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$target/classes"
  [ -n "$(ls -A "$out/res" 2>/dev/null)" ] && resources+=(-S "$out/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
done
# Test-scope AARs (Robolectric's androidx.test ones): their classes go with the tests.
for aar in "$target"/aar/test/*.aar; do
  [ -f "$target/aar/main/${aar##*/}" ] && continue
  out="$target/aar/unpacked/$(basename "$aar" .aar)"
  rm -rf "$out" && unzip -qo "$aar" -d "$out"
  [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$target/test-classes"
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resources[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
