#!/bin/sh
# Unpacks the AARs copied by Maven, links all resources with aapt (R classes + resources.ap_)
# and writes Robolectric's test_config.properties. Run from the project root.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-x"
RES="" PKGS="" A=""
[ -d src/main/res ] && RES="-S src/main/res"
[ -d src/main/assets ] && A="-A src/main/assets"
for a in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  [ -f "$a" ] || continue
  case "$a" in */aar-test/*) [ -f "$T/aar/${a##*/}" ] && continue; out=$T/test-classes ;; *) out=$T/classes ;; esac
  d=$T/aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && PKGS="$PKGS${PKGS:+:}$p"
done
aapt package -f -m -M src/main/AndroidManifest.xml $RES $A \
  --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$PKGS"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.cyvotra.pddrucd
P
