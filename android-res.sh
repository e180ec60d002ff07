#!/usr/bin/env bash
# Puts a module's AARs to work, as Android's build does: each AAR's classes.jar is unpacked into
# target/classes, and when the module has src/main/AndroidManifest.xml, Debian's aapt links its
# res/ with the AARs' res/ and the folders given in $2 (folder=package ...) into R classes
# (target/generated-sources/r) and the resource apk that Robolectric reads (target/resources.ap_).
# Usage, from the module folder: android-res.sh <package of R> "<res folder>=<package> ..."
set -euo pipefail
pkg=${1:-}; libs=${2:-}
mkdir -p target/classes target/generated-sources/r target/aars
res=(); extra=()
for aar in target/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir=target/aar/$(basename "$aar" .aar)
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for lib in $libs; do res+=(-S "${lib%%=*}"); extra+=("${lib#*=}"); done
[ -f src/main/AndroidManifest.xml ] && [ -n "$pkg" ] || exit 0
[ -d src/main/res ] && res=(-S src/main/res "${res[@]}")
extra_arg=()
[ ${#extra[@]} -gt 0 ] && extra_arg=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
aapt package -f -m --auto-add-overlay --non-constant-id --custom-package "$pkg" "${extra_arg[@]}" \
  -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
